/* Stand-in for Streams Reflowing's RiverEngine (optional mod, not rebuilt here): the stream mod's plain corridor rule. */
package dev.streamsreflowing.core;

import dev.streamsreflowing.core.compose.ColumnPlan;
import java.util.concurrent.*;

public class RiverEngine {
    /** vetoProbeAt's answer that forbids a stream at the column: both packed halves Integer.MIN_VALUE. */
    public static final long NO_STREAM = 0x8000000080000000L;
    public static final int PLATE = 256;
    public static final double HALF_WIDTH = 3.5;
    /** Share of plates that hold a corridor. */
    public static final double CORRIDOR_CHANCE = 0.6;

    /** One plate's corridor: a line through (px, pz) with unit direction (dx, dz), or none. */
    public record Plate(boolean has, double px, double pz, double dx, double dz) { }

    private final long seed;
    private final ConcurrentHashMap<Long, Plate> plates = new ConcurrentHashMap<>();

    public RiverEngine(long seed) {
        this.seed = seed;
    }

    public long seed() { return seed; }

    /** Computes the plates within radius of (x, z) in the background; the future completes when they are ready. */
    public CompletableFuture<Void> whenPlatesReadyNear(double x, double z, double radius) {
        if (!Double.isFinite(x + z + radius) || radius < 0 || radius > 1 << 16)
            return CompletableFuture.failedFuture(new IllegalArgumentException("no plates near " + x + "," + z + " r " + radius));
        int x0 = Math.floorDiv((int) Math.floor(x - radius), PLATE), x1 = Math.floorDiv((int) Math.ceil(x + radius), PLATE);
        int z0 = Math.floorDiv((int) Math.floor(z - radius), PLATE), z1 = Math.floorDiv((int) Math.ceil(z + radius), PLATE);
        return CompletableFuture.runAsync(() -> {
            for (int px = x0; px <= x1; px++) for (int pz = z0; pz <= z1; pz++) plate(px, pz);
        });
    }

    /** True where a stream is laid at the column (the corridor runs through it and no veto forbids it). */
    public boolean inCorridor(int x, int z) {
        return plan(x, z).inChannel();
    }

    /** The column's plan: inside a corridor and not vetoed, a channel flowing along the corridor. */
    public ColumnPlan plan(int x, int z) {
        Plate p = plate(Math.floorDiv(x, PLATE), Math.floorDiv(z, PLATE));
        if (!p.has()) return ColumnPlan.NONE;
        double rx = x + 0.5 - p.px(), rz = z + 0.5 - p.pz();
        double dist = Math.abs(rx * p.dz() - rz * p.dx());
        if (dist > HALF_WIDTH) return new ColumnPlan(false, p.dx(), p.dz(), dist);
        if (vetoProbeAt(x, z) == NO_STREAM) return new ColumnPlan(false, p.dx(), p.dz(), dist);
        return new ColumnPlan(true, p.dx(), p.dz(), dist);
    }

    /** Asked before a stream is laid at a column: the packed column, or NO_STREAM to forbid it. Other mods may hook this. */
    public long vetoProbeAt(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** The plate's corridor, made once from the seed and the plate coordinates. */
    public Plate plate(int plateX, int plateZ) {
        return plates.computeIfAbsent(((long) plateX << 32) | (plateZ & 0xFFFFFFFFL), k -> makePlate(plateX, plateZ));
    }

    private Plate makePlate(int plateX, int plateZ) {
        long h = mix(seed ^ mix(plateX * 0x9E3779B97F4A7C15L + plateZ * 0xC2B2AE3D27D4EB4FL + 0x5DEECE66DL));
        if (unit(h) >= CORRIDOR_CHANCE) return new Plate(false, 0, 0, 0, 0);
        h = mix(h);
        double px = plateX * (double) PLATE + PLATE * (0.25 + 0.5 * unit(h));
        h = mix(h);
        double pz = plateZ * (double) PLATE + PLATE * (0.25 + 0.5 * unit(h));
        h = mix(h);
        double a = unit(h) * 2 * Math.PI;
        return new Plate(true, px, pz, Math.cos(a), Math.sin(a));
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static double unit(long h) {
        return (h >>> 11) * 0x1.0p-53;
    }
}
