package com.ralveza.ancientpeaks.world;

import com.ralveza.ancientpeaks.RuinsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The single island. A candidate spot is searched on a ring around the spawn
 * and accepted once its centre and its whole footprint sit over deep ocean
 * according to the chunk generator's continents layer; everything else is
 * open sea.
 *
 * Per column the sampler resolves the island's surface and every feature that
 * shapes it - rivers, springs, ponds, fall pools, the strait, the cave system,
 * tarns and the arch - and the density function reads that result for every y.
 */
public final class IslandSampler {
    private static final ConcurrentHashMap<Long, IslandSampler> BY_SEED =
            new ConcurrentHashMap<>();

    public static IslandSampler forSeed(long seed) {
        // One sampler per seed, built non-preview on first request and kept in the map from then
        // on.
        return ACTIVE = BY_SEED.computeIfAbsent(seed, k -> new IslandSampler(k, false));
    }

    /** The sampler most recently obtained through {@link #forSeed}. */
    public static volatile IslandSampler ACTIVE;

    /** Continentalness lookup supplied by the chunk generator. */
    public interface Continents {
        double at(int x, int z);
    }

    /** Cache of {@link #calmGround} results per 4x4 block cell: the key sits
     *  above the low two bits, which hold 1 for calm and 2 for not calm. */
    private final long[] calmCache = new long[1 << 13];

    private final long seed;

    private volatile Continents continents;

    private final boolean preview;

    public IslandSampler(long seed, boolean preview) {
        this.seed = seed;
        this.preview = preview;
    }

    public void setContinents(Continents c) {
        continents = c;
    }

    /** The preview needs no generator; otherwise the continents layer must be set. */
    public boolean ready() {
        return preview || continents != null;
    }

    /** Whether this column is quiet ground: plains, a tarn zone, or just
     *  outside a tarn's edge. Sampled at the centre of its 4x4 cell. */
    public boolean calmGround(int x, int z) {
        if (islandAt(x, z) == null) return false;
        int qx = x >> 2, qz = z >> 2;
        // The set top bit keeps a real key from ever matching an unfilled slot, whose whole word
        // is zero. The low two bits stay free for the calm flag: qz takes bits 2 to 25 and qx bits
        // 26 to 49, 24 bits each, so cells 2^24 apart alias.
        long key = 0x2000000000000000L | (long) (qx & 0xffffff) << 26 | (long) (qz & 0xffffff) << 2;
        // 13 hash bits index the 8192 slots. A colliding cell overwrites the older entry, which
        // then just recomputes on its next lookup.
        int slot = (int) ((qx * 73856093L ^ qz * 19349663L) & 0x1fffL);
        long e = calmCache[slot];
        if ((e & ~3L) == key) return (e & 3L) == 1L;
        Column c = new Column();
        // Samples the middle of the cell. For example, x = 13 gives qx = 3 and samples x = 14, and
        // x = -1 gives qx = -1 and samples x = -2.
        fill(c, (qx << 2) + 2, (qz << 2) + 2);
        Zone zn = zone(c, 64);
        boolean calm = zn == Zone.PLAINS || zn == Zone.TARN
                || c.tarn >= 0 && c.td < c.is.tarns.get(c.tarn)[2] + 10.0;
        calmCache[slot] = key | (calm ? 1 : 2);
        return calm;
    }

    public static final int SPAWN_EXCLUSION = 5_000;

    public static final int SECTOR = 20_000;

    public static final int MARGIN = 2_000;

    public static final double DEEP_OCEAN = -0.36;

    public static final double TUNNEL_END = 0.68;

    public static final int RING_MIN = 9_000;

    public static final int RING_MAX = 10_000;

    private int[] ring() {
        // The preview and any failure reading the config both fall back to the 9000 to 10000 band.
        if (preview) return new int[] { RING_MIN, RING_MAX };
        try {
            return RuinsConfig.islandRing();
        } catch (Throwable t) {
            return new int[] { RING_MIN, RING_MAX };
        }
    }

    private volatile Optional<Island> theIsland;

    /** The mass at this column, or null for any other water. */
    public Island islandAt(int x, int z) {
        Island is = island();
        if (is == null) return null;
        double dx = x - is.cx, dz = z - is.cz;
        return dx * dx + dz * dz < is.boundR * is.boundR ? is : null;
    }

    /** There is only one island, so every sector answers with it. */
    public Island islandInSector(int sx, int sz) {
        return island();
    }

    /** The world's island, searched for once and cached; null until ready or if none was found. */
    public Island island() {
        if (!ready()) return null;
        Optional<Island> o = theIsland;
        // A null field means not yet searched, while an empty Optional means searched and nothing
        // found. Several threads may run find() at once, but only the first stored result is kept,
        // so every caller sees the same island.
        if (o == null) {
            Optional<Island> mine = Optional.ofNullable(find());
            synchronized (this) {
                if (theIsland == null) theIsland = mine;
                o = theIsland;
            }
        }
        return o.orElse(null);
    }

