/*
 * Builds one island from a seed in local coordinates, with u along a curved spine and v across it,
 * and answers terrain queries for it. The constructor draws the spine spline, the width profile
 * and the mountain layout. complete() then runs once to lay the strait, level the meadow shelf,
 * flood-fill up to two tarns, trace streams with their ponds and falls, and place the arch, sea
 * stacks, cove and cave. Every placement step reads terrain the same way: baseAt fills a reusable
 * Base record for a column, and heightAt, surfaceLean or groundAt turn that record into a height.
 * Results are handed out in world coordinates by rotating by the seed's angle around (cx, cz).
 */
package com.ralveza.ancientpeaks.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The shape of one island, in its own local coordinates.
 *
 * The long axis is u, the wide axis is v, and the line through the middle of the island is
 * the spine.
 */
public final class Island {

    /**
     * Reference height for the upper ground. Tarns and springs are sought within about 60 of it,
     * coastH is capped at SHELF + 5, the lean in surfaceLean stops growing at SHELF + 5, and
     * boundR adds it as a margin.
     */
    public static final double SHELF = 170;
    /**
     * Sea level. A traced stream stops on ground below SEA + 0.5, stream water never falls under
     * SEA - 0.5, and coastH never falls under SEA.
     */
    public static final double SEA = 63;
    /**
     * The lean factor.
     */
    public static final double LEAN = 0.13;

    /**
     * World position of the local origin; toWorld rotates (u, v) by the seed angle and adds these,
     * and localU and localV undo that.
     */
    public final int cx, cz;
    /**
     * Cosine and sine of the rotation angle, which is the first value drawn from the seed.
     */
    final double cos, sin;

    /**
     * Noise sources, each seeded in turn from the generator. baseAt and traceStream pick them by
     * index, and some indices (3 and 8, for example) serve more than one feature.
     */
    final Perlin[] n = new Perlin[14];

    /** A radius around the centre that encloses the whole island. */
    public final double boundR;

    // The spine as a sampled spline with its arc lengths, and the width profile along it.
    final double[] spU, spV, spL;
    /**
     * Total arc length of the sampled spine. spL runs from 0 up to this, and pointAt and
     * spineCoords divide by it to get a fraction s in 0..1.
     */
    final double spLen;
    /**
     * Width profile: a base half-width w0 plus two sine bulges along s, with amplitudes wa1 and
     * wa2 and phases wp1 and wp2, combined in width().
     */
    final double w0, wa1, wp1, wa2, wp2;

    // Where things are on the long axis, and how high they rise.
    final double peakS, peakH, peak2S, peak2H, hillS, hillH;
    /**
     * End of the marsh plains as a fraction along the spine, then the meadow shelf centre (shU,
     * shV) and its base radius shR.
     */
    final double marshEnd, shU, shV, shR;

    /**
     * Until complete() has set shLevel, baseAt gives shelfM = 0, so nothing is levelled to a
     * height that isn't chosen yet.
     */
    private boolean shelfReady = false;
    /**
     * +1 or -1: the side of the spine the meadow lies on; the strait's first control point is on
     * this side.
     */
    private double shSide;

    /**
     * Set in complete(). It is a gorge with water at 40 all along, and both streams and the cave
     * keep their distance from it.
     */
    Path strait;
    /**
     * Stream paths in trace order; joins() only looks through this list, so a stream can only join
     * one traced before it.
     */
    final List<Path> rivers = new ArrayList<>();
    /**
     * Tarn records of 18 doubles each, laid out in addTarn; index k here matches index k in
     * tarnGrids.
     */
    final List<double[]> tarns = new ArrayList<>();
    /**
     * Arch end points. The low end is on the shore at sea level, the high end is on the hill at
     * the end of the plains and 6 under the ground there, and aRise is drawn in complete().
     */
    double aLoU, aLoV, aLoH, aHiU, aHiV, aHiH, aRise;
    /**
     * Each entry holds u, v, radius and height.
     */
    final List<double[]> stacks = new ArrayList<>();
    /**
     * Landing cove position, set in complete().
     */
    double landU, landV;

    // A polyline with a water level per point: the strait, the streams and the cave passages.
    static final class Path {
        /**
         * Point coordinates, running arc length from 0, and water level per point, all read with
         * the same index.
         */
        final double[] u, v, l, level;
        /**
         * Arc length, at least 1, so the fractions in pathDist stay finite when all points
         * coincide.
         */
        final double len;
        /**
         * Width and depth at the two ends. pathDist interpolates between them by fraction when a
         * path has no per-point wid and dep.
         */
        final double width0, width1, depth0, depth1, bankSlope;
        final boolean gorge;
        /**
         * Extra fractions stored per path: the strait is given one, the other paths an empty
         * array.
         */
        final double[] bridges;
        /**
         * Bounding box of the points, used by near().
         */
        final double minU, maxU, minV, maxV;
        /**
         * Stream-only data filled after the trace: flow, width and depth per point, and fine, the
         * water level at each whole block of arc length.
         */
        double[] flow, wid, dep, fine;

        Path(double[][] uv, double[] level, double width0, double width1, double depth0, double depth1,
             double bankSlope, boolean gorge, double[] bridges) {
            // The given arrays are stored as they are, not copied, so findPonds and the join step
            // in traceStream rewrite level in place on this path.
            u = uv[0];
            v = uv[1];
            this.level = level;
            l = new double[u.length];
            double acc = 0;
            l[0] = 0;
            for (int i = 1; i < u.length; i++) {
                acc += Math.hypot(u[i] - u[i - 1], v[i] - v[i - 1]);
                l[i] = acc;
            }
            len = Math.max(acc, 1);
            this.width0 = width0;
            this.width1 = width1;
            this.depth0 = depth0;
            this.depth1 = depth1;
            this.bankSlope = bankSlope;
            this.gorge = gorge;
            this.bridges = bridges;
            // The box starts inverted so that the first point sets every bound.
            double lowU = 1e18, highU = -1e18, lowV = 1e18, highV = -1e18;
            for (int i = 0; i < u.length; i++) {
                lowU = Math.min(lowU, u[i]);
                highU = Math.max(highU, u[i]);
                lowV = Math.min(lowV, v[i]);
                highV = Math.max(highV, v[i]);
            }
            minU = lowU;
            maxU = highU;
            minV = lowV;
            maxV = highV;
        }

        // Quick bounding-box test before the exact distance.
        boolean near(double u, double v, double reach) {
            // The comparisons are strict, so a point exactly reach outside the box counts as not
            // near.
            return u > minU - reach && u < maxU + reach && v > minV - reach && v < maxV + reach;
        }
    }

    /**
     * Draws the layout in a fixed order from one generator. Reordering draws or adding one changes
     * every later value for the same seed, including the draws complete() makes from this same
     * generator.
     */
    public Island(int cx, int cz, long seed) {
        this.cx = cx;
        this.cz = cz;
        Random r = new Random(seed);

        double ang = r.nextDouble() * Math.PI * 2;
        cos = Math.cos(ang);
        sin = Math.sin(ang);

        for (int i = 0; i < n.length; i++) {
            n[i] = new Perlin(r.nextLong());
        }

        // Spine length is 1000 to 1350 blocks, centred on the origin along u.
        double len = 1000 + r.nextDouble() * 350;
        // The spine is a wandering curve, not a line: the middle bows to one side, the ends
        // settle nearer the axis.
        int k = 5;
        double[] cu = new double[k], cv = new double[k];
        // The Gaussian bow is scaled by sin(πt), so it is largest at the middle control point and
        // zero at the two ends, before each point gets its own jitter with a spread of 45.
        double bend = r.nextGaussian() * 140;
        for (int i = 0; i < k; i++) {
            double t = i / (double) (k - 1);
            // Five control points, evenly spaced along u from -len/2 to +len/2.
            cu[i] = (t - 0.5) * len;
            cv[i] = bend * Math.sin(Math.PI * t) + r.nextGaussian() * 45;
        }
        // Sixteen samples per segment over four segments give 65 spine points.
        double[][] sp = spline(cu, cv, 16);
        spU = sp[0];
        spV = sp[1];

        // spL[0] stays 0 from array initialisation.
        spL = new double[spU.length];
        double acc = 0;
        for (int i = 1; i < spU.length; i++) {
            acc += Math.hypot(spU[i] - spU[i - 1], spV[i] - spV[i - 1]);
            spL[i] = acc;
        }
        spLen = acc;

        // Width parameters. wa2 is fixed at 0.12, and the two phases shift the bulges along s.
        w0 = 200 + r.nextDouble() * 50;
        wa1 = 0.22 + r.nextDouble() * 0.10;
        wp1 = r.nextDouble();
        wa2 = 0.12;
        wp2 = r.nextDouble();

        // Feature positions as fractions of the spine, always in this order: marsh end at 0.30 to
        // 0.34, hill at 0.40 to 0.44, main peak at 0.62 to 0.68, second peak at 0.86 to 0.91.
        marshEnd = 0.30 + r.nextDouble() * 0.04;
        hillS = 0.40 + r.nextDouble() * 0.04;
        hillH = 45 + r.nextDouble() * 30;
        // The peak sits roughly two thirds along the spine.
        peakS = 0.62 + r.nextDouble() * 0.06;
        // Height of the peak's bump above the base of 72 in hs; the tails of the other bumps add
        // to it.
        peakH = 172 + r.nextDouble() * 28;
        peak2S = 0.86 + r.nextDouble() * 0.05;
        peak2H = 120 + r.nextDouble() * 40;
        // The meadow sits to one side, just short of the peak.
        shSide = r.nextBoolean() ? 1 : -1;
        // The meadow centre sits 0.03 to 0.07 before the main peak along the spine, and 0.42 to
        // 0.50 half-widths off it on the side shSide picks.
        double[] shP = pointAt(peakS - 0.07 + r.nextDouble() * 0.04,
                shSide * (0.42 + r.nextDouble() * 0.08));
        shU = shP[0];
        shV = shP[1];
        // Base meadow radius of 85 to 110 blocks; baseAt distorts it with noise that depends on
        // angle.
        shR = 85 + r.nextDouble() * 25;

        // Distance from the origin to the farthest sampled spine point, so boundR follows the
        // bowed spine wherever it lies.
        double spineReach = 0;
        for (int i = 0; i < spU.length; i++) {
            spineReach = Math.max(spineReach, Math.hypot(spU[i], spV[i]));
        }
        // 1.45 w0 exceeds the largest half-width width() can give, w0 * (1 + 0.32 + 0.12), and
        // SHELF is added on top of that.
        boundR = spineReach + w0 * 1.45 + SHELF;

        // The rest is built in complete().
        this.r = r;
    }

    /**
     * These are read only while complete() runs, so changing them affects only islands completed
     * afterwards. OWN_STREAMS turns stream building off; PLAINS_OPEN lets streams cross the marsh
     * without penalty.
     */
    public static volatile boolean OWN_STREAMS = true;
    public static volatile boolean PLAINS_OPEN = true;
    /**
     * The constructor's generator, kept so that complete() continues the same sequence.
     */
    private Random r;
    /**
     * Set once complete() has finished, so that later calls return at once.
     */
    private volatile boolean complete;

