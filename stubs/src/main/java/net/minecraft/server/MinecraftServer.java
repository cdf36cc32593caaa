/* Stand-in for Minecraft's MinecraftServer (host, not rebuilt here): holds the levels, the frozen registry access, the
   structure template manager and the world folder; runs a queue of tasks for the server thread, ticks its levels,
   saves their data and can be halted; its main loop ticks every 50 ms posting ServerTickEvent START and END. */
package net.minecraft.server;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final RegistryAccess.Frozen registryAccess;
    private final StructureTemplateManager structureTemplateManager;
    @Nullable private final File worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread = Thread.currentThread();
    private volatile boolean running = true;
    private Commands commands = new Commands();

    /** The server thread is the constructing thread until setServerThread; a null world folder saves nothing. */
    public MinecraftServer(RegistryAccess.Frozen registryAccess, StructureTemplateManager structureTemplateManager, @Nullable File worldDir) {
        this.registryAccess = registryAccess;
        this.structureTemplateManager = structureTemplateManager;
        this.worldDir = worldDir;
    }

    public RegistryAccess.Frozen m_206579_() { return registryAccess; }

    public StructureTemplateManager m_236738_() { return structureTemplateManager; }

    @Nullable public File getWorldDir() { return worldDir; }

    public Commands getCommands() { return commands; }

    public void setCommands(Commands commands) { this.commands = commands; }

    // ── levels ───────────────────────────────────────────────────────────
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    public final ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    // ── server thread ────────────────────────────────────────────────────
    public void setServerThread(Thread thread) { this.serverThread = thread; }

    public boolean m_18695_() { return Thread.currentThread() == serverThread; }

    /** Runs the task on the server thread: at once when called there, else queued for runAllTasks. */
    public <V> CompletableFuture<V> m_18691_(Supplier<V> task) {
        CompletableFuture<V> f = new CompletableFuture<>();
        execute(() -> {
            try { f.complete(task.get()); } catch (Throwable t) { f.completeExceptionally(t); }
        });
        return f;
    }

    public void execute(Runnable task) {
        if (m_18695_()) task.run(); else tasks.add(task);
    }

    /** Runs queued tasks (on the server thread). */
    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    // ── running ──────────────────────────────────────────────────────────
    /** One server tick of the levels: queued tasks, then each level's tick. */
    public void tickChildren() {
        runAllTasks();
        for (ServerLevel l : levels.values()) l.tick();
    }

    /** The server thread's loop (run on the calling thread): a tick every 50 ms until halted. */
    public void runServer() {
        setServerThread(Thread.currentThread());
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            tickServer();
            java.util.concurrent.locks.LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    /** One tick between ServerTickEvent START and END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickChildren();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Saves every level's saved data. */
    public void saveAll() { for (ServerLevel l : levels.values()) l.save(); }

    /** Stops the server: it stops running; when waiting from another thread, until the server thread has ended. */
    public void m_7570_(boolean waitForServer) {
        running = false;
        Thread t = serverThread;
        if (waitForServer && !m_18695_() && t != null) {
            try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }
}