    /** The place. Up to five rings are tried, each at a random radius inside
     * the configured band, with 96 candidates stepped by the golden angle. The
     * first candidate whose centre and whole footprint sit over deep ocean is
     * taken; failing that, the candidate with the lowest continentalness. */
    private Island find() {
        // Seeded from the world seed, so the same seed searches the same radii and bearings.
        Random r = new Random(seed ^ 0x6c6f67726573L);
        double a0 = r.nextDouble() * Math.PI * 2;
        Island fallback = null; double fallbackC = Double.MAX_VALUE;
        for (int ri = 0; ri < 5; ri++) {
            int[] ring = ring();
            // The band must be wider than 600 blocks, or nextInt gets a non-positive bound and
            // throws. The 9000 to 10000 default gives 9300 + [0, 400), so 9300 to 9699.
            double rad = ring[0] + 300 + r.nextInt(ring[1] - ring[0] - 600);
            for (int i = 0; i < 96; i++) {
                // 0.618034 of a turn, about 222.5 degrees, spreads the 96 candidates evenly round
                // the ring. The ri * 0.37 offset rotates each ring so the rings do not repeat the
                // same bearings.
                double a = a0 + i * 0.618034 * Math.PI * 2 + ri * 0.37;
                int x = (int) Math.round(Math.cos(a) * rad);
                int z = (int) Math.round(Math.sin(a) * rad);
                long islandSeed = seed * 31 + ri * 1009L + i;
                Island is = new Island(x, z, islandSeed);
                // The preview has no generator to ask: the first candidate will do.
                if (preview) return is.complete();
                // Remember the lowest-continentalness candidate as the fallback.
                double c = continents.at(x, z);
                if (c < fallbackC) { fallbackC = c; fallback = is; }
                // Centre first, then the whole footprint.
                if (ocean(x, z, 0.04)) {
                    if (footprintIsOcean(is)) {
                        if (DEBUG) System.out.println("[ancientpeaks] island at " + x + "," + z + " (" + (int) rad + " from spawn)");
                        return is.complete();
                    }
                    if (DEBUG) System.out.println("[ancientpeaks]   reject footprint at " + x + "," + z + " why=" + lastWhy);
                }
            }
        }
        if (DEBUG && fallback != null) System.out.println("[ancientpeaks] no clean ocean on the ring; island at " + fallback.cx + "," + fallback.cz);
        return fallback == null ? null : fallback.complete();
    }

    /** Logs the island search when the {@code ancientpeaks.debug} system property is set. */
    public static boolean DEBUG = Boolean.getBoolean("ancientpeaks.debug");

    private String lastWhy = "";

    private boolean ocean(int x, int z, double slack) {
        double c = continents.at(x, z);
        // slack loosens the threshold as samples move outward. At the centre (0.04) a sample must
        // be below -0.32, on the footprint (0.15) below -0.21, and on the bound ring (0.23) below
        // -0.13.
        boolean ok = c < DEEP_OCEAN + slack && c > -1.04;
        // This holds only the last failing value, for the debug log.
        if (!ok) lastWhy = String.format("%.2f", c);
        return ok;
    }

    /** Ocean at sample points down and across the finger, and on a ring just
     *  inside the island's bound radius. */
    private boolean footprintIsOcean(Island is) {
        // This makes 21 stations along the finger at five lateral offsets, 105 samples in all. The
        // first one over land rejects the candidate.
        for (int i = 0; i <= 20; i++) {
            double s = i / 20.0;
            for (double side : new double[] { -1.9, -1.2, 0, 1.2, 1.9 }) {
                double[] p = is.pointAt(s, side);
                int[] w = is.toWorld(p[0], p[1]);
                if (!ocean(w[0], w[1], 0.15)) return false;
            }
        }
        // 40 samples, one every 9 degrees, 34 blocks inside boundR.
        double ring = is.boundR - 34;
        for (int i = 0; i < 40; i++) {
            double a = i * Math.PI * 2 / 40;
            if (!ocean((int) (is.cx + Math.cos(a) * ring), (int) (is.cz + Math.sin(a) * ring), 0.23)) return false;
        }
        return true;
    }

    static double smooth(double a, double b, double x) { return Island.smooth(a, b, x); }

    private static double clamp1(double v) { return v < -1 ? -1 : (v > 1 ? 1 : v); }

    /** One column's resolved geometry. Fill it once per (x,z) with {@link #fill}
     * and interrogate it from the vertical density scan. {@code m} is 1 on
     * island, 0 on water, and strictly between on the shelf. */
    public static final class Column {
        public int x = Integer.MIN_VALUE, z = Integer.MIN_VALUE;
        public Island is;
        public double m;       // land mask
        public double u, v;    // local frame
        public double h;       // surface height
        public double hHi;     // higher of the surface here and slightly inland
        public double coast;   // coastal blend, rising past the shoreline
        public double stackH;  // sea-stack crown, -1e9 if none
        public double jitterAmp, widN;
        final Island.Base b = new Island.Base();
        // rivers
        final double[] rd = new double[Island.MAX_STREAMS], rs = new double[Island.MAX_STREAMS], rl = new double[Island.MAX_STREAMS];
        final double[] rw = new double[Island.MAX_STREAMS], rdp = new double[Island.MAX_STREAMS];
        // spring, user-placed pond, and fall pool
        int spring = -1, pond = -1, pool = -1;
        double sq = 9, pq = 9, plq = 9, sAng, sd, ss;
        // nearest tarn
        int tarn = -1;
        double td = 1e9, islet, tnd = 1e9;
        double hL;
        // carved features: the strait, and the cave
        double cvd = 1e9, cvs, cvf;
        double chq = 9;
        double p1d = 1e9, p1f, p2d = 1e9, p2f;
        double hxd = 1e9, hxa;
    }

    /** Fill a column. Everything per-column (river distances, springs, the strait,
     * the cave) is resolved here once; the density function reads the result for
     * every y. */
    public void fill(Column c, int x, int z) { fillIsland(c, islandAt(x, z), x, z); }

