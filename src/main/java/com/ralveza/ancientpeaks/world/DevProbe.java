/*
 * Probes the water the island's streams and tarns produce once the server runs. init registers
 * tick only when the probe property is set, and tick drives a fixed schedule: setUp picks spots,
 * opens the tick schedulers and generates their chunks, and report later measures water cells per
 * spot and writes a text line and a PNG for each. The static spots list and tickCount carry state
 * between those phases. render composes draw (isometric views built from poly, see and hidden),
 * map and, for stream spots, profile. Leak and dry-point diagnostics go to standard output.
 */
package com.ralveza.ancientpeaks.world;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongPredicate;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Dev-only: ancientpeaks.probe=true probes the island's streams and tarns,
 * lets ticks run everywhere, reports floaters/spills per spot and writes probe/*.png.
 */
public final class DevProbe {
    private DevProbe() {}

    public static void init() {
        // Without the property nothing is registered, so none of the static state below is ever
        // used.
        if (!Boolean.getBoolean("ancientpeaks.probe")) return;
        MinecraftForge.EVENT_BUS.addListener(DevProbe::tick);
    }

    /**
     * Names are "tarn<k>" or "s<stream>_<step>"; profile parses the stream index out of the second
     * form, and render picks the profile by the leading "s".
     */
    record Spot(String name, int x, int z) {}

    /**
     * Incremented before any check on each END phase, so the first counted tick sees 0.
     */
    private static int tickCount = -1;
    private static final List<Spot> spots = new ArrayList<>();
    /**
     * Each window covers sp.x - 30 to sp.x + 29 (and likewise z), 60 columns per axis.
     */
    private static final int HALF = 30;   // probe window half-size
    /** Ticks after setup before reporting. */
    private static final int WAIT = Integer.getInteger("ancientpeaks.probeWait", 500);
    /** when set, only spots whose name is listed here are probed/rendered */
    private static final String ONLY = System.getProperty("ancientpeaks.probeOnly", "");
    /**
     * With 6 px per block a 60-block window spans 720 px per isometric view.
     */
    private static final int S = 6;       // px per block, per axis

    private static void tick(TickEvent.ServerTickEvent e) {
        // Filtering to END keeps the count at one per server tick rather than two.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer srv = e.getServer();
        ServerLevel lvl = srv.m_129783_();
        tickCount++;
        try {
            // tickCount starts at -1 and counts only END phases, so setup runs on the fourth server
            // tick and the report WAIT ticks later, at tickCount = 503 by default. Only one report
            // is ever written because tickCount keeps rising.
            if (tickCount == 3) setUp(lvl);
            // ancientpeaks.probeTick="x,y,z" logs scheduler diagnosis
            String pt = System.getProperty("ancientpeaks.probeTick", "");
            // The property must hold three comma-separated integers; a malformed value throws,
            // which the catch below reports, and then it makes the same m_7570_(false) call as
            // after the report.
            if (!pt.isEmpty() && (tickCount == 4 || tickCount == 40 || tickCount == 200)) {
                String[] q = pt.split(",");
                BlockPos bp = new BlockPos(Integer.parseInt(q[0]), Integer.parseInt(q[1]), Integer.parseInt(q[2]));
                System.out.println("[probe] tick check t" + tickCount + " " + bp + " "
                    + lvl.m_8055_(bp)
                    + " scheduled " + lvl.m_183324_().m_183582_(bp, Fluids.f_76193_)
                    + " ticking " + lvl.m_143340_(bp)
                    + " withEntities " + lvl.m_143319_(ChunkPos.m_151388_(bp)) + "/"
                    + lvl.m_7726_().m_143239_(ChunkPos.m_151388_(bp))
                    + " game " + lvl.m_46467_()
                    + " peek " + describe(lvl.m_46745_(bp).m_183526_())
                    + " next " + lvl.m_8055_(bp.m_122024_()) + " / " + lvl.m_8055_(bp.m_122012_()));
            }
            // report runs only once, since tickCount never returns to this value.
            if (tickCount == 3 + WAIT) { report(lvl); srv.m_7570_(false); }
        } catch (Throwable ex) {
            // Any failure in setup, diagnosis or report ends the run the same way a finished
            // report does.
            ex.printStackTrace();
            srv.m_7570_(false);
        }
    }

