/* Stand-in for Forge's ServerStartedEvent (host, not rebuilt here): posted after the server has started and its levels exist. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) { super(server); }
}