    /** The fill for a caller that already holds its island. */
    void fillIsland(Column c, Island is, int x, int z) {
        c.x = x; c.z = z; c.is = is;
        // With no island, or with m <= 0 just below, only x, z, is and m are refreshed. Every
        // other field keeps the previous fill's values, so readers must check is and m first.
        if (is == null) { c.m = 0; return; }
        double u = is.localU(x, z), v = is.localV(x, z);
        c.u = u; c.v = v;
        Island.Base b = c.b;
        is.baseAt(u, v, b, true);
        c.m = 1 - smooth(1.06, 1 + 200.0 / b.wBlocks, b.e);
        if (c.m <= 0) return;
        c.coast = smooth(1, 1 + b.coastK, b.e);
        // sea stacks
        c.stackH = -1e9;
        for (double[] s : is.stacks) {
            double d = Math.hypot(u - s[0], v - s[1]);
            double rad = s[2] * (1 + 0.25 * is.n[11].get(u / 9, v / 9));
            if (d < rad) c.stackH = Math.max(c.stackH,
                    s[3] - Math.pow(d / rad, 6) * 20);
        }
        c.h = Math.max(is.heightAt(b, b.e), c.stackH);
        // This samples 33.02 / wBlocks inland. The lean density applies is at most 0.13 * 109 =
        // 14.17 over wBlocks (y capped at 175), so it never reaches that far, and density relies
        // on this to treat everything above hHi + 6 as air.
        c.hHi = Math.max(is.heightAt(b, b.e - 33.02 / b.wBlocks), c.h);
        c.hL = Math.max(is.surfaceLean(b), c.stackH);
        c.jitterAmp = 2.6 * b.hw * (1 - b.shelfM) + 1.8 * c.coast;
        c.widN = 2 * is.n[12].get(u / 80, v / 80);
        // rivers
        double[] o = new double[5];
        for (int i = 0; i < is.rivers.size() && i < Island.MAX_STREAMS; i++) {
            Island.Path p = is.rivers.get(i);
            // A river beyond reach gets a 1e9 distance, which the rd > 90 and width tests
            // downstream treat as absent. Width and depth of 1 keep later divisions harmless.
            if (!p.near(u, v, 100)) { c.rd[i] = 1e9; c.rs[i] = 0; c.rl[i] = 0; c.rw[i] = 1; c.rdp[i] = 1; continue; }
            Island.pathDist(p, u, v, o);
            c.rd[i] = o[0]; c.rs[i] = o[1]; c.rl[i] = o[2];
            // Streams with a per-station width get half the width noise, scaled down while narrow.
            // For example, a width of 1.5 takes 0.25 of widN.
            c.rw[i] = o[3] + (p.wid != null ? c.widN * Math.min(1.0, o[3] / 3.0) * 0.5 : c.widN);
            c.rdp[i] = o[4];
        }
        // Surface jitter fades out near the banks of fine-detail streams.
        double bankDist = 1e9;
        for (int i = 0; i < is.rivers.size() && i < Island.MAX_STREAMS; i++)
            if (is.rivers.get(i).fine != null) bankDist = Math.min(bankDist, c.rd[i] - c.rw[i]);
        c.jitterAmp *= smooth(1.5, 9, bankDist);
        // springs: nearest by blob-shaped normalised distance
        int best = -1; double bq = 9, ang = 0;
        for (int i = 0; i < is.springs.size(); i++) {
            double[] sp = is.springs.get(i);
            double du = u - sp[0], dv = v - sp[1];
            // Beyond 14 blocks on either axis a column never belongs to this spring, whatever its
            // radius.
            if (Math.abs(du) > 14 || Math.abs(dv) > 14) continue;
            double a = Math.atan2(dv, du);
            // q is the distance over the blob's radius in that direction: q < 1 is inside, and
            // density shapes a rim out to 1.9. For example, a radius of 4 at distance 6 gives q =
            // 1.5.
            double q = Math.hypot(du, dv) / (sp[2] * Island.blobShape(sp[6], a));
            if (q < bq) { bq = q; best = i; ang = a; }
        }
        c.spring = best; c.sq = bq; c.sAng = ang;
        // user-placed ponds
        int bestPond = -1; double pq = 9;
        for (int i = 0; i < is.ponds.size(); i++) {
            double[] pd = is.ponds.get(i);
            double du = u - pd[0], dv = v - pd[1];
            if (Math.abs(du) > 30 || Math.abs(dv) > 30) continue;
            double q = Math.hypot(du, dv)
                    / (pd[2] * Island.blobShape(pd[4], Math.atan2(dv, du)));
            if (q < pq) { pq = q; bestPond = i; }
        }
        c.pond = bestPond; c.pq = pq;
        // fall pools
        int bestPool = -1; double plq = 9;
        for (int i = 0; i < is.falls.size(); i++) {
            double[] f = is.falls.get(i);
            double du = u - f[7], dv = v - f[8];
            if (Math.abs(du) > 12 || Math.abs(dv) > 12) continue;
            double q = Math.hypot(du, dv)
                    / (f[9] * (1 + 0.15 * Math.sin(3 * Math.atan2(dv, du) + f[0])));
            if (q < plq) { plq = q; bestPool = i; }
        }
        c.pool = bestPool; c.plq = plq;
        // the strait
        Island.pathDist(is.strait, u, v, o);
        c.sd = o[0]; c.ss = o[1];
        // the cave: tunnel, chamber, upper passages and helix
        c.cvd = 1e9;
        c.chq = 9;
        if (is.hasCave) {
            if (is.caveTunnel.near(u, v, 8)) {
                Island.pathDist(is.caveTunnel, u, v, o);
                c.cvd = o[0]; c.cvs = o[1]; c.cvf = o[2];
            }
            double du2 = u - is.caveCU, dv2 = v - is.caveCV;
            // The offset is projected onto the chamber's two axes and scaled by its semi-axes, so
            // chq = 1 is the ellipse edge. Outside the 1.6 box chq stays at 9.
            double a = (du2 * is.caveNU + dv2 * is.caveNV) / is.caveA;
            double bt = (du2 * is.caveTU + dv2 * is.caveTV) / is.caveB;
            if (Math.abs(a) < 1.6 && Math.abs(bt) < 1.6) {
                double r = Math.hypot(a, bt);
                c.chq = r * (1 + 0.13 * is.n[10].get(u / 7, v / 7));
            }
            // upper passages and helix
            c.p1d = 1e9; c.p2d = 1e9; c.hxd = 1e9;
            if (is.caveUp1 != null) {
                if (is.caveUp1.near(u, v, 8)) {
                    Island.pathDist(is.caveUp1, u, v, o);
                    c.p1d = o[0]; c.p1f = o[2];
                }
                if (is.caveUp2.near(u, v, 8)) {
                    Island.pathDist(is.caveUp2, u, v, o);
                    c.p2d = o[0]; c.p2f = o[2];
                }
                double hu = u - is.helixU, hv = v - is.helixV;
                if (Math.abs(hu) < is.helixR + 6 && Math.abs(hv) < is.helixR + 6) {
                    c.hxd = Math.abs(Math.hypot(hu, hv) - is.helixR);
                    c.hxa = Math.atan2(hv, hu);
                }
            }
        }
        // tarns: the nearest by signed distance, within 40
        c.tarn = -1; c.td = 1e9; c.islet = 1e9; c.tnd = 1e9;
        for (int i = 0; i < is.tarns.size(); i++) {
            double sd = is.tarnSd(i, u, v);
            if (sd > 40) continue;
            double[] t = is.tarns.get(i);
            // td is the radius plus the signed distance, so td < t[2] means inside. For example,
            // radius 12 and sd -3 give td 9.
            if (t[2] + sd < c.td) {
                c.td = t[2] + sd; c.tarn = i;
                // Lateral distance to the notch axis, over a short stretch along it.
                double along = (u - t[15]) * t[5] + (v - t[16]) * t[6];
                // Only the stretch from 2 before to 9 past the notch point counts. Elsewhere tnd
                // stays at 1e9 and no notch is cut.
                c.tnd = (along < -2 || along > 9) ? 1e9
                        : Math.abs(-(u - t[15]) * t[6] + (v - t[16]) * t[5]);
            }
        }
    }