    /** Force-open the level's ticks-everywhere predicate (field typed LongPredicate). */
    @SuppressWarnings("unchecked")
    private static void letTicksRun(Object ticks) {
        try {
            // Every LongPredicate field of LevelTicks is replaced, and one line is printed per
            // replaced field; if the object is not a LevelTicks, set throws and the catch prints
            // the failure instead.
            for (Field f : LevelTicks.class.getDeclaredFields()) {
                if (f.getType() != LongPredicate.class) continue;
                f.setAccessible(true);
                // A predicate that accepts every position lets scheduled ticks run regardless of
                // which chunks the level considers ticking.
                f.set(ticks, (LongPredicate) l -> true);
                System.out.println("[probe] ticks run everywhere");
            }
        } catch (Throwable e) { System.out.println("[probe] could not open the ticks: " + e); }
    }

    private static String describe(Object ticks) {
        // For chunk tick containers this prints the earliest scheduled tick's f_193378_ and the
        // count; anything else falls back to String.valueOf, so null prints "null".
        if (ticks instanceof LevelChunkTicks<?> t) {
            ScheduledTick<?> p = t.m_193189_();
            return p == null ? "none" : p.f_193378_() + " n=" + t.m_183574_();
        }
        return String.valueOf(ticks);
    }

    private static void setUp(ServerLevel lvl) {
        // The sampler is reached by casting the chunk source's m_214994_() result to
        // HighlandsAccess; the cast fails if that generator lacks the mixin.
        IslandSampler s = ((HighlandsAccess) (Object) lvl.m_7726_().m_214994_()).ancientpeaks$sampler();
        Island is = s.island();
        System.out.println("[probe] island at " + is.cx + "," + is.cz
            + " streams " + is.rivers.size() + " tarns " + is.tarns.size());
        // spots: each tarn, and nine points along each stream
        for (int k = 0; k < is.tarns.size(); k++) {
            double[] w = is.tarnWorld(k);
            spots.add(new Spot("tarn" + k, (int) w[0], (int) w[1]));
        }
        for (int i = 0; i < is.rivers.size(); i++) {
            Island.Path p = is.rivers.get(i);
            // Paths without wid contribute no spots.
            if (p.wid == null) continue;
            int n = p.u.length;
            for (int f = 0; f <= 8; f++) {
                // Nine evenly spaced indices including both ends: with n = 101 points, f = 4 gives
                // k = round(0.5 * 100) = 50 and f = 8 gives 100.
                int k = Math.min(n - 1, (int) Math.round(f / 8.0 * (n - 1)));
                int[] w = is.toWorld(p.u[k], p.v[k]);
                spots.add(new Spot("s" + i + '_' + f, w[0], w[1]));
            }
        }
        // near-duplicates overlap windows; keep the first
        List<Spot> keep = new ArrayList<>();
        for (Spot sp : spots) {
            // The ONLY filter runs before de-duplication and matches whole names after splitting
            // on commas, with no trimming of spaces.
            if (!ONLY.isEmpty() && !Arrays.asList(ONLY.split(",")).contains(sp.name)) continue;
            boolean near = false;
            // Two spots closer than 34 blocks on both axes count as near: spots 20 apart in x and
            // 10 in z keep only the earlier, so tarns win over stream points.
            for (Spot k : keep) if (Math.abs(k.x - sp.x) < HALF + 4 && Math.abs(k.z - sp.z) < HALF + 4) near = true;
            if (!near) keep.add(sp);
        }
        spots.clear(); spots.addAll(keep);
        // generate full region
        Set<Long> chunks = new LinkedHashSet<>();
        // Adds 16 blocks beyond the window on each side: a spot at x = 0 spans chunk x from -46 >>
        // 4 = -3 to 46 >> 4 = 2, six chunks, so 36 chunks per isolated spot.
        for (Spot sp : spots)
            for (int cx = (sp.x - HALF - 16) >> 4; cx <= (sp.x + HALF + 16) >> 4; cx++)
                for (int cz = (sp.z - HALF - 16) >> 4; cz <= (sp.z + HALF + 16) >> 4; cz++)
                    chunks.add(ChunkPos.m_45589_(cx, cz));
        System.out.println("[probe] " + spots.size() + " spots, " + chunks.size() + " chunks");
        // Both tick objects are opened before any chunk is generated.
        letTicksRun(lvl.m_183324_());
        letTicksRun(lvl.m_183326_());
        int done = 0;
        long t0 = System.currentTimeMillis();
        // Generation runs synchronously inside this server tick, with progress printed every 100
        // chunks.
        for (long c : chunks) {
            int cx = ChunkPos.m_45592_(c), cz = ChunkPos.m_45602_(c);
            lvl.m_8602_(cx, cz, true);
            lvl.m_6522_(cx, cz, ChunkStatus.f_62326_, true);
            if (++done % 100 == 0)
                System.out.println("[probe] generated " + done + " in " + (System.currentTimeMillis() - t0) / 1000 + "s");
        }
    }