    /**
     * True once a chamber and its tunnel have been chosen; caveMouth and caveLake return null
     * while it is false.
     */
    public boolean hasCave;
    /**
     * Tunnel from the strait bank to the chamber, with floor heights stored as its levels.
     */
    Path caveTunnel;

    /**
     * Builds the rest in a fixed order. The strait comes first, then the shelf height, which makes
     * shelfM non-zero, then tarns, then streams, which steer around the tarn rims and the strait.
     * The arch, stacks and cove follow, and the cave comes last because it checks against strait,
     * tarns and streams. The method is synchronized, and after the first run it returns this at
     * once.
     */
    public synchronized Island complete() {
        if (complete) return this;
        Random r = this.r;

        // The strait: a gorge across the island just past the plains, coast to coast.
        double sS = marshEnd + 0.1 + r.nextDouble() * 0.06;
        int m = 6;
        double[] su = new double[m], sv = new double[m];
        for (int i = 0; i < m; i++) {
            double t = i / (double) (m - 1);
            // Control points run from 1.35 half-widths out on the meadow side to 1.35 on the other
            // side. Each is jittered by up to ±0.0125 in s, so the gorge wavers.
            double[] p = pointAt(sS + (r.nextDouble() - 0.5) * 0.025, (t * 2 - 1) * 1.35 * -shSide);
            su[i] = p[0];
            sv[i] = p[1];
        }
        // Five segments of ten samples each give 51 points.
        double[][] st = spline(su, sv, 10);
        double[] stLev = new double[st[0].length];
        Arrays.fill(stLev, 40);
        // Water at 40, width 11 at both ends, depth 0, bank slope 6, marked as a gorge, with one
        // fraction between 0.73 and 0.76.
        strait = new Path(st, stLev, 11, 11, 0, 0, 6, true, new double[]{0.73 + r.nextDouble() * 0.03});

        // The meadow shelf is levelled a little under the ground at its centre.
        Base b = new Base();
        // shelfReady is still false here, so the height at the meadow centre is read without the
        // shelf's own levelling.
        baseAt(shU, shV, b, false);
        double hHere = heightAt(b, b.e);
        // The level is clamped to 120..175: ground of 180 gives 155, and ground of 130 gives 120.
        shLevel = Math.max(120, Math.min(hHere - 25, 175));
        // From here on baseAt sets shelfM, so tarns, streams, the arch and the cave all see the
        // levelled meadow.
        shelfReady = true;

        // Tarns come before streams because each tarn seeds an outlet stream and streams avoid
        // tarn rims.
        pickTarns(r, b);
        if (OWN_STREAMS) buildStreams(r, b);

        // The great arch, from the shore up onto the hill at the end of the plains.
        double aSide = r.nextBoolean() ? 1 : -1;
        archSide = aSide;
        // The high end is 0.035 past the marsh end and 0.22 half-widths out; the low end is 0.075
        // before the marsh end and 0.45 half-widths out.
        double[] hi = pointAt(marshEnd + 0.035, aSide * 0.22);
        double[] lo = pointAt(marshEnd - 0.075, aSide * 0.45);
        aHiU = hi[0];
        aHiV = hi[1];
        aLoU = lo[0];
        aLoV = lo[1];
        baseAt(aHiU, aHiV, b, false);
        aHiH = heightAt(b, b.e) - 6;
        aLoH = SEA;
        aRise = 42 + r.nextDouble() * 16;

        // Sea stacks off the far half of the coast: u, v, radius, height.
        int count = 5 + r.nextInt(5);
        for (int i = 0; i < count; i++) {
            double s = 0.45 + r.nextDouble() * 0.55;
            // Stacks stand just beyond the nominal coast, 1.08 to 1.20 half-widths out on a random
            // side, between 0.45 and 1 along the spine.
            double[] p = pointAt(s, (r.nextBoolean() ? 1 : -1) * (1.08 + r.nextDouble() * 0.12));
            stacks.add(new double[]{p[0], p[1], 6 + r.nextDouble() * 8, 90 + r.nextDouble() * 70});
        }

        // The landing cove lies just off the start of the spine.
        double[] land = pointAt(0, 0), land2 = pointAt(0.03, 0);
        double dx = land[0] - land2[0], dy = land[1] - land2[1];
        double dl = Math.hypot(dx, dy);
        landU = land[0] + dx / dl * w0 * 0.35;
        landV = land[1] + dy / dl * w0 * 0.35;

        // The cave is placed last since it needs the strait, the tarns, the streams and the meadow
        // centre.
        pickCave(b);
        // Set only after every field has been filled.
        complete = true;
        return this;
    }

    /**
     * Chamber semi-axes: caveA along the outward normal from the strait, caveB along its tangent.
     * pickCave rescales both.
     */
    double caveA = 26, caveB = 36;
    /**
     * The two passages of the way up: chamber to helix foot, and helix top to the meadow edge.
     * Both are null when no way up was found.
     */
    Path caveUp1, caveUp2;
    /**
     * A helix of radius 9 that climbs 13 per turn, starting at y 65 and at angle helixA0 around
     * (helixU, helixV).
     */
    double helixU, helixV, helixR = 9, helixY0, helixRise = 13, helixTurns, helixA0;

    private void pickCave(Base b) {
        // A cave chamber beside the strait, reached by a tunnel from its bank, with a way up
        // to the meadow. The first chamber that fits but has no way up is kept as a fallback.
        java.util.Random cr = new java.util.Random(cx * 341873128712L ^ cz * 132897987541L ^ 0x6d657265L);
        Path st = strait;
        // Strait point count. The search below keeps i between 1 and n - 2, so i - 1 and i + 1 are
        // always valid.
        int n = st.u.length;

        // Fractions along the strait to try, in order of preference.
        double[] fr = {0.86, 0.82, 0.90, 0.79, 0.93, 0.84, 0.88, 0.80, 0.95, 0.71};
        Object[] fallback = null;
        // Chamber sizes, largest first.
        outer:
        for (double scale : new double[]{1.0, 0.78, 0.6}) {
            if (hasCave) break;
            // Rewritten for each size; the fallback copies them because a later size overwrites
            // them.
            this.caveA = 26 * scale;
            this.caveB = 36 * scale;
            // The distance out from the strait grows with chamber size. Three distances, ten
            // fractions and four sides give up to 360 sites per size.
            for (double along : new double[]{46 + 26 * scale, 36 + 26 * scale, 60 + 26 * scale}) for (double f : fr) {
            for (int side = 0; side < 4; side++) {
                int i = 1;
                while (i < n - 2 && st.l[i] / st.len < f) i++;
                // Central-difference tangent, normalised below.
                double tu = st.u[i + 1] - st.u[i - 1], tv = st.v[i + 1] - st.v[i - 1];
                double tl = Math.hypot(tu, tv);
                tu /= tl;
                tv /= tl;
                // Cross product of the tangent with the vector to the meadow: positive when the
                // meadow lies to the left.
                double toMeadow = -tv * (shU - st.u[i]) + tu * (shV - st.v[i]);
                // Sides 0 and 1 face the meadow and sides 2 and 3 face away. Even sides shift the
                // chamber 16 forward along the strait, odd sides 16 back.
                double sg = (side < 2 ? 1 : -1) * (toMeadow >= 0 ? 1 : -1);
                double nu = -tv * sg, nv = tu * sg;
                double pu = st.u[i], pv = st.v[i];
                double bend = side % 2 == 0 ? 1 : -1;
                double cu = pu + nu * along + tu * 16 * bend;
                double cv = pv + nv * along + tv * 16 * bend;
                boolean fits = true;
                // Checks eight points at 45° steps on the chamber ellipse enlarged by 1.15, plus
                // the centre itself when k = 8.
                for (int k = 0; k < 9 && fits; k++) {
                    double a = k * Math.PI / 4, rr = k == 8 ? 0 : 1.15;
                    double su = cu + (Math.cos(a) * nu * caveA + Math.sin(a) * tu * caveB) * rr;
                    double sv = cv + (Math.cos(a) * nv * caveA + Math.sin(a) * tv * caveB) * rr;
                    baseAt(su, sv, b, false);
                    // Each point needs ground at least 94 high and not at the coast, 34 from the
                    // strait centre line, 18 beyond any tarn's extent, and 14 from any stream.
                    if (b.e > 0.95 || heightAt(b, b.e) < 94) fits = false;
                    double[] o = new double[5];
                    pathDist(st, su, sv, o);
                    if (o[0] < 34) fits = false;
                    for (double[] t : tarns)
                        if (Math.hypot(t[0] - su, t[1] - sv) < t[14] + 18) {
                            fits = false;
                        }
                    for (Path ph : rivers) {
                        if (ph.near(su, sv, 20)) {
                            pathDist(ph, su, sv, o);
                            if (o[0] < 14) fits = false;
                        }
                    }
                }
                if (!fits) continue;
                // Tunnel mouth 14 out from the strait centre line; a bend control point 0.58 of
                // the way out, pulled 6 against the chamber's shift; and an end point three
                // quarters of caveA inside the chamber's near side.
                double mu = pu + nu * 14, mv = pv + nv * 14;
                double ku = pu + nu * along * 0.58 - tu * 6 * bend, kv = pv + nv * along * 0.58 - tv * 6 * bend;
                double eu = cu - nu * caveA * 0.75, ev = cv - nv * caveA * 0.75;
                int m = 40;
                double[] us = new double[m], vs = new double[m], fl = new double[m];
                for (int k = 0; k < m; k++) {
                    // Quadratic Bezier weights; they sum to 1 for every s.
                    double s = k / (double) (m - 1), wm = (1 - s) * (1 - s), wk = 2 * (1 - s) * s, we = s * s;
                    us[k] = wm * mu + wk * ku + we * eu;
                    vs[k] = wm * mv + wk * kv + we * ev;
                    // Floor height is 57 for the first 12%, rises linearly to 63.5 by 38% (s =
                    // 0.25 gives 60.25), stays level until 85%, then drops to 62.6 at the chamber.
                    fl[k] = s < 0.12 ? 57 : s < 0.38 ? 57 + (s - 0.12) / 0.26 * 6.5 : 63.5 - Math.max(0, s - 0.85) * 6;
                }
                caveTunnel = new Path(new double[][]{us, vs}, fl, 0, 0, 0, 0, 1, false, new double[0]);
                caveCU = cu;
                caveCV = cv;
                caveNU = nu;
                caveNV = nv;
                caveTU = tu;
                caveTV = tv;
                hasCave = true;
                // The first site that also has a way up ends the whole search.
                if (pickWayUp(b, cr)) break outer;
                // Otherwise the first fitting site is remembered, together with the geometry and
                // chamber size that later iterations overwrite.
                if (fallback == null)
                    fallback = new Object[]{caveTunnel, new double[]{cu, cv, nu, nv, tu, tv, caveA, caveB}};
                caveUp1 = caveUp2 = null;
                hasCave = false;
            }
        }
        }
        // When no site had a way up, the first site that fitted is restored, without passages.
        if (fallback != null && !hasCave) {
            caveTunnel = (Path) fallback[0];
            double[] f = (double[]) fallback[1];
            caveCU = f[0];
            caveCV = f[1];
            caveNU = f[2];
            caveNV = f[3];
            caveTU = f[4];
            caveTV = f[5];
            caveA = f[6];
            caveB = f[7];
            hasCave = true;
        }
    }