    /** One upper cave passage: a rounded tube above floor {@code fl}. */
    private static boolean passage(double d, double fl, int x, int y, int z, Island is) {
    double ceil = fl + 4.8 + 1.2 * is.n[11].get(x / 6.0 + y / 5.0, z / 6.0);
    if (y <= fl || y >= ceil) return false;
    // vt runs from -1 at the floor to 1 at the ceiling. The sqrt(1 - vt^4) factor keeps the sides
    // nearly straight and rounds only the ends: at vt = 0.5 it is 0.968.
    double vt = (y - fl) / (ceil - fl) * 2 - 1;
    double wr = (2.6 + 0.9 * is.n[12].get(x / 5.0, z / 5.0 + y / 7.0))
            * Math.sqrt(Math.max(0, 1 - vt * vt * vt * vt));
    return d < wr;
}

    /** Channel carve for station frac along the path: width and depth
     * interpolate linearly between the path's two ends. */
    private double channelCarve(Island.Path p, double d, double frac, double level,
                                double y, double terrain, double widN) {
    return channelCarveW(p, d, level, y, terrain, p.width0 + (p.width1 - p.width0) * frac + widN,
        p.depth0 + (p.depth1 - p.depth0) * frac);
}

    private double channelCarveW(Island.Path p, double d, double level, double y, double terrain,
                                 double wc, double depth) {
    wc = Math.max(wc, 0.45);
    // Parabolic bed inside the channel, a fixed bank slope outside it.
    double bed = d < wc ? level - depth * (1 - (d / wc) * (d / wc)) : level + (d - wc) * p.bankSlope;
        double carve = y - bed;
        if (p.gorge) {
        // Gorge walls widen with height above the water up to 26 blocks,
        // narrow slowly beyond that, and open out near the surface.
        double hh = y - level;
        // bankSlope must not be zero. For example, hh = 10 with bankSlope 2 allows wc + 8 before
        // the surface flare.
        double allowed = wc + Math.min(hh, 26.0) / p.bankSlope + 3.0 - 0.07 * Math.max(0.0, hh - 26.0)
                + 0.7 * Math.max(0.0, y - (terrain - 9.0));
        allowed = Math.max(allowed, wc * 0.7);
        carve = Math.min(carve, allowed - d);
    }
    return carve;
}

