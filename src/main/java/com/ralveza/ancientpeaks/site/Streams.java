/*
 * Links to an optional stream mod through reflection and answers whether stream corridors run
 * through block columns. The first call to look resolves one static method and two engine methods
 * and caches them, or leaves active null for good. near then waits for the engine's data around a
 * point and returns a lookup bound to that engine. Every failure path collapses to NONE.
 */
package com.ralveza.ancientpeaks.site;

import com.ralveza.ancientpeaks.AncientPeaks;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Optional link to Streams Reflowing, found by reflection at runtime. Where the mod isn't present,
 * or can't be asked, the answer is "no stream corridor anywhere".
 */
final class Streams {
    static final Corridors NONE = (x, z) -> false;

    /** Whether a stream corridor runs through a block column. */
    interface Corridors { boolean at(int x, int z); }

    /**
     * Set before the lookup is attempted, so a failed lookup is never retried.
     */
    private static boolean looked;
    private static Method active, readyNear, inCorridor;

    /**
     * Synchronized so that concurrent first callers resolve the methods only once.
     */
    private static synchronized void look() {
        if (looked) return;
        looked = true;
        try {
            Class<?> wg = Class.forName("dev.streamsreflowing.worldgen.StreamsWorldgen");
            Class<?> eng = Class.forName("dev.streamsreflowing.core.RiverEngine");
            active = wg.getMethod("active");
            readyNear = eng.getMethod("whenPlatesReadyNear", double.class, double.class, double.class);
            inCorridor = eng.getMethod("inCorridor", int.class, int.class);
        } catch (Throwable t) { active = null; }
    }

    /** The corridors within {@code radius} of a block, blocking (up to two minutes) until they are ready. */
    static Corridors near(int x, int z, double radius) {
        look();
        // If any class or method was not found, this is null, and every call answers NONE.
        if (active == null) return NONE;
        try {
            Object engine = active.invoke(null);
            if (engine == null) return NONE;
            ((CompletableFuture<?>) readyNear.invoke(engine, (double) x, (double) z, radius))
                    .get(120, TimeUnit.SECONDS);
            // The returned lookup keeps the engine it was built with, and answers false on any
            // error from a single query.
            return (px, pz) -> {
                try { return (boolean) inCorridor.invoke(engine, px, pz); }
                catch (Throwable t) { return false; }
            };
        } catch (Throwable t) {
            // A timeout, an interruption or a reflection failure all end here with a warning
            // instead of an exception; an interruption keeps the thread's flag set.
            if (t instanceof InterruptedException) Thread.currentThread().interrupt();
            AncientPeaks.LOGGER.warn("[Ruins of Logres] couldn't ask Streams Reflowing where its streams run near {},{}: {}",
                    x, z, t.toString());
            return NONE;
        }
    }
}