    /**
     * Counts rejections by reason during the way-up search, shared by every island: 0 near the
     * coast, 1 no rise or too low, 2 near the strait, 3 near a tarn, 4 and 5 the buried checks on
     * the two passages, 6 and 7 the reasons inside buried().
     */
    public static final int[] WHY = new int[8];

    /**
     * Tries helix sites just outside the meadow edge, starting toward the chamber and fanning out
     * in turns of 0, -15°, +15°, -30° and so on to -180° over 24 tries, each at 10, 18, 28 and 40
     * past shR. On success it sets the helix fields and both passages and returns true. On failure
     * caveUp1 and caveUp2 may still hold the last rejected pair, which the caller clears.
     */
    private boolean pickWayUp(Base b, java.util.Random cr) {
        // Unit vector from the meadow centre toward the chamber.
        double gu = caveCU - shU, gv = caveCV - shV, gl = Math.hypot(gu, gv);
        gu /= gl;
        gv /= gl;
        double[] o = new double[5];
        for (int ti = 0; ti < 24; ti++) {
            double turn = (ti % 2 == 0 ? 1 : -1) * Math.PI * ((ti + 1) / 2) / 12;
            double du = gu * Math.cos(turn) - gv * Math.sin(turn);
            double dv = gu * Math.sin(turn) + gv * Math.cos(turn);
            for (double out : new double[]{10, 18, 28, 40}) {
                // x lies just outside the shelf edge, and h, 22 further out, is the helix centre.
                double xu = shU + du * (shR + out), xv = shV + dv * (shR + out);
                baseAt(xu, xv, b, false);
                if (b.e > 0.92) {
                    WHY[0]++;
                    continue;
                }
                double hx = heightAt(b, b.e);
                double hu = xu + du * 22, hv = xv + dv * 22;
                baseAt(hu, hv, b, false);
                double hh = heightAt(b, b.e);
                // The ground must rise at least 3 from the shelf edge to the helix centre, and the
                // edge must be at least 75 high.
                if (hh < hx + 3 || hx < 75) {
                    WHY[1]++;
                    continue;
                }
                pathDist(strait, hu, hv, o);
                if (o[0] < 34) {
                    WHY[2]++;
                    continue;
                }
                boolean wet = false;
                for (double[] t : tarns) if (Math.hypot(t[0] - hu, t[1] - hv) < t[14] + 18) wet = true;
                if (wet) {
                    WHY[3]++;
                    continue;
                }
                // The up: a helix beyond the shelf's edge, climbing to ten blocks under the ground there.
                helixU = hu;
                helixV = hv;
                helixY0 = 65;
                // The helix tops out 10 under the ground at the shelf edge. For example, hx = 150
                // gives top 140 and (140 - 65) / 13 ≈ 5.77 turns, with at least one turn in any
                // case.
                double top = hx - 10;
                helixTurns = Math.max(1, (top - helixY0) / helixRise);
                // The start angle faces the chamber, so the lower passage meets the helix on its
                // near side.
                helixA0 = Math.atan2(caveCV - hv, caveCU - hu);
                // From near the chamber to the helix foot.
                double eu = hu + Math.cos(helixA0) * helixR, ev = hv + Math.sin(helixA0) * helixR;
                // The lower passage starts 15% of the way from the chamber centre toward the helix
                // foot, and its level runs from 64 to 65.
                double bu = caveCU + (eu - caveCU) * 0.15, bv = caveCV + (ev - caveCV) * 0.15;
                caveUp1 = wander(bu, bv, eu, ev, 64, helixY0, cr);
                // helix top to just inside the shelf's edge
                double ta = helixA0 + Math.PI * 2 * helixTurns;
                double tu0 = hu + Math.cos(ta) * helixR, tv0 = hv + Math.sin(ta) * helixR;
                // Equals top whenever the turn count was not raised to 1.
                double topY = helixY0 + helixRise * helixTurns;
                // Runs from the helix top to 4 inside the edge point, rising to half a block under
                // the shelf-edge ground.
                caveUp2 = wander(tu0, tv0, xu - du * 4, xv - dv * 4, topY, hx - 0.5, cr);
                // The lower passage must be buried for its whole length, the upper one only for
                // its first 40%, since it surfaces at the shelf.
                if (!buried(caveUp1, b, 1.0)) {
                    WHY[4]++;
                } else if (!buried(caveUp2, b, 0.40)) {
                    WHY[5]++;
                } else return true;
            }
        }
        return false;
    }