    /** Density clamped to [-1, 1]: positive = rock, negative = air, so
     * interpolation behaves. */
    public double density(Column c, int x, int y, int z) {
    Island is = c.is;
    Island.Base b = c.b;
    double j = 0;
    if (c.jitterAmp > 0 && y > c.h - 50)
        j = is.n[13].get(x / 14.0 + y / 10.0, z / 14.0) + is.n[12].get(x / 14.0, z / 14.0 - y / 10.0);
    double dens;
    if (y < c.h - 6) dens = 1;
    else if (y > c.hHi + 6) dens = -1;
    else {
        double lean = Island.LEAN * Math.max(0, Math.min(y, 175) - 66) * (0.35 + 0.65 * Math.max(b.hw, c.coast)) / b.wBlocks;
        double h = Math.max(is.heightAt(b, b.e - lean), c.stackH);
        // Dividing by 3 spreads the rock-to-air change over about 6 blocks, so interpolation sees
        // a slope rather than a step.
        dens = clamp1((h + j * c.jitterAmp - y) / 3.0);
    }
    {
        // Some carves only apply where there is ground to carve.
        boolean anyGround = dens > -1;
        // springs
        if (c.spring >= 0 && c.sq < 1.9 && y < is.springs.get(c.spring)[3] + 12) {
            double[] sp = is.springs.get(c.spring);
            double L = sp[3];
            // how far this column faces along the spring's outlet direction
            double out = Math.cos(c.sAng) * sp[4] + Math.sin(c.sAng) * sp[5];
            // Inside the spring the density is replaced outright, not min'd, so the bed is filled
            // as well as carved.
            if (c.sq < 1.0) {
                double top = springBed(c, x, z, sp);
                dens = clamp1(top + 0.5 - y);
            } else {
                // Past the edge the rim surface rises 5 per unit of q above L + 1.5, so q = 1.5
                // lets ground stand up to L + 4.
                dens = Math.min(dens, clamp1((L + 1.5 + (c.sq - 1.0) * 5 - y) / 2));
                // Away from the outlet a lip reaches L + 1. Facing the outlet the ground is cut to
                // L + 0.5 so the water has a way out.
                if (out < 0.85 && c.sq < 1.45) dens = Math.max(dens, clamp1(L + 1 - y));
                else if (out >= 0.85) dens = Math.min(dens, clamp1(L + 0.5 - y));
            }
        }
        // user ponds
        if (c.pond >= 0 && c.pq < 2.3 && y < is.ponds.get(c.pond)[3] + 12) {
            double[] pd = is.ponds.get(c.pond);
            double L = pd[3];
            if (c.pq < 1.0) {
                // The centre depth is min(3.2, 0.9 + 0.35 * radius), so a radius-4 pond bottoms
                // 2.3 below L - 0.6, plus noise.
                double bottom = L - 0.6
                        - Math.min(3.2, 0.9 + pd[2] * 0.35) * (1 - c.pq * c.pq)
                        + 0.6 * is.n[9].get(x / 5.0, z / 5.0);
                dens = clamp1(bottom + 0.5 - y);
            } else {
                dens = Math.min(dens, clamp1((L + 1.5 + (c.pq - 1.0) * 4 - y) / 2));
                if (c.pq < 1.35) dens = Math.max(dens, clamp1(L + 1 - y));
            }
        }
        // the fall pool basin, with a solid rind under its bed
        if (anyGround && c.pool >= 0 && c.plq < 1) {
            double[] f = is.falls.get(c.pool);
            // The depth grows by 0.15 per block of f[2] - f[3], capped at 2.5. A difference of 6
            // gives 1.9 below f[3] - 1 at the centre.
            double bottom = f[3] - 1 - Math.min(2.5, 1.0 + (f[2] - f[3]) * 0.15) * (1 - c.plq * c.plq);
            double past = (c.u - f[0]) * f[4] + (c.v - f[1]) * f[5];
            // Upstream of the fall the basin is cut only below f[3] + 0.5, leaving the wall behind
            // the fall standing. The rind under the bed is 4 blocks at density 0.6.
            if (y > bottom && (past > 0.6 || y < f[3] + 0.5)) dens = Math.min(dens, clamp1((bottom - y) / 1.5));
            else if (y <= bottom && y > bottom - 4) dens = Math.max(dens, 0.6);
        }
        // river channels
        double tarnSd = c.tarn >= 0 ? c.td - is.tarns.get(c.tarn)[2] : 99;
        int outflow = c.tarn >= 0 ? (int) is.tarns.get(c.tarn)[17] : -1;
        for (int i = 0; anyGround && i < is.rivers.size() && i < Island.MAX_STREAMS; i++) {
            // This also skips the 1e9 placeholder given to rivers out of reach.
            if (c.rd[i] > 90) continue;
            // near a tarn only its outflow carves, and only outside the basin
            if (tarnSd < 7 && (i != outflow || tarnSd < 0)) continue;
            Island.Path p = is.rivers.get(i);
            double carve = channelCarveW(p, c.rd[i], c.rl[i], y, c.h, c.rw[i], c.rdp[i]);
            if (carve > 0 && p.gorge) {
                // the arch: a deck across a deep gorge, the channel open under it
                for (double bf : p.bridges) {
                    if (Math.abs(c.rs[i] - bf) * p.len < 7 + 3 * is.n[11].get(x / 20.0, z / 20.0)) {
                        // The deck sits 22 below the surface and is 5 thick on the centreline,
                        // growing to 17 at 16 blocks out. It is only built when it clears the
                        // water by more than 20.
                        double top = c.h - 22, thick = 5 + 12 * Math.min(1, c.rd[i] / 16.0);
                        double arch = Math.min(top - y, y - (top - thick));
                        if (arch > 0 && top - c.rl[i] > 20) carve = Math.min(carve, -arch);
                    }
                }
            }
            if (carve > 0) dens = Math.min(dens, clamp1(-carve / 2.0));
        }
        // the fall pool's rim: lowered only on the exit side where a stream leaves
        if (c.pool >= 0 && c.plq >= 1 && c.plq < 1.45) {
            double[] f = is.falls.get(c.pool);
            double past = (c.u - f[0]) * f[4] + (c.v - f[1]) * f[5];
            boolean exit = false;
            for (int i = 0; i < is.rivers.size() && i < Island.MAX_STREAMS; i++)
                if (is.rivers.get(i).fine != null && c.rd[i] < c.rw[i] + 0.8
                        && c.rl[i] <= f[3] && past > 0.6) exit = true;
            // The rim falls from f[3] + 1.5 at plq 1 to f[3] + 0.15 at plq 1.45.
            double rim = exit ? f[3] - 0.5 : f[3] + 1.5 - (c.plq - 1) * 3;
            dens = Math.max(dens, clamp1((rim - y) / 1.5));
            if (exit && y >= f[3]) dens = Math.min(dens, -0.8);   // the mouth
        }
        // strait, with bridges like the gorge
        if (anyGround && c.sd < 70) {
            Island.Path p = is.strait;
            double carve;
            if (c.ss < TUNNEL_END) {
                // the tunnel section: an air tube with a rounded ceiling
                double wt = 13 + c.widN
                        + 2.5 * is.n[11].get(x / 18.0 + y / 14.0, z / 18.0);
                double q = c.sd / wt;
                // The ceiling is 86 on the axis and 62 at the wall, capped at max(h - 10, 64). The
                // bed is 38 on the axis and 50 at the wall. At q = 0.5 this gives a ceiling of
                // about 82.8 and a bed of 41.
                double ceiling = Math.min(62 + 24 * Math.sqrt(Math.max(0, 1 - q * q)),
                        Math.max(c.h - 10, 64));
                double bed = 38 + 12 * q * q;
                // Air only where all three are positive: above the bed, below the ceiling and
                // inside the width.
                carve = Math.min(Math.min(y - bed, ceiling - y), wt - c.sd);
            } else {
                // the open section past the tunnel
                carve = channelCarve(p, c.sd, c.ss, 40, y, c.h, c.widN);
                for (double bf : p.bridges)
                    if (Math.abs(c.ss - bf) * p.len < 8 + 3 * is.n[11].get(x / 20.0, z / 20.0)) {
                        double top = c.h - 14, thick = 7 + 10 * Math.min(1, c.sd / 14.0);
                        double arch = Math.min(top - y, y - (top - thick));
                        if (arch > 0) carve = Math.min(carve, -arch);
                    }
            }
            if (carve > 0) dens = Math.min(dens, clamp1(-carve / 2.0));
        }
        // the cave tunnel, its ceiling kept below sea level near its start
        if (c.cvd < 6.0 && y > 50 && y < 72) {
            double fl = c.cvf;
            double fw = 2.4 + 0.9 * is.n[12].get(x / 5.0, z / 5.0 + y / 7.0);
            double ceil = fl + 4.6 + 1.3 * is.n[11].get(x / 6.0 + y / 5.0, z / 6.0);
            if (c.cvs < 0.07) ceil = Math.min(ceil, 63.6);
            if (y > fl && y < ceil) {
                double vt = (y - fl) / (ceil - fl) * 2 - 1;
                double wr = fw * Math.sqrt(Math.max(0, 1 - vt * vt * vt * vt));
                if (c.cvd < wr) dens = Math.min(dens, -0.8);
            }
        }
        // cave chamber: an elliptical lens
        if (c.chq < 1.05 && y > 44 && y < 92) {
            double q = Math.min(1.0, c.chq);
            double floor = 50 + 16 * q * q + 1.4 * is.n[9].get(x / 6.0, z / 6.0);
            // The floor rises from 50 to 66 and the ceiling falls from 86 to 64 between the middle
            // and q = 1. At the edge the floor is above the ceiling, so the lens closes by itself.
            double ceil = 64 + 22 * Math.sqrt(Math.max(0, 1 - q * q))
                    + 2.2 * is.n[13].get(x / 8.0 + y / 9.0, z / 8.0);
            if (c.chq < 1.0 && y > floor && y < ceil) dens = Math.min(dens, -0.8);
        }
        // upper passages
        if (c.p1d < 6.0 && passage(c.p1d, c.p1f, x, y, z, is)) dens = Math.min(dens, -0.8);
        if (c.p2d < 6.0 && passage(c.p2d, c.p2f, x, y, z, is)) dens = Math.min(dens, -0.8);
        if (c.hxd < 4.5) {
            // a spiral ramp around the helix axis: check the turns just below and above
            double phase = (((c.hxa - is.helixA0) % (Math.PI * 2)) + Math.PI * 2)
                    % (Math.PI * 2) / (Math.PI * 2);
            double k = Math.floor((y - is.helixY0) / is.helixRise - phase);
            // Each turn's floor is 5 blocks deep and the turns are helixRise apart, so the turns
            // one below and one above can also reach this y.
            for (double kk = k - 1; kk <= k + 1; kk++) {
                double t = kk + phase;
                if (t < -0.05 || t > is.helixTurns + 0.05) continue;
                double fl = is.helixY0 + is.helixRise * t;
                if (y <= fl || y >= fl + 5) continue;
                double wr = 3.1 + 0.6 * is.n[12].get(x / 5.0, z / 5.0);
                if (c.hxd < wr) dens = Math.min(dens, -0.8);
            }
        }
        // tarns: basins
        if (c.tarn >= 0) {
            double[] t = is.tarns.get(c.tarn);
            double L = t[3];
            double sd = c.td - t[2];
            // the notch in the rim
            boolean notch = c.tnd < 1.3 && sd > -1.5 && sd < 8;
            if (sd < 0) {
                // basin floor, deepening toward the middle, with solid rock under it
                double in = -sd;
                // The depth is min(6, 0.6 + 0.8 * in) below L - 1, so 5 blocks in it reaches 4.6.
                // The bottom is never above the surface less 1.
                double bottom = Math.min(L - 1 - Math.min(6, 0.6 + in * 0.8)
                        + 0.7 * is.n[9].get(x / 9.0, z / 9.0), c.h - 1);
                if (y > bottom) dens = Math.min(dens, clamp1(-(y - bottom) / 2.0));
                else if (y > bottom - 6) dens = Math.max(dens, 0.6);
            } else if (sd < 7) {
                // the rim, left open where the outflow channel leaves
                boolean outCut = outflow >= 0 && c.rd[outflow] < c.rw[outflow] + 1.5
                        && y >= L - 1;
                // In the notch, rock stays below L - 1 and air is cut from there up, so the tarn
                // spills through.
                if (notch) dens = y < L - 1 ? Math.max(dens, 0.6) : Math.min(dens, -0.8);
                else if (!outCut) dens = Math.max(dens, clamp1((Island.tarnRim(L, sd) - y) / 1.5));
            }
        }
        // the arch between the low and high anchors, thickest at its ends
        double au = is.aHiU - is.aLoU, av = is.aHiV - is.aLoV;
        double al2 = au * au + av * av, al = Math.sqrt(al2);
        double pu = c.u - is.aLoU, pv = c.v - is.aLoV;
        double t = (pu * au + pv * av) / al2;
        if (t > -0.12 && t < 1.12) {
            double w = Math.abs(pu * av - pv * au) / al;
            if (w < 26.0) {
                double tc = Math.max(0, Math.min(1, t));
                double sn = Math.sin(Math.PI * tc);
                double yc = is.aLoH + (is.aHiH - is.aLoH) * tc + is.aRise * sn;
                // At the ends (sn = 0) the arch is 14 thick vertically and 14 wide. At mid-span
                // (sn = 1) it is 6 thick and 8 wide, each with noise of up to 2.5 either way.
                double thV = 6 + 8 * (1 - sn) + 2.5 * is.n[11].get(x / 12.0 + y / 10.0, z / 12.0);
                double thW = 8 + 6 * (1 - sn) + 2.5 * is.n[11].get(x / 12.0 + y / 10.0, z / 12.0);
                boolean solid = Math.abs(y - yc) < thV && w < thW;
                // Near the low anchor this fills down to y 20 as a footing.
                if (tc < 0.12 && t > -0.12 && y < yc && y > 20 && w < thW * 1.25) solid = true;
                if (solid) dens = Math.max(dens, 0.8);
            }
        }
    }

    return dens;
}
    double springBed(Column c, int x, int z, double[] sp) {
    double L = sp[3];
    // Two-scale blotches decide where the spring's edge is wet.
    double blot = c.is.n[11].get(x / 2.2 + sp[6], z / 2.2)
            + 0.5 * c.is.n[13].get(x / 1.3, z / 1.3 - sp[6]);
    // The core (sq < 0.35) is always wet. Further out, the blotch threshold rises toward the edge,
    // so the wet area breaks up there.
    boolean wet = c.sq < 0.35 || blot > -0.1 - 0.35 * (1 - c.sq);
    if (!wet) return L;   // dry: the bed stands at the water level
    return c.sq < 0.55 ? L - 2 : L - 1;
}

