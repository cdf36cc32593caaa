/* Stand-in for Streams Reflowing's StreamsWorldgen (optional mod, not rebuilt here): hands out the running world's stream engine while the stream mod is loaded. */
package dev.streamsreflowing.worldgen;

import dev.streamsreflowing.core.RiverEngine;
import java.util.function.LongSupplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModList;

public final class StreamsWorldgen {
    public static final String MODID = "streamsreflowing";
    private static volatile LongSupplier seedSource;
    private static volatile RiverEngine engine;

    private StreamsWorldgen() { }

    /** The engine of the running world, or null when the stream mod is not loaded or no world is running. */
    public static RiverEngine active() {
        ModList mods = ModList.get();
        if (mods == null || !mods.isLoaded(MODID)) return null;
        RiverEngine e = engine;
        if (e != null) return e;
        synchronized (StreamsWorldgen.class) {
            if (engine != null) return engine;
            LongSupplier seed = seedSource;
            if (seed == null) return null;
            Long s;
            try { s = seed.getAsLong(); } catch (IllegalStateException ex) { return null; }
            engine = new RiverEngine(s);
            return engine;
        }
    }

    /** Host-internal: a server starts; its overworld seed drives the engine (read on the first ask). */
    public static synchronized void serverStarting(MinecraftServer server) {
        engine = null;
        seedSource = () -> {
            ServerLevel overworld = server.m_129783_();
            if (overworld == null) throw new IllegalStateException("no overworld yet");
            return overworld.m_7328_();
        };
    }

    /** Host-internal: uses a fixed world seed (e.g. without a server). */
    public static synchronized void start(long seed) {
        engine = null;
        seedSource = () -> seed;
    }

    /** Host-internal: forgets the engine (world closed). */
    public static synchronized void stop() {
        engine = null;
        seedSource = null;
    }
}