    // True if the passage keeps clear of the strait and, over its first share, stays under ground.
    private boolean buried(Path p, Base b, double share) {
        double[] o = new double[5];
        int n = p.u.length;
        int lim = (int) Math.ceil(n * share);
        for (int k = 0; k < n; k++) {
            pathDist(strait, p.u[k], p.v[k], o);
            if (o[0] < 26) {
                WHY[6]++;
                return false;
            }
            if (k < lim) {
                baseAt(p.u[k], p.v[k], b, false);
                if (b.e > 0.95 || heightAt(b, b.e) < p.level[k] + 9) {
                    WHY[7]++;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a passage from a to b that swings sideways by sin(πs) * amp * sin(9s + ph). The swing
     * is zero at both ends, so the ends are exact, and amp is at most 14 and at most 12% of the
     * length. There is one point per 3 blocks, at least 8, and levels run linearly from y0 to y1.
     */
    private static Path wander(double au, double av, double bu, double bv, double y0, double y1, java.util.Random r) {
        double len = Math.hypot(bu - au, bv - av);
        int m = Math.max(8, (int) (len / 3));
        double nu = -(bv - av) / len, nv = (bu - au) / len;
        double ph = r.nextDouble() * 6.28, amp = Math.min(14, len * 0.12);
        double[] us = new double[m], vs = new double[m], fl = new double[m];
        for (int k = 0; k < m; k++) {
            double s = k / (double) (m - 1);
            double w = Math.sin(Math.PI * s) * amp * Math.sin(s * 9 + ph);
            us[k] = au + (bu - au) * s + nu * w;
            vs[k] = av + (bv - av) * s + nv * w;
            fl[k] = y0 + (y1 - y0) * s;
        }
        return new Path(new double[][]{us, vs}, fl, 0, 0, 0, 0, 1, false, new double[0]);
    }

    public int[] caveExit() {
        // Null until a way up exists; otherwise the meadow end of the upper passage.
        return caveUp2 == null ? null : toWorld(caveUp2.u[caveUp2.u.length - 1], caveUp2.v[caveUp2.v.length - 1]);
    }

    public int[] caveMouth() {
        // The tunnel's first point, on the strait bank.
        return hasCave ? toWorld(caveTunnel.u[0], caveTunnel.v[0]) : null;
    }

    public int[] caveLake() {
        // The chamber centre.
        return hasCave ? toWorld(caveCU, caveCV) : null;
    }

    /**
     * +1 or -1, the side of the spine the arch is on; it stays 1 until complete() draws it.
     */
    private double archSide = 1;

    // Height of the meadow shelf, set in complete().
    private double shLevel;

    /**
     * Zero until complete() has run.
     */
    public double shelfLevel() {
        return shLevel;
    }

    // A point at fraction s along the spine, crossE local half-widths off to the side.
    double[] pointAt(double s, double crossE) {
        // s is clamped to 0..1, so fractions beyond the ends land on the spine's end points.
        s = Math.max(0, Math.min(1, s));
        double target = s * spLen;
        int i = 1;
        // Finds the first sample whose arc length reaches the target, starting from index 1 so
        // that i - 1 is valid.
        while (i < spL.length - 1 && spL[i] < target) {
            i++;
        }
        double t = (target - spL[i - 1]) / Math.max(spL[i] - spL[i - 1], 1e-6);
        double u = spU[i - 1] + (spU[i] - spU[i - 1]) * t;
        double v = spV[i - 1] + (spV[i] - spV[i - 1]) * t;

        double tu = spU[i] - spU[i - 1], tv = spV[i] - spV[i - 1];
        double tl = Math.hypot(tu, tv);
        // Left-hand unit normal of the segment; a positive crossE lands on the side spineCoords
        // reports as positive.
        double nu = -tv / tl, nv = tu / tl;
        // crossE is in local half-widths, so crossE = 1 is the nominal coast at e = 1 before
        // baseAt's noise.
        double w = width(s);
        return new double[]{u + nu * crossE * w, v + nv * crossE * w};
    }

    /**
     * Half-width at fraction s is w0 with two sine bulges, times a taper that is 0.35 at each end
     * and 1 between 0.10 and 0.90. For s = 0.05 the product of the two smooth terms is 0.5, giving
     * a taper of 0.35 + 0.65 * sqrt(0.5) ≈ 0.81.
     */
    double width(double s) {
        double taper = 0.35 + 0.65 * Math.sqrt(smooth(0, 0.10, s) * smooth(1, 0.90, s));
        return w0 * (1 + wa1 * Math.sin(2 * Math.PI * (s * 1.3 + wp1))
                + wa2 * Math.sin(2 * Math.PI * (s * 3.1 + wp2))) * taper;
    }

    /**
     * Smoothstep of x between a and b, clamped to 0..1. When a exceeds b the ramp is reversed:
     * smooth(1, 0.90, 0.95) is 0.5, and any x up to 0.90 gives 1.
     */
    static double smooth(double a, double b, double x) {
        double t = Math.max(0, Math.min(1, (x - a) / (b - a)));
        return t * t * (3 - 2 * t);
    }

    // Quantize height into steps, with eased edges.
    static double terrace(double h, double step, double sharp) {
        double t = h / step;
        double fl = Math.floor(t);
        double fr = t - fl;
        return (fl + smooth(sharp, 1, fr)) * step;
    }

    /**
     * Bell curve exp(-((s - c) / w)²): 1 at c, and about 0.37 one width away.
     */
    static double gauss(double s, double c, double w) {
        double d = (s - c) / w;
        return Math.exp(-d * d);
    }

    /**
     * Sums oct octaves, each at double the frequency and half the amplitude with its own offset,
     * then divides by the total amplitude, so the result is a weighted average of the octaves;
     * with 3 octaves it divides by 1.75.
     */
    double fbm(Perlin p, double x, double z, int oct) {
        double s = 0, a = 1, f = 1, norm = 0;
        for (int i = 0; i < oct; i++) {
            s += a * p.get(x * f + i * 17.3, z * f - i * 9.1);
            norm += a;
            a *= 0.5;
            f *= 2.0;
        }
        return s / norm;
    }

    /**
     * Like fbm, but each octave adds (1 - |noise|)², which peaks where the noise crosses zero, and
     * frequency grows by 2.1 per octave.
     */
    double ridged(Perlin p, double x, double z, int oct) {
        double s = 0, a = 1, f = 1, norm = 0;
        for (int i = 0; i < oct; i++) {
            double q = 1 - Math.abs(p.get(x * f + i * 31.7, z * f + i * 11.3));
            s += a * q * q;
            norm += a;
            a *= 0.5;
            f *= 2.1;
        }
        return s / norm;
    }

    // The nearest point on the spine: how far along, how far out, and on which side.
    void spineCoords(double u, double v, double[] out) {
        double best = Double.MAX_VALUE, bs = 0, side = 1;
        for (int i = 0; i < spU.length - 1; i++) {
            double ax = spU[i], ay = spV[i];
            double dx = spU[i + 1] - ax, dy = spV[i + 1] - ay;
            double l2 = dx * dx + dy * dy;
            double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((u - ax) * dx + (v - ay) * dy) / l2));
            double qx = u - (ax + t * dx), qy = v - (ay + t * dy);
            double d = qx * qx + qy * qy;
            if (d < best) {
                best = d;
                bs = spL[i] + t * Math.sqrt(l2);
                side = Math.signum(dx * qy - dy * qx);
            }
        }
        out[0] = bs / spLen;
        out[1] = Math.sqrt(best);
        out[2] = side == 0 ? 1 : side;
    }

    /**
     * Scratch record for one column. baseAt writes every field, so one Base can be reused, and its
     * values always describe the last column passed to baseAt; this matters wherever b is read
     * after a later baseAt call.
     */
    static final class Base {
        double rough, warp, s, e, side, wBlocks;
        double hs, coastH, rug, step, hw;
        double marshW, marshH;
        double shelfM, shelfH, shelfD;
        double seabed, coastK, tarnLift;
    }

    // Cave chamber centre, the outward normal from the strait and the strait's tangent there.
    double caveCU, caveCV, caveNU, caveNV, caveTU, caveTV;

    // Everything heightAt needs for one column, filled into b.
    void baseAt(double u, double v, Base b, boolean withTarns) {
        // Position along the spine and relative distance out from it.
        double[] sc = new double[3];
        // e is the distance from the spine over the local half-width: 0 on the spine and about 1
        // at the coast.
        spineCoords(u, v, sc);
        double s = sc[0];
        b.s = s;
        b.side = sc[2];
        b.wBlocks = width(s);
        double e = sc[1] / b.wBlocks;
        // Noise scales e, with weight 0.09 at a large scale and 0.035 at a small one, so the
        // coastline wanders.
        e *= 1 + 0.09 * n[0].get(u / 170, v / 170) + 0.035 * n[1].get(u / 45, v / 45);
        b.e = e;

        // Mountain bulk: the hill and the two peaks along the spine.
        b.hs = 72 + hillH * gauss(s, hillS, 0.12) + peakH * gauss(s, peakS, 0.19)
                + peak2H * gauss(s, peak2S, 0.12);
        // Coast height is half the bulk above 72, added to sea level and clamped to SEA..175; hs =
        // 172 gives 113.
        b.coastH = Math.max(SEA, Math.min(SHELF + 5, SEA + (b.hs - 72) * 0.5));
        // 0 for hs of 100 or less, 1 for hs of 260 or more. It weights terracing here and the lean
        // in surfaceAt and surfaceLean.
        b.hw = Math.max(0, Math.min(1, (b.hs - 100) / 160));

        // Ruggedness, stronger under higher ground.
        b.rug = (b.hs - 72) / 230 * (26 * ridged(n[2], u / 120, v / 120, 4) - 9)
                + 5 * n[3].get(u / 55, v / 55);

        // Terrace step and small-scale roughness, fading out at the coast.
        b.step = 22 * (1 + 0.3 * n[4].get(u / 170, v / 170));
        // Fades from 1 to 0 as e goes from 0.85 to 1.0.
        double wild = 1 - smooth(0.85, 1.0, e);
        b.rough = wild * (5.5 * fbm(n[3], u / 38 + 11, v / 38, 3) + 2.2 * n[4].get(u / 11, v / 11)
                + 14 * Math.pow(Math.max(0, ridged(n[1], u / 70 + 5, v / 70, 2) - 0.72) / 0.28, 2));

        // Terrace warp.
        b.warp = 9 * n[8].get(u / 55 + 3, v / 55);

        // Plains: low marshy ground at the start of the spine, with a ragged edge.
        double sw = s + 0.06 * n[10].get(u / 140 + 7, v / 140);
        b.marshW = 1 - smooth(marshEnd - 0.08, marshEnd + 0.04, sw);
        b.marshH = 67.5 + 3.2 * fbm(n[5], u / 110, v / 110, 3) + 1.4 * n[6].get(u / 34, v / 34);

        // The meadow shelf: a level patch with a noisy outline, only once complete() set its height.
        double pd = Math.hypot(u - shU, v - shV);
        double pa = Math.atan2(v - shV, u - shU);
        // The radius noise is sampled on circles in noise space, so it varies smoothly with angle
        // and meets itself after a full turn.
        double rr = shR * (1 + 0.28 * n[7].get(Math.cos(pa) * 2.3, Math.sin(pa) * 2.3)
                + 0.08 * n[8].get(Math.cos(pa) * 7, Math.sin(pa) * 7));
        // 1 on the noisy edge; shelfM is full inside 0.93 and gone at 1.0.
        b.shelfD = pd / rr;
        b.shelfM = shelfReady ? 1 - smooth(0.93, 1.0, b.shelfD) : 0;
        b.shelfH = shLevel + 3 * fbm(n[8], u / 60, v / 60, 2);

        // Seabed and how wide the coastal drop is.
        b.seabed = 34 + 8 * n[9].get(u / 90, v / 90);
        // Width of the coastal drop in e: 0.14 for coasts at 68 or lower, shrinking to 0.016 at
        // 100 and above, so high coasts fall steeply.
        b.coastK = 0.14 + (0.016 - 0.14) * smooth(68, 100, b.coastH);
        // No lift by default, since max(h, -1e9) in heightAt leaves h unchanged.
        b.tarnLift = -1e9;
    if (withTarns) {
        // Raise the ground into a rim just outside any tarn's shore.
        for (int k = 0; k < tarns.size(); k++) {
            // Off a tarn's grid, tarnSd returns 99, which is beyond DMAX, so that tarn adds no
            // lift.
            double sd = tarnSd(k, u, v);
            // Inside a tarn (sd < 0) there is no rim lift.
            if (sd >= 0 && sd < DMAX) {
                b.tarnLift = Math.max(b.tarnLift,
                        tarnRim(tarns.get(k)[3], sd));
            }
        }
    }
    }

    // The surface height for a column at relative distance e, from what baseAt filled in.
    double heightAt(Base b, double e) {
        // Blends from hs on the spine to coastH at e = 1 with weight 1 - t^1.5, then adds rug,
        // which fades to 40% at the coast, and rough.
        double t = smooth(0, 1.0, e);
        double h = b.coastH + (b.hs - b.coastH) * (1 - Math.pow(t, 1.5)) + b.rug * (1 - t * 0.6) + b.rough;
        // Terracing weight is up to 0.72 hw and falls by 80% as h rises through 165..225.
        double tw = 0.72 * b.hw * (1 - 0.8 * smooth(SHELF - 5, SHELF + 55, h));
        // warp shifts the terrace boundaries before snapping and is taken back off afterwards.
        h += (terrace(h + b.warp, b.step, 0.8) - b.warp - h) * tw;
        // The marsh pull comes after terracing, so stepping is blended away where marshW is high.
        h += (b.marshH - h) * b.marshW;
        // The shelf cuts ground above it only well inside its edge, but fills below it right up to it.
        double sm = h > b.shelfH ? b.shelfM * (1 - smooth(0.55, 1.0, b.shelfD)) : b.shelfM;
        h += (b.shelfH - h) * sm;
        // Tarn rims raise the ground but never lower it.
        h = Math.max(h, b.tarnLift);
        // Beyond e = 1 the ground falls to the seabed over a further coastK of e.
        double coast = smooth(1.0, 1.0 + b.coastK, e);
        return h + (b.seabed - h) * coast;
    }

    // The highest y whose leaning surface reaches it, scanning down.
    double surfaceAt(double u, double v, Base b) {
        // Called with withTarns false, so tarn rims are not included.
        baseAt(u, v, b, false);
        for (int y = 318; y > 40; y--) {
            // The lean grows with y up to 175 and shrinks with width: y 175, hw 1 and width 200
            // give 0.13 * 109 / 200 ≈ 0.071 in e. The scan covers y from 318 down to 41, and 40 is
            // returned when none is reached.
            double lean = LEAN * Math.max(0, Math.min(y, 175) - 66)
                    * (0.35 + 0.65 * b.hw) / b.wBlocks;
            if (heightAt(b, b.e - lean) >= y) return y;
        }
        return 40;
    }

    // A signed-distance grid around a tarn, one cell per block, starting at (u0, v0).
    static final class TarnGrid {
        /**
         * Local coordinates of cell (0, 0); cells are one block apart.
         */
        double u0, v0;
        int n;
        float[] sd;
    }

    /**
     * Index k here matches index k in tarns.
     */
    final java.util.List<TarnGrid> tarnGrids = new java.util.ArrayList<>();
    /**
     * A grid is 73 by 73 cells, and its centre cell is 36 + 36·73.
     */
    private static final int TG = 36;          // half-span of a tarn grid
    /**
     * The flood never queues a cell beyond this radius, so every neighbour it looks at stays
     * within 27 of the centre, inside the 36 half-span.
     */
    private static final int RMAX = 26;        // how far a flood may spread from the centre
    /**
     * Beyond this signed distance the rim adds no lift.
     */
    private static final int DMAX = 7;         // how far the rim reaches off the shore

    // Signed distance from tarn k's shore at a local point, bilinear (<0 inside).
    // 99 off-grid.
    double tarnSd(int k, double u, double v) {
        // 99 means no data; callers treat it as far from any shore.
        if (k >= tarnGrids.size()) return 99;
        TarnGrid g = tarnGrids.get(k);
        double gx = u - g.u0, gy = v - g.v0;
        // Requiring gx < n - 1 keeps ix + 1 and iy + 1 inside the grid.
        if (gx < 0 || gy < 0 || gx >= g.n - 1 || gy >= g.n - 1) return 99;
        int ix = (int) gx, iy = (int) gy;
        int n = g.n;
        double fx = gx - ix, fy = gy - iy;
        float[] d = g.sd;
        double d00 = d[ix + iy * n], d10 = d[ix + 1 + iy * n];
        double d01 = d[ix + (iy + 1) * n], d11 = d[ix + 1 + (iy + 1) * n];
        return (d00 * (1 - fx) + d10 * fx) * (1 - fy) + (d01 * (1 - fx) + d11 * fx) * fy;
    }

    // The rim around a tarn: 1.5 above the water near the shore, falling 0.8 per block beyond.
    static double tarnRim(double level, double sd) {
        // For level 150, sd 1 gives 151.5, sd 3 gives 149.9, and sd 7 gives 146.7.
        return level + 1.5 - Math.max(0, sd - 1.0) * 0.8;
    }

    // Ground height including tarn rims, with the slope leaning.
    double groundAt(double u, double v, Base b) {
    // Unlike surfaceAt, this includes tarn rims and uses the iterated lean.
    baseAt(u, v, b, true);
    return surfaceLean(b);
    }

    double surfaceLean(Base b) {
    // The surface is read a little further inland, more so on high ground and near the coast.
    double coast = smooth(1.0, 1.0 + b.coastK, b.e);
    double h = heightAt(b, b.e);
    for (int k = 0; k < 3; k++) {  // the lean depends on the height itself: iterate toward a fixpoint
        // Height is capped at 175 for the lean, so the shift stops growing above that.
        double lean = LEAN * Math.max(0, Math.min(h, SHELF + 5) - 66)
                * (0.35 + 0.65 * Math.max(b.hw, coast)) / b.wBlocks;
        h = heightAt(b, b.e - lean);
    }
    return h;
    }

    // ---- tarns: flood-filled lakes in hollows ----------------------------------

    private static final class Lake { 
    /**
     * Result of one flood: the level tried, the cell count, membership over the grid, the outlet
     * cell, the extent in blocks, the share of rim neighbours that are dam, and the outlet ground
     * height.
     */
    double level; int area; boolean[] in; int outCell = -1; double extent, damShare, outLow; }

    /**
     * Floods breadth-first over a 73 by 73 grid from the centre at the given water level. A
     * neighbour at or above level - 0.3 is bank; one beyond RMAX or at least 7 below the level is
     * dam, and the lowest dam is kept as the outlet; any other neighbour joins the lake. Returns
     * null if the centre is not under water or the flood passes 1400 cells.
     */
    private Lake flood(double cu, double cv, double[] ground, Base b, double level) {
        int n = 2 * TG + 1;
        boolean[] in = new boolean[n * n];
        boolean[] seen = new boolean[n * n];
        int[] queue = new int[n * n];
        int head = 0, tail = 0;
        queue[tail++] = TG + TG * n;
        seen[TG + TG * n] = true;
        // The centre is not below the water, so there is no lake at this level.
        if (groundCell(cu, cv, ground, b, TG + TG * n) >= level - 0.3) return null;
        int bank = 0, dam = 0, out = -1;
        double outLow = 1e9, ext = 0;
        while (head < tail) {
            int k = queue[head++];
            in[k] = true;
            // Cell index k is i + j * n.
            int i = k % n, j = k / n;
            ext = Math.max(ext, Math.hypot(i - TG, j - TG));
            // tail counts every cell ever queued, so this caps the flooded area.
            if (tail > 1400) return null;
            for (int d = 0; d < 4; d++) {
                int ni = i + (d == 0 ? 1 : d == 1 ? -1 : 0), nj = j + (d == 2 ? 1 : d == 3 ? -1 : 0);
                int nk = ni + nj * n;
                if (seen[nk]) continue;
                seen[nk] = true;
                double g = groundCell(cu, cv, ground, b, nk);
                // Cells too far out, or where the ground drops away, count as a dam.
                boolean far = Math.hypot(ni - TG, nj - TG) > RMAX;
                if (g >= level - 0.3) bank++;
                else if (far || g <= level - 7) {
                    dam++;
                    if (g < outLow) {
                        outLow = g;
                        out = nk;
                    }
                } else queue[tail++] = nk;
            }
        }
        // Without a dam cell, the outlet is the lowest seen cell outside the lake, which is the
        // lowest bank.
        if (out < 0) {
            for (int k = 0; k < n * n; k++) if (!in[k] && seen[k]) {
                double g = ground[k];
                if (g < outLow) {
                    outLow = g;
                    out = k;
                }
            }
        }
        Lake l = new Lake();
        l.level = level;
        // Every queued cell was dequeued and marked in, so tail is the lake's cell count.
        l.area = tail;
        l.in = in;
        l.outCell = out;
        l.extent = ext + 1;
        // For example, 30 dam and 70 bank neighbours give 0.3; the max(1, ...) covers the case of
        // no neighbours.
        l.damShare = dam / (double) Math.max(1, dam + bank);
        l.outLow = outLow;
        return l;
    }

    // Ground height of a grid cell, computed on first use.
    private double groundCell(double cu, double cv, double[] ground, Base b, int k) {
        // NaN marks a cell not computed yet. One grid is shared across the four levels tried at a
        // site, so each column is computed once.
        if (Double.isNaN(ground[k])) {
            int n = 2 * TG + 1;
            baseAt(cu + k % n - TG, cv + k / n - TG, b, false);
            ground[k] = surfaceLean(b);
        }
        return ground[k];
    }

    /**
     * Samples 160 spots between 0.42 and 0.96 along and 0.08 to 0.68 out, keeping hollows ringed
     * by higher ground. It floods the best 40 at four levels each and adds up to two well-shaped,
     * well-spaced lakes.
     */
    private void pickTarns(java.util.Random r, Base b) {
        java.util.List<double[]> cand = new java.util.ArrayList<>();
        for (int i = 0; i < 160; i++) {
            double s = 0.42 + r.nextDouble() * 0.54;
            double side = (r.nextBoolean() ? 1 : -1) * (0.08 + r.nextDouble() * 0.60);
            double[] p = pointAt(s, side);
            baseAt(p[0], p[1], b, false);
            // Skips the meadow, the marsh and the coast strip.
            if (b.shelfM > 0.2 || b.marshW > 0.2 || b.e > 0.8) continue;
            double h = surfaceAt(p[0], p[1], b);
            // Only heights within 60 of SHELF, that is 110 to 230.
            if (h < SHELF - 60 || h > SHELF + 60) continue;
            int higher = 0;
            double drop = 0;
            // Twelve directions 30° apart: counts ring points 12 out that stand more than 1 above
            // the centre, and tracks the deepest drop to points 34 out.
            for (int k = 0; k < 12; k++) {
                double a = k * Math.PI / 6;
                baseAt(p[0] + Math.cos(a) * 12, p[1] + Math.sin(a) * 12, b, false);
                double hh = surfaceLean(b);
                if (hh > h + 1) higher++;
                baseAt(p[0] + Math.cos(a) * 34, p[1] + Math.sin(a) * 34, b, false);
                drop = Math.max(drop, h - surfaceLean(b));
            }
            if (higher < 3) continue;
            // Score is the count of higher ring points plus a tenth of the drop, the drop term
            // capped at 6; candidates are sorted highest first next.
            cand.add(new double[]{p[0], p[1], h, higher + 0.10 * Math.min(drop, 60)});
        }
        cand.sort((x, y) -> Double.compare(y[3], x[3]));
        if (DEBUG_STREAMS) System.out.println("tarn candidates " + cand.size());
        // Try levels a few blocks above the centre and keep the best-shaped lake for each spot.
        java.util.List<Object[]> lakes = new java.util.ArrayList<>();
        int n = 2 * TG + 1;
        for (int ci = 0; ci < cand.size() && ci < 40; ci++) {
            double[] c = cand.get(ci);
            double[] ground = new double[n * n];
            java.util.Arrays.fill(ground, Double.NaN);
            Lake best = null;
            double bestScore = 1e9;
            double g0 = groundCell(c[0], c[1], ground, b, TG + TG * n);
            // Water levels one to four above the floored centre height.
            for (int k = 1; k <= 4; k++) {
                Lake l = flood(c[0], c[1], ground, b, Math.floor(g0) + k);
                if (l == null) continue;
                // Accepts 140 to 1100 cells with at most 62% dam. The score favours 480 cells and
                // little dam: 600 cells with 0.2 dam scores 0.25 + 0.3 = 0.55.
                if (l.area < 140 || l.area > 1100 || l.damShare > 0.62) continue;
                double score = Math.abs(l.area - 480) / 480.0 + 1.5 * l.damShare;
                if (score < bestScore) {
                    bestScore = score;
                    best = l;
                }
            }
            if (best != null) lakes.add(new Object[]{c, best, bestScore, ground});
        }
        // Lowest score first.
        lakes.sort((x, y) -> Double.compare((double) x[2], (double) y[2]));
        for (Object[] o : lakes) {
            if (tarns.size() >= 2) break;
            double[] c = (double[]) o[0];
            Lake l = (Lake) o[1];
            boolean close = false;
            for (double[] t : tarns)
                if (Math.hypot(t[0] - c[0], t[1] - c[1]) < 110 + t[14]) close = true;
            if (close) continue;
            addTarn(c[0], c[1], l, (double[]) o[3], b);
        }
    }

    /**
     * Builds the signed-distance grid and the record for one lake. Edge cells are those with a
     * 4-neighbour of the other kind. Each cell's distance is to the nearest edge cell of the
     * opposite kind, minus half a block, and is negative inside the lake.
     */
    private void addTarn(double cu, double cv, Lake l, double[] ground, Base b) {

        int n = 2 * TG + 1;
        // Cells on either side of the shore, for the signed distance.
        java.util.List<int[]> inEdge = new java.util.ArrayList<>(), outEdge = new java.util.ArrayList<>();
        for (int j = 0; j < n; j++) for (int i = 0; i < n; i++) {
            int k = i + j * n;
            boolean me = l.in[k];
            for (int d = 0; d < 4; d++) {
                int ni = i + (d == 0 ? 1 : d == 1 ? -1 : 0), nj = j + (d == 2 ? 1 : d == 3 ? -1 : 0);
                if (ni < 0 || nj < 0 || ni >= n || nj >= n) continue;
                if (l.in[ni + nj * n] == me) continue;
                (me ? inEdge : outEdge).add(new int[]{i, j});
                break;
            }
        }
        float[] sd = new float[n * n];
        for (int j = 0; j < n; j++) for (int i = 0; i < n; i++) {
            boolean me = l.in[i + j * n];
            double best = 1e9;
            for (int[] e : me ? outEdge : inEdge)
                best = Math.min(best, (e[0] - i) * (e[0] - i) + (e[1] - j) * (e[1] - j));
            double d = Math.sqrt(best) - 0.5;
            // A lake cell next to land gets -0.5, and the land cell beside it gets +0.5.
            sd[i + j * n] = (float) (me ? -d : d);
        }
        TarnGrid g = new TarnGrid();
        // Grid cell (TG, TG) sits on the candidate centre.
        g.u0 = cu - TG;
        g.v0 = cv - TG;
        g.n = n;
        g.sd = sd;
        // The outlet cell is converted back to local coordinates, and the unit vector from the
        // centre toward it is the outlet direction.
        int oi = l.outCell % n, oj = l.outCell / n;
        double ou = cu + oi - TG, ov = cv + oj - TG;
        double du = ou - cu, dv = ov - cv, dl = Math.max(1e-6, Math.hypot(du, dv));
        du /= dl;
        dv /= dl;  // direction toward the outlet
        // the shore cell nearest the outlet
        double su = ou, sv = ov, sb = 1e9;
        for (int[] e : inEdge) {
            double d = Math.hypot(e[0] - oi, e[1] - oj);
            if (d < sb) {
                sb = d;
                su = cu + e[0] - TG;
                sv = cv + e[1] - TG;
            }
        }
        // Radius of a circle with the same area: 480 cells give about 12.4.
        double rEq = Math.sqrt(l.area / Math.PI);
        // Kind 0 when the outlet ground is more than 15 below the water, otherwise 1.
        double kind = l.outLow < l.level - 15 ? 0 : 1;
        // centre, radius, level, kind, outlet direction, islet (NaN), extent, shore point,
        // stream index (-1 until a stream is traced from it).
        double[] t = new double[18];
        t[0] = cu;
        t[1] = cv;
        t[2] = rEq;
        t[3] = l.level;
        t[4] = kind;
        t[5] = du;
        t[6] = dv;
        t[13] = Double.NaN;
        t[14] = l.extent;
        t[15] = su;
        t[16] = sv;
        // buildStreams sets this when an outlet stream is added.
        t[17] = -1;
        tarns.add(t);
        tarnGrids.add(g);
    }

    private boolean tooClose(double[] c, double d) {
        for (double[] t : tarns)
            if (Math.hypot(t[0] - c[0], t[1] - c[1]) < d) return true;
        return false;
    }

    // ---- streams ---------------------------------------------------------------

    final java.util.List<double[]> sinks = new java.util.ArrayList<>();
    final java.util.List<double[]> springs = new java.util.ArrayList<>();
    final java.util.List<double[]> ponds = new java.util.ArrayList<>();   // u, v, radius, level, seed
    final java.util.List<double[]> falls = new java.util.ArrayList<>();   // u, v, top, bottom, du, dv, width, pool u, v, radius
    public static final int MAX_STREAMS = 12;

    static boolean DEBUG_STREAMS = Boolean.getBoolean("ancientpeaks.debugStreams");
    private double[][] tarnW;               // tarn centres in world coords, with axis-snapped outlet direction
    /**
     * Traces tarn outlets first, then up to seven springs, with each adding at most one stream, up
     * to MAX_STREAMS in all. joinsAt gets one entry per added stream, so it lines up with rivers.
     * Afterwards it adds tributary flow into the streams they join, sizes width and depth, and
     * places ponds and falls.
     */
    private void buildStreams(java.util.Random r, Base b) {
        java.util.List<double[]> joinsAt = new java.util.ArrayList<>();
        // Each tarn gets an outlet stream first.
        for (int i = 0; i < tarns.size() && rivers.size() < MAX_STREAMS; i++) {
            double[] t = tarns.get(i);
            int before = rivers.size();
            // Start just past the shore point toward the outlet.
            traceStream(t[15] + t[5] * 1.5, t[16] + t[6] * 1.5, t[3] - 1, r, 4, joinsAt, 6, t[5], t[6], 8);
            if (rivers.size() > before) t[17] = before;
        }
        // Springs: small hollows on the slopes, wettest first.
        java.util.List<double[]> cands = new java.util.ArrayList<>();
        for (int k = 0; k < 400; k++) {
            // Samples 400 spots, 0.4 to 0.96 along and 0.08 to 0.70 out.
            double s = 0.4 + r.nextDouble() * 0.56, side = (r.nextBoolean() ? 1 : -1) * (0.08 + r.nextDouble() * 0.62);
            double[] p = pointAt(s, side);
            baseAt(p[0], p[1], b, false);
            if (b.shelfM > 0.05 || b.marshW > 0.05 || b.e > 0.85) continue;
            double h = heightAt(b, b.e);
            // Heights 110 to 225 only.
            if (h < SHELF - 60 || h > SHELF + 55) continue;
            double ring = 0, lowest = 1e9;
            for (int a = 0; a < 8; a++) {
                double ang = a * Math.PI / 4;
                baseAt(p[0] + Math.cos(ang) * 14, p[1] + Math.sin(ang) * 14, b, false);
                double hh = heightAt(b, b.e);
                ring += hh / 8;
                lowest = Math.min(lowest, hh);
            }
            // hollow is how far the ring of 8 points 14 out sits above the centre on average;
            // wetness adds a noise term to it.
            double hollow = ring - h;
            double wet = n[9].get(p[0] / 70 + 3, p[1] / 70) + 0.35 * hollow / 6;
            // There must be a ring point at least 1.5 below the centre, somewhere for the water to
            // leave.
            if (lowest > h - 1.5) continue;
            cands.add(new double[]{p[0], p[1], h, wet});
        }
        cands.sort((x, y) -> Double.compare(y[3], x[3]));
        for (double[] c : cands) {
            if (rivers.size() >= MAX_STREAMS) break;
            if (springs.size() >= 7) break;
            boolean ok = true;
            // Spacing rules: 45 beyond a tarn's extent, 110 from another spring, and 30 from any
            // stream.
            for (double[] t : tarns)
                if (Math.hypot(t[0] - c[0], t[1] - c[1]) < t[14] + 45) {
                    ok = false;
                    break;
                }
            for (double[] q : springs)
                if (Math.hypot(q[0] - c[0], q[1] - c[1]) < 110) {
                    ok = false;
                    break;
                }
            for (Path p : rivers) if (p.near(c[0], c[1], 30)) {
                double[] o = new double[5];
                pathDist(p, c[0], c[1], o);
                if (o[0] < 30) ok = false;
            }
            if (!ok) continue;
            double rad = 2.5 + r.nextDouble() * 2.2;
            double dir = 0, low = 1e9;
            // The lowest of 16 directions at rad + 4 gives the outlet direction.
            for (int a = 0; a < 16; a++) {
                double ang = a * Math.PI / 8;
                baseAt(c[0] + Math.cos(ang) * (rad + 4), c[1] + Math.sin(ang) * (rad + 4), b, false);
                double hh = heightAt(b, b.e);
                if (hh < low) {
                    low = hh;
                    dir = ang;
                }
            }
            // The pool sits just under the lowest point of the rim.
            double level = Math.floor(Math.min(c[2], low + 2)) - 1;
            // The stream starts just outside the pool, toward the lowest side.
            double ou = c[0] + Math.cos(dir) * (rad + 1), ov = c[1] + Math.sin(dir) * (rad + 1);
            int before = rivers.size();
            // Flow 1, at least 16 points, no held stretch. For h 140.3 and low 136.6, the level is
            // floor(138.6) - 1 = 137.
            traceStream(ou, ov, level, r, 1, joinsAt, 16, Math.cos(dir), Math.sin(dir), 0);
            // Spring record: u, v, radius, level, outlet direction and a seed.
            if (rivers.size() > before) springs.add(
                    new double[]{c[0], c[1], rad, level, Math.cos(dir), Math.sin(dir), r.nextDouble() * 1000});
    }
        // A stream that joins another adds its flow to it from the meeting point on, ramped in.
        for (int k = rivers.size() - 1; k >= 0; k--) {  // reverse: chained joins settle in order
            // A stream only joins streams traced before it, so going from the last stream down
            // adds each tributary's own inflows before it feeds the stream below.
            double[] j = joinsAt.get(k);
            if (j == null) continue;
            Path into = rivers.get((int) j[0]);
            // The tributary's final flow is added, ramping in over 4 points: a quarter at the join
            // point and the full amount from the fourth point on.
            double add = rivers.get(k).flow[rivers.get(k).flow.length - 1];
            int lead = 4;
            for (int i = (int) j[1]; i < into.flow.length; i++)
                into.flow[i] += add * Math.min(1, (i - j[1] + 1.0) / lead);
        }
        // Width and depth grow with flow and shrink where the stream runs steeply downhill.
        for (Path p : rivers) {
            if (p.flow == null) continue;
            p.wid = new double[p.flow.length];
            p.dep = new double[p.flow.length];
            for (int i = 0; i < p.flow.length; i++) {
                double f = Math.sqrt(p.flow[i]);
                // Grade is the water drop per block over 8 blocks centred on the point, read from
                // fine.
                double grade = (fineAt(p, p.l[i] - 4) - fineAt(p, p.l[i] + 4)) / 8;
                // Flow 4 gives f = 2 and width 1.3; at grade 0.5 it narrows to 1.3 / 1.55 ≈ 0.84,
                // never below 0.45. Depth 1.34 becomes 1.07.
                p.wid[i] = Math.max(0.45, Math.min(4.6, 0.20 + 0.55 * f) / (1 + 1.10 * Math.max(0, grade)));
                p.dep[i] = Math.min(3.0, 0.70 + 0.32 * f) / (1 + 0.5 * Math.max(0, grade));
            }
            // Ponds come first since they lower fine downstream, and falls then work on the
            // lowered levels; both read wid.
            findPonds(p);
            findFalls(p);
        }
    }
    

    static double fineAt(Path p, double along) {
        // Uses the nearest whole block, clamped to the ends.
        int k = (int) Math.round(along);
        return p.fine[Math.max(0, Math.min(p.fine.length - 1, k))];
    }


    /**
     * Walks downhill from a start point in steps of 5 blocks, up to 700, steering toward the
     * lowest, most valley-like heading in a fan ahead. It stops at the sea, at a cliff edge after
     * running a short tail over the drop, on meeting an earlier stream, or when no heading is
     * allowed near the strait. The points are then smoothed and given a water level per block that
     * never rises; streams with fewer than minPts points are dropped.
     */
    private void traceStream(double u0, double v0, double level0, java.util.Random r,
                             double flow0, java.util.List<double[]> joinsAt,
                             int minPts, double du0, double dv0, double holdFor) {
        java.util.List<double[]> pts = new java.util.ArrayList<>();
        Base b = new Base();

        double u = u0, v = v0;
        double dir = Math.atan2(dv0, du0), wander = r.nextDouble() * 100;
        String why = "long";
        double[] there = new double[5], join = null;
        for (int step = 0; step < 700; step++) {
            pts.add(new double[]{u, v});
            baseAt(u, v, b, false);
            double h = heightAt(b, b.e);
            // Ground within half a block of sea level ends the stream.
            if (h < SEA + 0.5) {
                why = "sea";
                break;
            }
            if (b.e > 0.97) {
                why = "cliff";
                // Walk on to the edge in small steps until the ground falls away, then run
                // a few points out over the drop, marked as the tail.
                double last = surfaceLean(b);
                boolean over = false;
                // Takes up to 30 steps of 2 until the ground falls 5 below the lowest point seen
                // so far or comes within 1 of the sea.
                for (int k = 0; k < 30 && !over; k++) {
                    u += Math.cos(dir) * 2;
                    v += Math.sin(dir) * 2;
                    baseAt(u, v, b, false);
                    double g = surfaceLean(b);
                    if (g < last - 5 || g < SEA + 1) over = true;
                    else {
                        pts.add(new double[]{u, v});
                        last = Math.min(last, g);
                    }
                }
                for (int k = 0; k < 6; k++) {
                    // The third element marks a tail point; levels are not lowered on segments
                    // leading into tail points.
                    pts.add(new double[]{u, v, 1});
                    u += Math.cos(dir) * 4;
                    v += Math.sin(dir) * 4;
                }
                break;
            }
            // Joins are only checked from the fourth point on.
            if (step > 2) {
                join = joins(u, v);
                if (join != null) {
                    why = "join";
                    break;
                }
            }
            double best = Double.MAX_VALUE, bestDir = Double.NaN;
            double[] here = new double[5];
            pathDist(strait, u, v, here);
            // Tries 13 headings within ±1.8 rad of the current one, then 23 within ±3.3 rad if the
            // first fan allows none.
            for (int pass = 0; pass < 2 && Double.isNaN(bestDir); pass++)
                for (int j = -(pass == 0 ? 6 : 11); j <= (pass == 0 ? 6 : 11); j++) {
                    double a = dir + j * 0.30;
                    double pu = u + Math.cos(a) * 6, pv = v + Math.sin(a) * 6;
                    baseAt(pu, pv, b, false);
                    if (b.marshW > 0.2 && !PLAINS_OPEN) continue;
                    double hc = heightAt(b, b.e);
                    // Adds a heavy cost on the meadow and, when the plains are closed, on the
                    // marsh.
                    if (b.shelfM > 0.02 || (b.marshW > 0.05 && !PLAINS_OPEN))
                        hc += 250 * b.shelfM + (PLAINS_OPEN ? 0 : 40 * b.marshW);
                    for (int k = 0; k < tarns.size(); k++)
                        if (tarnSd(k, pu, pv) < 9) hc += 250;  // keep away from tarn rims
                    double nu = -Math.sin(a), nv = Math.cos(a);
                    baseAt(pu + nu * 10, pv + nv * 10, b, false);
                    double hl = heightAt(b, b.e);
                    baseAt(pu - nu * 10, pv - nv * 10, b, false);
                    double hr = heightAt(b, b.e);
                    // Valley depth is how far the point sits below the mean of points 10 to each
                    // side, from 0 to 12.
                    double valley = Math.max(0, Math.min(12, (hl + hr) / 2 - hc));
                    // Cost is the height, minus 0.3 per block of valley, plus 1.5 per heading step
                    // away from straight ahead.
                    double score = hc - 0.3 * valley + 1.5 * Math.abs(j);
                    pathDist(strait, pu, pv, there);
                    // Within 45 of the strait and beyond 0.6 of its length, a heading that does
                    // not move away from it is not taken.
                    if (there[0] < 45 && there[1] > 0.6000000000000001 && there[0] <= here[0]) continue;
                    if (score < best) {
                        best = score;
                        bestDir = a;
                    }
                }
            if (Double.isNaN(bestDir)) {
                why = "strait";
                break;
            }
            double swing = 0.35 * Math.sin(step * 0.21 + wander)
                    + 0.22 * n[10].get(u / 45 + wander, v / 45);
            // The first three steps turn only 15% toward the best heading and add no swing; later
            // steps turn 55% and add a noisy swing.
            double pull = step < 3 ? 0.15 : 0.55;
            dir += (bestDir - dir) * pull + swing * (step < 3 ? 0 : 0.5);
            u += Math.cos(dir) * 5;
            v += Math.sin(dir) * 5;
        }
        int nPts = pts.size();
        if (DEBUG_STREAMS)
            System.out.println("[ancientpeaks] stream " + rivers.size() + " from " + (int) u0 + "," + (int) v0
                    + " len " + nPts * 5 + " ends: " + why);
        if (nPts < minPts) return;

        double[] pu = new double[nPts], pv = new double[nPts], flow = new double[nPts];
        boolean[] tail = new boolean[nPts];
        double len = 0;
        double[] along = new double[nPts];
        for (int i = 0; i < nPts; i++) {
            // Five-point moving average, shorter at the ends; the first point keeps its exact
            // start.
            int a = Math.max(0, i - 2), c = Math.min(nPts - 1, i + 2);
            double su = 0, sv = 0;
            for (int j = a; j <= c; j++) {
                su += pts.get(j)[0];
                sv += pts.get(j)[1];
            }
            pu[i] = su / (c - a + 1);
            pv[i] = sv / (c - a + 1);
            if (i == 0) {
                pu[0] = pts.get(0)[0];
                pv[0] = pts.get(0)[1];
            }
            tail[i] = pts.get(i).length >= 3;
            if (i > 0) len += Math.hypot(pu[i] - pu[i - 1], pv[i] - pv[i - 1]);
            along[i] = len;
            // Flow grows by 1 per 45 blocks, so flow0 1 after 90 blocks gives 3.
            flow[i] = flow0 + len / 45;
        }

        // Water level per block along the stream: it never rises, and keeps two under the banks.
        int nf = (int) Math.ceil(len) + 1;
        double[] fine = new double[nf];
        double cur = level0;
        int i = 0;
        for (int k = 0; k < nf; k++) {
            while (i < nPts - 2 && along[i + 1] < k) i++;
            double segL = Math.max(1e-6, along[i + 1] - along[i]);
            double t = Math.max(0, Math.min(1, (k - along[i]) / segL));
            double qu = pu[i] + (pu[i + 1] - pu[i]) * t, qv = pv[i] + (pv[i + 1] - pv[i]) * t;
            double  tu=(pu[i+1]-pu[i])/segL, tv=(pv[i+1]-pv[i])/segL;
            // Expected width plus 1.5, the distance at which the bank samples are taken.
            double w = Math.min(4.6, 0.20 + 0.55 * Math.sqrt(flow0 + k / 45.0)) + 1.5;
            double g0 = groundAt(qu, qv, b), g = g0;
            for (int s = -1; s <= 1; s += 2) {
                double gs = groundAt(qu - tv * w * s, qv + tu * w * s, b);
                // A bank counts toward the minimum unless it is more than 8 below the centre and
                // at the coast edge.
                if (gs > g0 - 8 || b.e < 0.97) g = Math.min(g, gs);
            }
            // Water only ever drops, staying 2 under the lowest of the centre and the banks,
            // except over the first holdFor blocks. For example, cur 149 with g 150.4 becomes
            // floor(148.4) = 148.
            if (!tail[i + 1] && k >= holdFor) cur = Math.min(cur, Math.floor(g - 2));
            // Never below SEA - 0.5.
            fine[k] = Math.max(cur, SEA - 0.5);
        }
        double[] lev = new double[nPts];
        // Each point takes the level of the block nearest its arc length.
        for (int idx = 0; idx < nPts; idx++) lev[idx] = fine[Math.min(nf - 1, (int) Math.round(along[idx]))];

        if (join != null) {
            // The receiving stream's water, from 3 blocks before the join onward, is capped at
            // this stream's last level, and its per-point levels are then re-read from fine.
            Path into = rivers.get((int) join[0]);
            double end = fine[nf - 1];
            int from = (int) Math.round(into.l[(int) join[1]]);
            for (int k = Math.max(0, from - 3); k < into.fine.length; k++)
                into.fine[k] = Math.min(into.fine[k], end);
            for (int idx = 0; idx < into.level.length; idx++) into.level[idx] = fineAt(into, into.l[idx]);
        }
        // Width and depth of 1 are only defaults here; wid and dep are filled in later.
        Path p = new Path(new double[][]{pu, pv}, lev, 1, 1, 1, 1, 0.9, false, new double[0]);
        p.fine = fine;
        p.flow = flow;

        joinsAt.add(join);
        rivers.add(p);
    }


    // The stream and point index within 6 blocks of (u, v), or null.
    private double[] joins(double u, double v) {
        // Returns the first earlier stream, in trace order, that has a point within 6 blocks
        // (squared distance under 36), together with the index of its nearest such point.
        for (int k = 0; k < rivers.size(); k++) {
            Path p = rivers.get(k);
            if (!p.near(u, v, 6)) continue;
            int bi = -1;
            double bd = 36;
            for (int i = 0; i < p.u.length; i++) {
                double d = (p.u[i] - u) * (p.u[i] - u) + (p.v[i] - v) * (p.v[i] - v);
                if (d < bd) {
                    bd = d;
                    bi = i;
                }
            }
            if (bi >= 0) return new double[]{k, bi};
        }
        return null;
    }


    /**
     * Places at most two ponds on a stream, at least 55 along and 70 apart, where the ground is
     * level and near the water and the water is level upstream. Each pond caps the water
     * downstream at its own level.
     */
    private void findPonds(Path p) {
        Base b = new Base();
        int n = p.u.length;
        double lastAt = -1e9;
        int made = 0;
        for (int i = 6; i < n - 4 && made < 2; i++) {
            if (p.l[i] < 55 || p.l[i] - lastAt < 70) continue;
            baseAt(p.u[i - 4], p.v[i - 4], b, false);
            double h0 = heightAt(b, b.e);
            baseAt(p.u[i + 4], p.v[i + 4], b, false);
            double h1 = heightAt(b, b.e);
            baseAt(p.u[i], p.v[i], b, false);
            double hc = heightAt(b, b.e);
            // The ground must be level along the stream and not far above the water.
            if (b.shelfM > 0.05 || b.marshW > 0.05 || b.e > 0.9) continue;
            if (Math.abs(h0 - h1) > 2) continue;
            if (hc - p.level[i] > 3) continue;
            // The water must be level upstream and not drop much downstream.
            if (fineAt(p, p.l[i] - 12) != p.level[i]) continue;
            if (fineAt(p, p.l[i] + 12) < p.level[i] - 1) continue;
            boolean clear = true;
            for (double[] t : tarns)
                if (Math.hypot(t[0] - p.u[i], t[1] - p.v[i]) < t[14] + 14) clear = false;
            if (!clear) continue;
            // For width 1 at 100.4 along, the radius is 3.5 + 1.6 + 1.4 = 6.5.
            double rad = 3.5 + p.wid[i] * 1.6 + (p.l[i] % 3);
            // Downstream water may not rise above the pond.
            for (int k = (int) p.l[i]; k < p.fine.length; k++)
                p.fine[k] = Math.min(p.fine[k], p.level[i]);
            for (int j = i; j < n; j++) p.level[j] = Math.min(p.level[j], p.level[i]);
            // Pond record: u, v, radius, level, and a seed derived from the arc length.
            ponds.add(new double[]{p.u[i], p.v[i], rad, p.level[i], p.l[i] * 7.31});
            lastAt = p.l[i];
            made++;
        }
    }


    /**
     * Finds drops in the per-block water of at least 5 over three blocks, extends each while the
     * water keeps dropping 2 or more per block for up to six blocks, and records a fall with its
     * plunge pool. The water from the lip on is set to the pool level through the pool and capped
     * at it beyond. The scan then resumes 2 past the end of the drop or the pool, whichever is
     * later.
     */
    private void findFalls(Path p) {
        double[] f = p.fine;
        int nf = f.length;
        for (int k = 1; k + 3 < nf; k++) {
            if (f[k - 1] - f[k + 2] < 5) continue;
            int a = k - 1, e = k + 2;
            while (e + 1 < nf && e < k + 6 && f[e] - f[e + 1] >= 2) e++;
            double top = f[a], bottom = f[e];
            double[] at = pointAlong(p, a + 0.5), at2 = pointAlong(p, a + 2.5);
            double du = at2[0] - at[0], dv = at2[1] - at[1];
            double dl = Math.max(1e-6, Math.hypot(du, dv));
            du /= dl;
            dv /= dl;
            int ci = 0;
            while (ci < p.l.length - 2 && p.l[ci + 1] < a) ci++;
            double w = p.wid[ci];
            // Pool radius is the width plus 1.6 plus 15% of the drop, with that last part at most
            // 2.5; width 1.2 and a drop of 10 give 4.3.
            double pr = w + 1.6 + Math.min(2.5, (top - bottom) * 0.15);
            // The plunge pool below the lip, level at the lowest water it covers.
            double[] pool = pointAlong(p, a + 0.5 + pr * 0.7);
            for (int q = a + 1; q <= Math.min(nf - 1, (int) Math.ceil(a + 0.5 + pr * 1.8)); q++)
                bottom = Math.min(bottom, f[q]);
            // The pool is never more than three below the foot of the drop.
            bottom = Math.max(bottom, f[e] - 3);
            int poolEnd = Math.min(nf - 1, (int) Math.ceil(a + 0.5 + pr * 1.7));
            for (int q = a + 1; q < nf; q++)
                f[q] = q <= poolEnd ? bottom : Math.min(f[q], bottom);
            // Falls record: lip u and v, top and bottom water, unit direction downstream, width,
            // and pool u, v and radius.
            falls.add(new double[]{at[0], at[1], top, bottom, du, dv, w,
                    pool[0], pool[1], pr});
            k = Math.max(e, poolEnd) + 2;
        }
    }

    /**
     * Point at arc length s, interpolated linearly between samples and clamped to the end
     * segments.
     */
    static double[] pointAlong(Path p, double s) {
        int i = 0;
        while (i < p.u.length - 2 && p.l[i + 1] < s) i++;
        double segL = Math.max(1e-6, p.l[i + 1] - p.l[i]);
        double t = Math.max(0, Math.min(1, (s - p.l[i]) / segL));
        return new double[]{p.u[i] + (p.u[i + 1] - p.u[i]) * t, p.v[i] + (p.v[i + 1] - p.v[i]) * t};
    }

    public java.util.List<double[]> sinksWorld() {
        // dirAt 0 turns off the direction rotation.
        return world(sinks, 0);
    }

    public java.util.List<double[]> springsWorld() {
        // Springs hold their direction at indices 4 and 5.
        return world(springs, 4);
    }

    public java.util.List<double[]> pondsWorld() {
        return world(ponds, -1);
    }

    public java.util.List<double[]> fallsWorld() {
        java.util.List<double[]> out = new java.util.ArrayList<>();
        for (double[] f : falls) {
            // Positions are rounded to whole blocks; the direction is rotated but not rounded.
            int[] a = toWorld(f[0], f[1]), c = toWorld(f[7], f[8]);
            out.add(new double[]{a[0], a[1], f[2], f[3],
                    f[4] * cos - f[5] * sin, f[4] * sin + f[5] * cos, f[6],
                    c[0], c[1], f[9]});
        }
        return out;
    }

    // Copies of the records with the position, and a direction at dirAt if positive, in world coords.
    private java.util.List<double[]> world(java.util.List<double[]> in, int dirAt) {
        java.util.List<double[]> out = new java.util.ArrayList<>();
        for (double[] s : in) {
            // The clone keeps every other field; only the position and the direction are replaced.
            double[] w = s.clone();
            w[0] = cx + s[0] * cos - s[1] * sin;
            w[1] = cz + s[0] * sin + s[1] * cos;
            if (dirAt > 0) {
                w[dirAt] = s[dirAt] * cos - s[dirAt + 1] * sin;
                w[dirAt + 1] = s[dirAt] * sin + s[dirAt + 1] * cos;
            }
            out.add(w);
        }
        return out;
    }

    /**
     * Radius factor around 1 that varies with angle a through three sine harmonics with
     * seed-shifted phases; it always stays within 0.56 to 1.44.
     */
    static double blobShape(double seed, double a) {
        return 1 + 0.22 * Math.sin(2 * a + seed)
                + 0.14 * Math.sin(3 * a + seed * 1.7)
                + 0.08 * Math.sin(5 * a + seed * 2.3);
    }

    // A Catmull-Rom curve through the control points, sub samples per segment.
    static double[][] spline(double[] u, double[] v, int sub) {
        // Uniform Catmull-Rom, with the end control points repeated as their own neighbours. It
        // gives (n - 1) * sub + 1 samples, so 5 points with sub 16 give 65.
        int n = u.length;
        int total = (n - 1) * sub + 1;
        double[] ou = new double[total];
        double[] ov = new double[total];

        for (int i = 0; i < n - 1; i++) {
            int p = Math.max(i - 1, 0);
            int n1 = i + 1;
            int n2 = Math.min(i + 2, n - 1);

            for (int j = 0; j < sub; j++) {
                double t = j / (double) sub;
                double t2 = t * t;
                double t3 = t2 * t;

                ou[i * sub + j] = 0.5 * (2 * u[i] + (-u[p] + u[n1]) * t
                        + (2 * u[p] - 5 * u[i] + 4 * u[n1] - u[n2]) * t2
                        + (-u[p] + 3 * u[i] - 3 * u[n1] + u[n2]) * t3);
                ov[i * sub + j] = 0.5 * (2 * v[i] + (-v[p] + v[n1]) * t
                        + (2 * v[p] - 5 * v[i] + 4 * v[n1] - v[n2]) * t2
                        + (-v[p] + 3 * v[i] - 3 * v[n1] + v[n2]) * t3);
            }
        }
        // The inner loop stops short of t = 1, so the last sample is set to the final control
        // point here.
        ou[total - 1] = u[n - 1];
        ov[total - 1] = v[n - 1];
        return new double[][]{ou, ov};
    }

    // Distance to the path, fraction along it, water level there and, if out has room, width and depth.
    static void pathDist(Path p, double u, double v, double[] out) {
        // A single-point path gives the plain distance and that point's values.
        if (p.u.length < 2) {
            out[0] = Math.hypot(u - p.u[0], v - p.v[0]);
            out[1] = 0;
            out[2] = p.level[0];
            if (out.length >= 5) {
                out[3] = p.wid != null ? p.wid[0] : p.width0;
                out[4] = p.dep != null ? p.dep[0] : p.depth0;
            }
            return;
        }
        double best = Double.MAX_VALUE;
        int bi = 0;
        double bt = 0;
        // Keeps the nearest segment by squared distance, with t the clamped projection onto it.
        for (int i = 0; i < p.u.length - 1; i++) {
            double ax = p.u[i], ay = p.v[i];
            double dx = p.u[i + 1] - ax, dy = p.v[i + 1] - ay;
            double l2 = dx * dx + dy * dy;
            double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((u - ax) * dx + (v - ay) * dy) / l2));
            double qx = ax + t * dx - u, qy = ay + t * dy - v;
            double d = qx * qx + qy * qy;
            if (d < best) {
                best = d;
                bi = i;
                bt = t;
            }
        }
        out[0] = Math.sqrt(best);
        out[1] = (p.l[bi] + bt * (p.l[bi + 1] - p.l[bi])) / p.len;
        // Streams take their level from fine at the arc length, and their width and depth from the
        // per-point arrays once those are set.
        if (p.fine != null) {
            out[2] = fineAt(p, p.l[bi] + bt * (p.l[bi + 1] - p.l[bi]));
            if (out.length >= 5 && p.wid == null) {
                out[3] = p.width0;
                out[4] = p.depth0;
            } else if (out.length >= 5) {
                out[3] = p.wid[bi] + bt * (p.wid[bi + 1] - p.wid[bi]);
                out[4] = p.dep[bi] + bt * (p.dep[bi + 1] - p.dep[bi]);
            }
        } else if (p.wid != null) {
            out[2] = bt < 0.5 ? p.level[bi] : p.level[bi + 1];
            if (out.length >= 5) {
                out[3] = p.wid[bi] + bt * (p.wid[bi + 1] - p.wid[bi]);
                out[4] = p.dep[bi] + bt * (p.dep[bi + 1] - p.dep[bi]);
            }
        } else {
            // Strait and cave passages: the level is interpolated, and width and depth follow the
            // fraction along the whole path.
            out[2] = p.level[bi] + bt * (p.level[bi + 1] - p.level[bi]);
            if (out.length >= 5) {
                out[3] = p.width0 + (p.width1 - p.width0) * out[1];
                out[4] = p.depth0 + (p.depth1 - p.depth0) * out[1];
            }
        }
    }