    /** Stream distance/width/level for world-surface placement (banks, paths);
     * {@code i} is the stream index, 0..streamCount. */
    public double streamDist(Column c, int i) { return c.rd[i]; }
    public double streamWidth(Column c, int i) { return Math.max(c.rw[i], 0.45); }
    public double streamLevel(Column c, int i) { return c.rl[i]; }
    /** Flow of stream i at this column's station along it, or 0 if it has none. */
    public double streamFlow(Column c, int i) {
        Island.Path p = c.is.rivers.get(i);
        if (p.flow == null) return 0;
        // Maps the 0..1 station onto the flow table. With 11 entries, rs 0.34 gives 3.4, which
        // rounds to index 3.
        int k = (int) Math.round(c.rs[i] * (p.flow.length - 1));
        return p.flow[Math.max(0, Math.min(p.flow.length - 1, k))];
    }
    public boolean isStream(Column c, int i) {
        return !c.is.rivers.get(i).gorge && c.is.rivers.get(i).wid != null;
    }
    /** Streams with a computed channel (at most 12). */
    public int streamCount(Column c) {
        // Capped at 12 to match the per-column arrays. Rivers past the twelfth are never resolved.
        return c.is == null ? 0 : Math.min(c.is.rivers.size(), Island.MAX_STREAMS);
    }
    /** Which spring this column belongs to, or -1. */
    public int springOf(Column c) { return c.spring; }
    public double springQ(Column c) { return c.sq; }
    /** The user pond this column belongs to, or -1. */
    public int pondOf(Column c) { return c.pond; }
    public double pondQ(Column c) { return c.pq; }
    /** The fall pool this column belongs to, or -1. */
    public int poolOf(Column c) { return c.pool; }
    public double poolQ(Column c) { return c.plq; }
    /** Whether this block is water: open air below sea level, or inside a
     * stream, spring, pond, fall pool or tarn below its level. */
    public boolean isWater(Column c, int x, int y, int z) {
        if (c.is == null || c.m <= 0.5) return false;
        Island is = c.is;
        // at or below sea level any air is water
        if (y <= 62) return density(c, x, y, z) < 0;
        for (int i = 0; i < is.rivers.size() && i < Island.MAX_STREAMS; i++) {
            Island.Path p = is.rivers.get(i);
            // gorge rivers hold no water above sea level
            if (p.gorge || c.rd[i] > c.rw[i] + 1 || c.hL < c.rl[i] - 2
                    || c.rd[i] >= Math.max(c.rw[i], 0.45) + 0.5) continue;
            // the water stops at the lower of the stream level and the surface
            if (y <= Math.min(Math.floor(c.rl[i]), Math.floor(c.hL))
                    && y >= Math.floor(c.rl[i]) - Math.ceil(c.rdp[i]) - 3
                    && density(c, x, y, z) < 0) return true;
        }
        if (c.spring >= 0 && c.sq < 1) {
            double[] sp = is.springs.get(c.spring);
            if (y <= sp[3] && y > springBed(c, x, z, sp)
                    && density(c, x, y, z) < 0) return true;
        }
        if (c.pond >= 0 && c.pq < 1
                && y <= is.ponds.get(c.pond)[3] && density(c, x, y, z) < 0) return true;
        if (c.pool >= 0 && c.plq < 1
                && y <= is.falls.get(c.pool)[3] && density(c, x, y, z) < 0) return true;
        if (c.tarn >= 0) {
            double[] t = is.tarns.get(c.tarn);
            // inside the tarn, down to nine below its level
            if (c.td < t[2] - 0.3 && y <= Math.floor(t[3]) && y >= t[3] - 9
                    && density(c, x, y, z) < 0) return true;
        }
        return false;
    }
    /** The tarn this column belongs to, or -1. */
    public int tarnOf(Column c) { return c.is == null ? -1 : c.tarn; }
    public double tarnDist(Column c) { return c.td; }
    public double tarnRadius(Column c) { return c.tarn < 0 ? 0 : c.is.tarns.get(c.tarn)[2]; }
    public int tarnLevel(Column c) { return c.tarn < 0 ? 0 : (int) Math.floor(c.is.tarns.get(c.tarn)[3]); }
    public boolean inTarnCore(Column c) {
        return c.is != null && c.tarn >= 0 && c.td < c.is.tarns.get(c.tarn)[2] * 0.75;
    }

