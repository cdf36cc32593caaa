/* Stand-in for Streams Reflowing's mod class (optional mod, not rebuilt here): constructed by the loader when the stream mod's mods.toml is given; it points the stream engine at each starting server's world. */
package dev.streamsreflowing;

import dev.streamsreflowing.worldgen.StreamsWorldgen;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(StreamsWorldgen.MODID)
public class StreamsReflowing {
    public StreamsReflowing() {
        MinecraftForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, e -> StreamsWorldgen.serverStarting(e.getServer()));
    }
}