    /**
     * Built on first call from the tarns present then, and cached.
     */
    double[] tarnWorld(int i) {
        if (tarnW == null) {
            double[][] a = new double[tarns.size()][];
            for (int k = 0; k < a.length; k++) {
                double[] t = tarns.get(k);
                double wx = cx + t[0] * cos - t[1] * sin, wz = cz + t[0] * sin + t[1] * cos;
                // The outlet direction, snapped to the nearest world axis.
                double dx = t[5] * cos - t[6] * sin, dz = t[5] * sin + t[6] * cos;
                double sx = 0, sz = 0;
                // The larger component's sign wins, and ties go to z.
                if (Math.abs(dx) > Math.abs(dz)) sx = Math.signum(dx);
                else sz = Math.signum(dz);
                a[k] = new double[]{wx, wz, sx, sz};
            }
            tarnW = a;
        }
        return tarnW[i];
    }

    /** Tarns in world coordinates. */
    public java.util.List<double[]> tarnsWorld() {
        java.util.List<double[]> out = new java.util.ArrayList<>();
        for (int k = 0; k < tarns.size(); k++) {
            double[] w = tarnWorld(k);
            double[] t = tarns.get(k);
            out.add(new double[]{w[0], w[1], t[3], t[2]});   // x z level radius
        }
        return out;
    }