    /** Top of the water in this column: sea level, or any higher feature water. */
    public int waterTop(Column c) {
        double top = 62;
        if (c.is == null || c.m <= 0) return (int) top;
        if (c.tarn >= 0 && c.td < c.is.tarns.get(c.tarn)[2])
            top = Math.max(top, c.is.tarns.get(c.tarn)[3]);
        for (int i = 0; i < c.is.rivers.size() && i < Island.MAX_STREAMS; i++)
            if (!c.is.rivers.get(i).gorge && c.rd[i] < c.rw[i] + 1.5) top = Math.max(top, c.rl[i]);
        if (c.spring >= 0 && c.sq < 1) top = Math.max(top, c.is.springs.get(c.spring)[3]);
        if (c.pond >= 0 && c.pq < 1) top = Math.max(top, c.is.ponds.get(c.pond)[3]);
        if (c.pool >= 0 && c.plq < 1) top = Math.max(top, c.is.falls.get(c.pool)[3]);
        return (int) Math.floor(top);
    }

    /** The best landing. The shore around the island varies wildly - sand
     *  flats, cliff aprons, steps - so the landing is computed rather than
     *  eyeballed: score shore columns by local flatness and height. */
    public int[] findLanding(Island is) { return findLandings(is, 1).get(0); }

