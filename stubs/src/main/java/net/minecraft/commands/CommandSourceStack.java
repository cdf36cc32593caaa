/* Stand-in for Minecraft's CommandSourceStack (host, not rebuilt here): who runs a command, where, with what permission; what it is told goes to the plain output it was built with. */
package net.minecraft.commands;

import java.util.function.*;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final int permission;
    private final Consumer<Component> output;

    public CommandSourceStack(ServerLevel level, Vec3 position, int permission, Consumer<Component> output) {
        this.level = level;
        this.position = position;
        this.permission = permission;
        this.output = output;
    }

    public ServerLevel m_81372_() { return level; }

    public Vec3 m_81371_() { return position; }

    public boolean m_6761_(int level) { return permission >= level; }

    /** Sends the message in red. */
    public void m_81352_(Component message) { output.accept(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED)); }

    /** Sends the message; the stand-in has no other admins to broadcast to. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { output.accept(message.get()); }

    /** A copy with another permission level. */
    public CommandSourceStack withPermission(int perm) { return new CommandSourceStack(level, position, perm, output); }
}