    public String describeTarns() {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < tarns.size(); k++) {
            double[] w = tarnWorld(k);
            double[] t = tarns.get(k);
            // Each entry is x, level, z and radius, with " islet" appended when t[13] is a number.
            sb.append(String.format("%d,%d,%d r%.0f%s; ",
                    (int) w[0], (int) t[3], (int) w[1], t[2],
                    Double.isNaN(t[13]) ? "" : " islet"));
        }
        return sb.toString();
    }

    public int[] toWorld(double u, double v) {
        // Rotation by the seed angle plus the origin, rounded to whole blocks.
        return new int[]{(int) Math.round(cx + u * cos - v * sin), (int) Math.round(cz + u * sin + v * cos)};
    }

    public int[] archLow() {
        return toWorld(aLoU, aLoV);
    }

    public int[] archHigh() {
        return toWorld(aHiU, aHiV);
    }

    public int[] greatArch() {
        // Midpoint of the arch's two ends.
        return toWorld((aLoU + aHiU) / 2, (aLoV + aHiV) / 2);
    }

    /** The landing cove, in world coordinates. */
    public int[] landingCove() {
        return toWorld(landU, landV);
    }

    public int[] meadow() {
        return toWorld(shU, shV);
    }

    /**
     * Named spots on the island in world coordinates, or null for an unknown name.
     * Positions are fractions of the island so they follow the seed.
     */
    public int[] anchor(String name) {
        double[] p;
        switch (name) {
            // Plains spots sit at fixed fractions of marshEnd; the castle and the village lie on
            // the side opposite the arch.
            case "plains_center" -> p = pointAt(marshEnd * 0.50, 0);
            case "plains_castle" -> p = pointAt(marshEnd * 0.72, -archSide * 0.50);
            case "plains_village" -> p = pointAt(marshEnd * 0.40, -archSide * 0.12);
            case "meadow_plateau" -> p = new double[]{shU, shV};
            case "great_arch" -> p = new double[]{(aLoU + aHiU) / 2, (aLoV + aHiV) / 2};
            // On the spine at the main peak's fraction.
            case "main_peak" -> p = pointAt(peakS, 0);
            default -> {
                return null;
            }
        }
        return toWorld(p[0], p[1]);
    }

    public double localU(int x, int z) {
        double dx = x - cx, dz = z - cz;
        // Inverse of the rotation in toWorld: the projection onto the rotated u axis.
        return dx * cos + dz * sin;
    }

    // How far off the long axis.
    public double localV(int x, int z) {
        double dx = x - cx, dz = z - cz;
        // Together with localU, this gives back the local coordinates toWorld started from, up to
        // rounding.
        return -dx * sin + dz * cos;
    }
}