    private static void report(ServerLevel lvl) throws Exception {
        IslandSampler s = ((HighlandsAccess) (Object) lvl.m_7726_().m_214994_()).ancientpeaks$sampler();
        File dir = new File("probe");
        dir.mkdirs();
        // report.txt is rewritten on each run; one line per kept spot.
        try (PrintWriter out = new PrintWriter(new File(dir, "report.txt"))) {
            for (Spot sp : spots) {
                // count: floater cells (water with air below), spill cells (water
                // above what the column planned)
                int[] counts = measure(lvl, s, sp);
                // Columns follow the counts array: floaters, spills, flowing cells, source cells,
                // low-tarn cells.
                String line = String.format("%-8s %6d %6d  float %4d  spill %4d  flowing %4d  sources %4d  lowTarn %4d",
                    sp.name, sp.x, sp.z, counts[0], counts[1], counts[2], counts[3], counts[4]);
                System.out.println("[probe] " + line);
                out.println(line);
                ImageIO.write(render(lvl, sp), "png", new File(dir, sp.name + ".png"));
            }
        }
    }

    private static int[] measure(ServerLevel lvl, IslandSampler s, Spot sp) {
        // r[0] floaters, r[1] spills, r[2] flowing, r[3] sources, r[4] low-tarn cells.
        int[] r = new int[5];
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        IslandSampler.Column c = new IslandSampler.Column();
        for (int x = sp.x - HALF; x < sp.x + HALF; x++)
            for (int z = sp.z - HALF; z < sp.z + HALF; z++) {
                int top = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                s.fill(c, x, z);
                // waterTop gives the column's planned water surface; values of 62 or lower are
                // treated as no planned water here and in nearPlanned.
                int planned = s.waterTop(c);
                // Only y from 64 up to the heightmap top is scanned, so water below 64 is never
                // counted.
                for (int y = 64; y <= top; y++) {
                    FluidState f = lvl.m_6425_(m.m_122178_(x, y, z));
                    if (!f.m_205070_(FluidTags.f_13131_)) continue;
                    // open-air = at the surface, or with air or water directly above
                    if (lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) > y + 1
                        && !lvl.m_8055_(m.m_122178_(x, y + 1, z)).m_60795_()
                        && !lvl.m_6425_(m).m_205070_(FluidTags.f_13131_)) continue;
                    // The open-air check moved m to the block above; it is reset before further
                    // reads.
                    m.m_122178_(x, y, z);
                    // Each counted water cell is exactly one of source or flowing, so r[2] + r[3]
                    // equals all counted cells.
                    if (f.m_76170_()) r[3]++; else r[2]++;
                    // m is moved to the block below for this test and reset on the next line.
                    if (lvl.m_8055_(m.m_122178_(x, y - 1, z)).m_60795_()) r[0]++;
                    m.m_122178_(x, y, z);
                    // Water within a block of what this or a neighbouring column
                    // planned is not a spill.
                    if ((planned <= 62 || y > planned + 1) && !nearPlanned(s, x, y, z)) r[1]++;
                    // Counts water in the tarn column when td is under the tarn's third entry and
                    // y lies more than 9 below its fourth entry.
                    if (c.tarn >= 0 && c.td < c.is.tarns.get(c.tarn)[2]
                        && y < c.is.tarns.get(c.tarn)[3] - 9) r[4]++;
                }
            }
        // leak diagnosis: source water beside flowing water that no stream channel
        // or planned water explains, with the source column's stream table
        int shown = 0;
        IslandSampler.Column cn = new IslandSampler.Column();
        // At most 8 leak lines per spot; shown also stops the outer loops once reached.
        for (int x = sp.x - HALF; x < sp.x + HALF && shown < 8; x++)
            for (int z = sp.z - HALF; z < sp.z + HALF && shown < 8; z++) {
                int top = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                for (int y = 64; y <= top && shown < 8; y++) {
                    if (!lvl.m_6425_(m.m_122178_(x, y, z)).m_76170_()) continue;
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos nb = new BlockPos(x + d.m_122429_(), y, z + d.m_122431_());
                        FluidState f = lvl.m_6425_(nb);
                        // The neighbour must be flowing water, since source next to source is not
                        // reported.
                        if (!f.m_205070_(FluidTags.f_13131_) || f.m_76170_()) continue;
                        s.fill(cn, nb.m_123341_(), nb.m_123343_());
                        boolean channel = false;
                        for (int i = 0; i < s.streamCount(cn); i++) {
                            if (!s.isStream(cn, i)) continue;
                            if (s.streamDist(cn, i) < s.streamWidth(cn, i) + 0.5) channel = true;
                        }
                        // Flowing water inside a stream's width plus half a block, or at or below
                        // the neighbour's planned top, is explained and skipped.
                        if (channel || s.waterTop(cn) >= y) continue;
                        s.fill(c, x, z);
                        // nearest stream to this column
                        int best = -1;
                        double bd = 1e9;
                        // Picks the stream with the smallest rd in the source column; with no
                        // streams best stays -1 and the stream fields print as -1.
                        for (int i = 0; i < s.streamCount(c); i++)
                            if (c.rd[i] < bd) { bd = c.rd[i]; best = i; }
                        System.out.println(String.format(
                            "[probe]   leak %s %d,%d,%d -> %s: src col h %.1f hL %.1f rd %.2f rw %.2f rl %.1f tarn %d td %.1f pool %d/%.2f pond %d/%.2f; nb h %.1f",
                            sp.name, x, y, z, d, c.h, c.hL,
                            best < 0 ? -1.0 : c.rd[best], best < 0 ? -1.0 : c.rw[best],
                            best < 0 ? -1.0 : c.rl[best], c.tarn, c.td, c.pool, c.plq, c.pond, c.pq, cn.h));
                        shown++;
                        // Only the first unexplained neighbour is reported for each source cell.
                        break;
                    }
                }
            }
        return r;
    }

    /** true if any column in the 3x3 around x,z plans water reaching at least y - 1 */
    private static boolean nearPlanned(IslandSampler s, int x, int y, int z) {
        // The centre column is included, so a column planning water up to y - 1 satisfies itself.
        IslandSampler.Column c = new IslandSampler.Column();
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            s.fill(c, x + dx, z + dz);
            int top = s.waterTop(c);
            if (top > 62 && y <= top + 1) return true;
        }
        return false;
    }

    /** Two isometric views side by side: left from the south-east, right from
     *  the north-west, over the probe window. */
    private static BufferedImage render(ServerLevel lvl, Spot sp) {
        final int W = HALF * 2;
        // Sentinels outside normal heights so the first column sets both bounds.
        int lo = 400, hi = -100;
        for (int x = sp.x - HALF; x < sp.x + HALF; x++)
            for (int z = sp.z - HALF; z < sp.z + HALF; z++) {
                int h = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                lo = Math.min(lo, h); hi = Math.max(hi, h);
            }
        // Six blocks of margin below the lowest surface, clamped by lvl.m_141937_().
        lo = Math.max(lvl.m_141937_(), lo - 6);
        final int range = hi - lo + 2;
        // Example: heights 60 to 90 give lo = 54, range = 38, iw = 720 and ih = 360 + 228 + 20 =
        // 608.
        int iw = 2 * W * S, ih = W * S + range * S + 20;
        // room for the top-down map beside the views
        final int MS = 8;
        // The map takes 480 px (60 columns at 8 px), and 560 more leaves room for the profile, so
        // the image is always at least 1040 px tall.
        ih = Math.max(ih, W * MS + 560);
        // Width is two views plus a 20 px gap plus the map: 1440 + 20 + 480 = 1940 px.
        BufferedImage img = new BufferedImage(iw * 2 + 20 + W * MS,
            Math.max(ih, W * MS + 30), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xbfd8f0));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        for (int view = 0; view < 2; view++) {
            // poly places blocks at (a - b) * 6 horizontally, so with W = 60 the left edge sits
            // 360 px left of the origin; offsetting by W * S keeps it on the image.
            int ox = view * (iw + 10) + W * S;           // projection origin
            // oy sits range blocks down so the tallest block, drawn upward by y * S, stays on the
            // image.
            int oy = range * S + 10;
            // The views draw up to hi + 1 so blocks resting on the highest surface are included.
            draw(lvl, sp, g, view == 1, ox, oy, lo, hi + 1);
        }
        // north-up height map with contours beside the scene
        map(lvl, sp, g, iw * 2 + 20, 24, MS);
        // side profile of the spot's stream when this is a stream spot
        if (sp.name.startsWith("s")) {
            // The profile goes under the map, getting the image height less the map and margins.
            profile(lvl, sp, g, iw * 2 + 20, W * MS + 40, img.getHeight() - W * MS - 50);
        }
        g.setColor(Color.BLACK);
        g.drawString(sp.name + " @ " + sp.x + "," + sp.z + "  (left: from south-east, right: from north-west)", 6, 14);
        g.dispose();
        return img;
    }

    /** Along-stream profile: one block column per stream point inside the probe
     *  window, with the planned surface as a red line. */
    private static void profile(ServerLevel lvl, Spot sp, Graphics2D g, int ox, int oy, int hgt) {
        IslandSampler s = ((HighlandsAccess) (Object) lvl.m_7726_().m_214994_()).ancientpeaks$sampler();
        Island is = s.island();
        // The stream index lies between "s" and "_", so "s12_4" gives 12.
        int si = Integer.parseInt(sp.name.substring(1, sp.name.indexOf('_')));
        Island.Path p = is.rivers.get(si);
        // stream points inside the probe window
        double first = -1, last = -1;
        // These are the first and last point indices inside the window; points between them
        // are drawn even where the stream leaves it. -1 means none was found.
        for (int k = 0; k < p.fine.length; k++) {
            double[] q = Island.pointAlong(p, k);
            int[] w = is.toWorld(q[0], q[1]);
            if (Math.abs(w[0] - sp.x) < HALF && Math.abs(w[1] - sp.z) < HALF) {
                if (first < 0) first = k;
                last = k;
            }
        }
        if (first < 0) return;
        int n = (int) (last - first) + 1;
        // Column width fits about 470 px, clamped to 2..8: 100 points give 4 px each, 30 points
        // give 8.
        int cw = Math.max(2, Math.min(8, 470 / Math.max(1, n)));
        // y range of the planned surface
        double lo = 1e9, hi = -1e9;
        for (int k = (int) first; k <= last; k++) {
            lo = Math.min(lo, p.fine[k]);
            hi = Math.max(hi, p.fine[k]);
        }
        // Twelve blocks of margin above and below the planned surface's range.
        int ylo = (int) lo - 12, yhi = (int) hi + 12;
        // Row height shares the available height the same way: 400 px over a 60-block range gives
        // 6 px.
        int ch = Math.max(2, Math.min(8, hgt / Math.max(1, yhi - ylo)));
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int k = (int) first; k <= last; k++) {
            double[] q = Island.pointAlong(p, k);
            int[] w = is.toWorld(q[0], q[1]);
            int px = ox + (int) (k - first) * cw;
            for (int y = ylo; y <= yhi; y++) {
                BlockState st = lvl.m_8055_(m.m_122178_(w[0], y, w[1]));
                FluidState f = st.m_60819_();
                // Source water dark blue, flowing light blue, air and hidden blocks pale
                // background; other blocks use their m_284242_ colour, grey when it is zero.
                Color c = f.m_205070_(FluidTags.f_13131_) ? (f.m_76170_() ? new Color(0x2f5fd0) : new Color(0x7fb8ff))
                    : (st.m_60795_() || hidden(st)) ? new Color(0xdde8f4)
                    : new Color(st.m_284242_(lvl, m).f_283871_ == 0 ? 0x808080 : st.m_284242_(lvl, m).f_283871_);
                g.setColor(c);
                g.fillRect(px, oy + (yhi - y) * ch, cw, ch);
            }
            // planned surface line
            g.setColor(Color.RED);
            // Drawn after the column so the 1 px red line sits on top of the blocks.
            g.fillRect(px, oy + (yhi - (int) Math.floor(p.fine[k])) * ch, cw, 1);
            // with ancientpeaks.probeEnd: blocks around the planned surface over the last 25 points
            int wy = (int) Math.floor(p.fine[k]);
            // Only the last 25 points within the window are dumped, and only with the probeEnd
            // property.
            if (k > last - 25 && Boolean.getBoolean("ancientpeaks.probeEnd")) {
                StringBuilder sb = new StringBuilder("[probe]   end k" + k + " " + w[0] + "," + w[1] + ":");
                for (int y = wy - 2; y <= wy + 2; y++) {
                    BlockState st = lvl.m_8055_(m.m_122178_(w[0], y, w[1]));
                    sb.append(' ').append(y).append('=').append(st.m_60819_().m_76178_() ? st.m_60734_().m_49954_().getString() : st.m_60819_().m_76170_() ? "SRC" : "flow" + st.m_60819_().m_76186_());
                }
                System.out.println(sb);
            }
            // why no water at the surface here?
            if (!lvl.m_6425_(m.m_122178_(w[0], wy, w[1])).m_205070_(FluidTags.f_13131_)) {
                IslandSampler.Column c = new IslandSampler.Column();
                s.fill(c, w[0], w[1]);
                System.out.println(String.format(
                    "[probe]   dry %s k%d at %d,%d,%d: %s dens %.2f h %.1f hL %.1f rd %.2f rw %.2f rl %.1f tarn %d pond %d/%.2f spring %d/%.2f pool %d/%.2f water? %s",
                    sp.name, k, w[0], wy, w[1], lvl.m_8055_(m).m_60734_().m_49954_().getString(), s.density(c, w[0], wy, w[1]), c.h, c.hL,
                    c.rd[si], c.rw[si], c.rl[si], c.tarn, c.pond, c.pq, c.spring, c.sq, c.pool, c.plq, s.isWater(c, w[0], wy, w[1])));
            }
        }
        g.setColor(Color.BLACK);
        g.drawString("along " + (int) first + ".." + (int) last + " of " + p.fine.length
            + ", y " + ylo + ".." + yhi, ox, oy - 3);
    }

    /** North-up top-down map: surface colour per column, contours every 4
     *  blocks, heights at every 6th sample. */
    private static void map(ServerLevel lvl, Spot sp, Graphics2D g, int ox, int oy, int ms) {
        // gh keeps each column's shown height so contours can compare neighbours after filling.
        final int W = HALF * 2;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int[][] gh = new int[W][W];
        for (int a = 0; a < W; a++) for (int b = 0; b < W; b++) {
            int x = sp.x - HALF + a, z = sp.z - HALF + b;
            int y = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            // Walks down past air and hidden blocks so canopy does not hide the ground or water
            // beneath.
            while (y > 0) {
                BlockState st = lvl.m_8055_(m.m_122178_(x, y, z));
                if (!st.m_60795_() && !hidden(st)) break;
                y--;
            }
            gh[a][b] = y;
            BlockState st = lvl.m_8055_(m.m_122178_(x, y, z));
            FluidState f = st.m_60819_();
            // Shade repeats every 32 blocks from 60 to 215: y = 70 gives 60 + 6 * 5 = 90, with
            // green 20 higher.
            int g0 = 60 + Math.floorMod(y, 32) * 5;   // elevation shade
            Color c = f.m_205070_(FluidTags.f_13131_)
                ? (f.m_76170_() ? new Color(0x2f5fd0) : new Color(0x7fb8ff))
                : new Color(g0, Math.min(255, g0 + 20), g0);
            g.setColor(c);
            g.fillRect(ox + a * ms, oy + b * ms, ms, ms);
        }
        // contours every 4, and the numbers at every 6th sample
        g.setColor(new Color(0, 0, 0, 90));
        for (int a = 0; a < W; a++) for (int b = 0; b < W; b++) {
            // A line is drawn where integer division by 4 differs between neighbours, on the
            // shared cell edge.
            if (a + 1 < W && gh[a][b] / 4 != gh[a + 1][b] / 4)
                g.drawLine(ox + (a + 1) * ms, oy + b * ms, ox + (a + 1) * ms, oy + (b + 1) * ms);
            if (b + 1 < W && gh[a][b] / 4 != gh[a][b + 1] / 4)
                g.drawLine(ox + a * ms, oy + (b + 1) * ms, ox + (a + 1) * ms, oy + (b + 1) * ms);
        }
        g.setFont(new Font("SansSerif", Font.PLAIN, 8));
        g.setColor(Color.BLACK);
        // Labels every sixth column in each direction, a 10 by 10 grid of heights.
        for (int a = 0; a < W; a += 6) for (int b = 0; b < W; b += 6)
            g.drawString(String.valueOf(gh[a][b]), ox + a * ms, oy + b * ms + 8);
        g.drawString("N up, x right", ox, oy - 4);
    }

    /** isometric blocks, fake-shaded faces, surface-revealing */
    private static void draw(ServerLevel lvl, Spot sp, Graphics2D g, boolean flip, int ox, int oy, int lo, int hi) {
        final int W = HALF * 2;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Cells are visited by increasing a + b, which poly places lower on screen, so later cells
        // paint over earlier ones.
        for (int sum = 0; sum <= 2 * (W - 1); sum++) {
            for (int a = Math.max(0, sum - (W - 1)); a <= Math.min(W - 1, sum); a++) {
                int b = sum - a;
                // Flipping mirrors both axes, so the same loop shows the window from the opposite
                // corner.
                int x = flip ? sp.x + HALF - 1 - a : sp.x - HALF + a;
                int z = flip ? sp.z + HALF - 1 - b : sp.z - HALF + b;
                for (int y = lo; y <= hi; y++) {
                    BlockState st = lvl.m_8055_(m.m_122178_(x, y, z));
                    FluidState f = st.m_60819_();
                    boolean water = f.m_205070_(FluidTags.f_13131_);
                    if (st.m_60795_() || hidden(st)) continue;
                    int ax = flip ? -1 : 1;
                    int bz = flip ? -1 : 1;
                    boolean showTop = see(lvl, m.m_122178_(x, y + 1, z), water);
                    // At the window edge the neighbour lies outside the rendered area, so the side
                    // face is forced visible.
                    boolean showA = a == W - 1 || see(lvl, m.m_122178_(x + ax, y, z), water);
                    boolean showB = b == W - 1 || see(lvl, m.m_122178_(x, y, z + bz), water);
                    if (!(showTop || showA || showB)) continue;
                    m.m_122178_(x, y, z);
                    Color col;
                    int alpha = 255;
                    if (water) {
                        col = f.m_76170_() ? new Color(0x2f5fd0) : new Color(0x6fa8ff);
                        alpha = 170;
                    } else {
                        int rgb = st.m_284242_(lvl, m).f_283871_;
                        if (rgb == 0) rgb = 0x808080;
                        col = new Color(rgb);
                    }
                    // Heights are relative to lo so the lowest drawn layer sits on the origin row.
                    double h = y - lo;
                    // Top, a side and b side get 100%, 78% and 62% brightness; water keeps alpha
                    // 170 so blocks behind show through.
                    if (showTop) poly(g, ox, oy, a, b, h, 0, col, 1.0, alpha);
                    if (showA) poly(g, ox, oy, a, b, h, 1, col, 0.78, alpha);
                    if (showB) poly(g, ox, oy, a, b, h, 2, col, 0.62, alpha);
                }
            }
        }
    }

    /** Blocks left out of the views: leaves, logs and non-occluding blocks other than water. */
    private static boolean hidden(BlockState st) {
        // Water is checked first so it is never hidden, even where the later tests would match.
        if (st.m_60819_().m_205070_(FluidTags.f_13131_)) return false;
        return st.m_204336_(BlockTags.f_13035_) || st.m_204336_(BlockTags.f_13106_) || !st.m_60815_();
    }

    /** true if the face between the block and its neighbour should draw */
    private static boolean see(ServerLevel lvl, BlockPos p, boolean selfWater) {
        BlockState st = lvl.m_8055_(p);
        if (st.m_60795_() || hidden(st)) return true;
        boolean w = st.m_60819_().m_205070_(FluidTags.f_13131_);
        // Water shows a face only against non-water blocks failing m_60815_; solid blocks also
        // show a face against water, so stream beds stay visible.
        return selfWater ? (!w && !st.m_60815_()) : (w || !st.m_60815_());
    }

    /** face 0=top,1=far-a side,2=far-b side */
    private static void poly(Graphics2D g, int ox, int oy, int a, int b, double y, int face, Color c, double shade, int alpha) {
        double[][] p;
        // Corners in (a, height, b) order; faces 1 and 2 lie on the a + 1 and b + 1 planes.
        if (face == 0) p = new double[][]{{a, y + 1, b}, {a + 1, y + 1, b}, {a + 1, y + 1, b + 1}, {a, y + 1, b + 1}};
        else if (face == 1) p = new double[][]{{a + 1, y, b}, {a + 1, y + 1, b}, {a + 1, y + 1, b + 1}, {a + 1, y, b + 1}};
        else p = new double[][]{{a, y, b + 1}, {a + 1, y, b + 1}, {a + 1, y + 1, b + 1}, {a, y + 1, b + 1}};
        int[] xs = new int[4], ys = new int[4];
        for (int i = 0; i < 4; i++) {
            // Projection: x = (a - b) * 6 and y = (a + b) * 3 - height * 6, so corner (a = 2,
            // height = 1, b = 0) lands at (12, 0) from the origin.
            xs[i] = ox + (int) Math.round((p[i][0] - p[i][2]) * S);
            ys[i] = oy + (int) Math.round((p[i][0] + p[i][2]) * S / 2.0 - p[i][1] * S);
        }
        g.setColor(new Color((int) (c.getRed() * shade), (int) (c.getGreen() * shade), (int) (c.getBlue() * shade), alpha));
        g.fillPolygon(xs, ys, 4);
    }
}
