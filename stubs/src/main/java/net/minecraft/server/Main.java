/* Stand-in for Minecraft's dedicated-server start (net.minecraft.server.Main with Forge's server hooks; host, not
   rebuilt here): weaves and loads the mods, loads the data packs, registers the commands, loads the trades, builds
   the overworld, posts the server events, then runs each line of standard input as a console command.
   Args: [--world DIR (default world)] [--seed N] [--mod ID ...] (ID: an optional stand-in mod in stubs/mods; that
   folder is found above the run folder or the classes, or given by -Dstubs.mods=DIR). */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkPipeline;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureBiomes;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.VillagerTradingManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.loading.ModLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) {
        Path world = Path.of("world");
        Long seed = null;
        List<Path> mods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--seed" -> seed = parseSeed(args[++i]);
                case "--mod" -> mods.add(modDir(args[++i]));
                default -> throw new IllegalArgumentException("Unknown argument " + args[i] + " (use --world DIR, --seed N, --mod ID)");
            }
        }
        loadMods(mods);
        MinecraftServer server = start(world, worldSeed(world, seed), mods);
        console(server, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
        System.exit(0);
    }

    static long parseSeed(String s) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) { return s.hashCode(); }
    }

    /** The given seed, else the one the world was made with, else a random one; kept in <world>/seed.txt. */
    static long worldSeed(Path world, Long given) {
        try {
            Path f = world.resolve("seed.txt");
            long seed = given != null ? given : Files.exists(f) ? Long.parseLong(Files.readString(f).trim()) : new java.util.Random().nextLong();
            Files.createDirectories(world);
            Files.writeString(f, Long.toString(seed));
            return seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The folder of an optional stand-in mod: <stubs.mods>/<id>, else stubs/mods/<id> above the run folder or the classes. */
    public static Path modDir(String id) {
        String prop = System.getProperty("stubs.mods");
        if (prop != null) return Path.of(prop, id);
        try {
            for (Path start : List.of(Path.of("").toAbsolutePath(), Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI())))
                for (Path d = start; d != null; d = d.getParent())
                    if (Files.isRegularFile(d.resolve("stubs/mods").resolve(id).resolve(ModLoader.MODS_TOML))) return d.resolve("stubs/mods").resolve(id);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("No stand-in mod " + id + " (stubs/mods/" + id + "/META-INF/mods.toml)");
    }

    /** Where the overworld's structure starts are kept between runs. */
    static final String STARTS = "data/structures.dat";

    public static void loadMods(List<Path> modDirs) {
        ModLoader.load(Dist.DEDICATED_SERVER, modDirs.stream().map(d -> d.resolve(ModLoader.MODS_TOML).toString()).toList());
    }

    /** Starts the server in the host's order: data packs and registries, commands, trades, ServerAboutToStartEvent,
        the overworld, ServerStartedEvent. */
    public static MinecraftServer start(Path worldDir, long seed, List<Path> modDirs) {
        List<Path> extra = DataPacks.packFolders(worldDir, modDirs);
        DataPacks packs = DataPacks.of(extra);
        StructureBiomes.setPackFolders(extra);
        RegistryAccess.Frozen access = packs.load();
        Commands commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        VillagerTradingManager.loadTrades();
        MinecraftServer server = new MinecraftServer(access, new StructureTemplateManager(extra), worldDir.toFile());
        server.setCommands(commands);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));

        JsonElement dim = packs.read("dimension").get(new ResourceLocation("minecraft", "overworld"));
        ServerLevel level = Overworld.of(server, dim.getAsJsonObject().getAsJsonObject("generator"), seed);
        server.addLevel(level);
        ChunkPipeline.install(level);
        try { ChunkGeneratorStructureState.load(level, worldDir.resolve(STARTS)); } catch (IOException e) { throw new UncheckedIOException(e); }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOGGER.info("Done: world {} with seed {}", worldDir, seed);
        return server;
    }

    /** Apart from Main: verifying Main would load the generator classes its calls pass, before the weaving. */
    private static final class Overworld {
        static ServerLevel of(MinecraftServer server, JsonObject gen, long seed) {
            RegistryAccess.Frozen access = server.m_206579_();
            Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
            MultiNoiseBiomeSource source = MultiNoiseBiomeSource.fromJson(gen.getAsJsonObject("biome_source"),
                    id -> biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, id)).orElse(null));
            NoiseGeneratorSettings settings = access.m_175515_(Registries.NOISE_SETTINGS).m_7745_(new ResourceLocation(gen.get("settings").getAsString()));
            RandomState rs = RandomState.create(settings, BuiltInRegistries.registry(Registries.NOISE).asLookup(), seed);
            return new ServerLevel(server, Level.f_46428_, new NoiseBasedChunkGenerator(source, settings), rs, seed);
        }
    }

    /** A console source: permission 4, in the overworld at 0, 0, 0. */
    public static CommandSourceStack consoleSource(MinecraftServer server, Consumer<Component> output) {
        return new CommandSourceStack(server.m_129783_(), new Vec3(0, 0, 0), 4, output);
    }

    /** Runs the server loop on this thread while another reads commands from `in`; `stop` or end of input stops and saves. */
    public static void console(MinecraftServer server, BufferedReader in, PrintStream out) {
        CommandSourceStack source = consoleSource(server, c -> out.println(plain(c)));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    String cmd = line.trim();
                    if (!cmd.isEmpty()) server.execute(() -> server.getCommands().performPrefixedCommand(source, cmd));
                }
            } catch (IOException e) {
                LOGGER.error("Console input failed", e);
            }
            server.execute(() -> server.m_7570_(false));
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        server.runServer();
        out.println("Stopping the server");
        server.saveAll();
        try {
            if (server.getWorldDir() != null) ChunkGeneratorStructureState.save(server.m_129783_(), server.getWorldDir().toPath().resolve(STARTS));
        } catch (IOException e) {
            LOGGER.error("Saving structure starts failed", e);
        }
    }

    /** Plain text of a component, each click event shown after its text, e.g. [teleport](suggest_command: /tp @s 1 2 3). */
    public static String plain(Component c) {
        StringBuilder b = new StringBuilder(c.getContentsString());
        ClickEvent click = c.getStyle().getClickEvent();
        if (click != null) b.append('(').append(click.getAction().getName()).append(": ").append(click.getValue()).append(')');
        for (Component s : c.getSiblings()) b.append(plain(s));
        return b.toString();
    }
}
