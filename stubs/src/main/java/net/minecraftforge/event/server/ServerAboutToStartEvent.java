/* Stand-in for Forge's ServerAboutToStartEvent (host, not rebuilt here): posted once registries are loaded, before levels exist. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) { super(server); }
}