    /** Up to {@code n} best landings, at least 70 blocks apart; the landing
     *  cove at y 80 if no column qualifies. */
    public List<int[]> findLandings(Island is, int n) {
        Column c = new Column(), d = new Column();
        List<double[]> cands = new ArrayList<>();
        for (int i = 0; i <= 90; i++) {
            double s = 0.05 + 0.9 * i / 90.0;
            for (double side : new double[] { -0.9, -0.82, -0.74, 0.74, 0.82, 0.9 }) {
                double[] p = is.pointAt(s, side);
                int[] w = is.toWorld(p[0], p[1]);
                fill(c, w[0], w[1]);
                // Columns must be fully on land, between 65.5 and 96 high, more than 22 from any
                // river or the strait, and at least 40 past a tarn's centre distance.
                if (c.m < 1 || c.h < 65.5 || c.h > 96 || nearRiver(c, 22) || (c.tarn >= 0 && c.td < 40)) continue;
                double slope = 0;
                for (int[] o : new int[][] { { 4, 0 }, { -4, 0 }, { 0, 4 }, { 0, -4 } }) {
                    fill(d, w[0] + o[0], w[1] + o[1]);
                    slope += Math.abs(d.h - c.h);
                }
                // The score is summed height steps to four neighbours 4 blocks away, plus 0.3 per
                // block away from y 70. For example, steps of 4 at height 75 score 5.5. The entry
                // holds the score, x, the rounded-up height and z.
                cands.add(new double[] { slope + Math.abs(c.h - 70) * 0.3, w[0], Math.ceil(c.h), w[1] });
            }
        }
        cands.sort((a, b) -> Double.compare(a[0], b[0]));
        // best score first, skipping any within 70 blocks of one already kept
        List<int[]> out = new ArrayList<>();
        for (double[] k : cands) {
            boolean far = true;
            for (int[] o : out) if (Math.hypot(o[0] - k[1], o[2] - k[3]) < 70) { far = false; break; }
            if (far) { out.add(new int[] { (int) k[1], (int) k[2], (int) k[3] }); }
            if (out.size() >= n) break;
        }
        // The list is never empty, so findLanding's get(0) always succeeds. Even n = 0 keeps one,
        // because the size check follows the add.
        if (out.isEmpty()) { int[] w = is.landingCove(); out.add(new int[] { w[0], 80, w[1] }); }
        return out;
    }

    /** Whether any river or the strait is within {@code reach} of this column. */
    public boolean nearRiver(Column c, double reach) {
    if (c.is == null) return false;
    for (int i = 0; i < c.is.rivers.size() && i < Island.MAX_STREAMS; i++) if (c.rd[i] < reach) return true;
    return c.sd < reach;
}

    public enum Zone { NONE, CLIFFS, MEADOW, FOREST, PLAINS, GORGE, SHORE, PEAKS, TARN }

    /** The zone at this height, decided by the feature systems, not the biome. */
    public Zone zone(Column c, int y) {
        // Order matters: tarn, peaks, gorge and strait win over the surface-based zones below
        // them.
        if (c.is == null || c.m <= 0.5 || c.coast > 0.5) return Zone.NONE;
        Island.Base b = c.b;
        if (c.tarn >= 0) {
            double[] t = c.is.tarns.get(c.tarn);
            if (c.td < t[2] + 18 && y < t[3] + 16) return Zone.TARN;
        }
        if (c.h > 232 && y > 226) return Zone.PEAKS;
        for (int i = 0; i < c.is.rivers.size() && i < Island.MAX_STREAMS; i++) {
            Island.Path p = c.is.rivers.get(i);
            if (p.gorge && c.rd[i] < (26 + p.width1) && y > c.rl[i] - 8 && y < c.rl[i] + 200) return Zone.GORGE;
        }
        // the strait counts as a gorge too
        if (c.sd < 34 && y > 30 && (c.ss >= TUNNEL_END || y < 90)) return Zone.GORGE;
        if (b.shelfM > 0.5 && y > c.h - 14) return Zone.MEADOW;
        if (b.marshW > 0.5 && c.h < 90) return Zone.PLAINS;
        if (b.e > 0.8 && c.h < 70) return Zone.SHORE;
        if (c.h < 150 && b.hw < 0.75) return Zone.FOREST;
        return Zone.CLIFFS;
    }
}
