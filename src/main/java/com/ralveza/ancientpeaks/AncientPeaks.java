/*
 * Starts the mod and wires its world generation into the game. The constructor reads which
 * optional mods are present, attaches the deferred registers that publish its density function
 * types, surface condition, features, structure types, piece type and processor types, queues
 * three decoration hooks, carries the config file forward and registers it, and subscribes to
 * server events. When the server is about to start, the island zone biomes are resolved into
 * zoneBiomes. Once it has started, gateways are warmed up and island sites are planned, and
 * command registration adds /ruinsoflogres with landing and island subcommands, also reachable as
 * /ancientpeaks.
 */
package com.ralveza.ancientpeaks;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.ralveza.ancientpeaks.compat.GatewayLink;
import com.ralveza.ancientpeaks.site.Boardwalk;
import com.ralveza.ancientpeaks.site.Harbour;
import com.ralveza.ancientpeaks.site.IslandSites;
import com.ralveza.ancientpeaks.site.OutsideAirProcessor;
import com.ralveza.ancientpeaks.site.SiteLootProcessor;
import com.ralveza.ancientpeaks.site.SitePiece;
import com.ralveza.ancientpeaks.site.Trails;
import com.ralveza.ancientpeaks.structure.AnchoredStructure;
import com.ralveza.ancientpeaks.world.DevProbe;
import com.ralveza.ancientpeaks.world.GorgeDecorFeature;
import com.ralveza.ancientpeaks.world.GorgeRiverFeature;
import com.ralveza.ancientpeaks.world.HighlandsAccess;
import com.ralveza.ancientpeaks.world.HighlandsDensity;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandFlood;
import com.ralveza.ancientpeaks.world.IslandSampler;
import com.ralveza.ancientpeaks.world.SteepAny;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(AncientPeaks.MODID)
public class AncientPeaks {
    /**
     * Namespace for every entry registered below and for the island biome resource locations
     * looked up at server start.
     */
    public static final String MODID = "ancientpeaks";

    // companion lore mod: when it is loaded and declares "takesOverGateways" in its mod
    // properties, it handles the gateways instead of this mod.
    public static final String LORE_MODID = "ancientpeaks_lore";

    /** Extra decoration passes, each given the level and a chunk. */
    public static final List<BiConsumer<WorldGenLevel, ChunkPos>> DECORATION_HOOKS = new CopyOnWriteArrayList<>();
    /**
     * Returns true only when the lore mod is loaded and its takesOverGateways property parses as
     * true. The value goes through String.valueOf and Boolean.parseBoolean, so "TRUE" counts,
     * while "yes", a missing key or an absent mod give false. It is looked up on every call, not
     * cached.
     */
    public static boolean loreLoaded() {
        return ModList.get().getModContainerById(LORE_MODID)
                .map(c -> Boolean.parseBoolean(String.valueOf(
                        c.getModInfo().getModProperties().getOrDefault("takesOverGateways", "false"))))
                .orElse(false);
    }
    public static final Logger LOGGER = LogUtils.getLogger();

    // the island's biomes, indexed by zone class id.
    // may contain nulls; resolved when the server is about to start
    public static volatile Holder<Biome>[] zoneBiomes;
    // ordinal = island zone class id
    private static final String[] ZONE_BIOMES = {
            null, "ancient_highlands", "highland_meadow", "highland_forest", "highland_plains",
            "highland_gorge", "highland_shore", "highland_peaks", "highland_tarn"
    };

    /**
     * Each DeferredRegister gathers the entries from the static register calls below, and only
     * publishes them once register(bus) is called in the constructor. The suppliers run at that
     * point, not when this class initialises.
     */
    private static final DeferredRegister<Codec<? extends DensityFunction>> DENSITY_TYPES = DeferredRegister.create(Registries.f_256746_, MODID);
    private static final DeferredRegister<Codec<? extends SurfaceRules.ConditionSource>> CONDITIONS =
            DeferredRegister.create(Registries.f_256793_, MODID);
    /**
     * The supplier hands over the codec taken from SteepAny.CODEC; SteepAny is only touched when
     * the register fires.
     */
    public static final RegistryObject<Codec<? extends SurfaceRules.ConditionSource>> STEEP_ANY =
            CONDITIONS.register("steep_any", () -> SteepAny.CODEC.f_216232_());

    private static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, MODID);

    /**
     * Registered as ancientpeaks:highlands and ancientpeaks:island_flood, the names that worldgen
     * JSON uses to refer to these density function types.
     */
    public static final RegistryObject<Codec<? extends DensityFunction>> HIGHLANDS_DENSITY =
            DENSITY_TYPES.register("highlands", () -> HighlandsDensity.CODEC.f_216232_());
    public static final RegistryObject<Codec<? extends DensityFunction>> ISLAND_FLOOD =
            DENSITY_TYPES.register("island_flood", () -> IslandFlood.CODEC.f_216232_());

    /**
     * Both features use NoneFeatureConfiguration, so their configured forms carry no settings.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> GORGE_DECOR =
            FEATURES.register("gorge_decor", () -> new GorgeDecorFeature(NoneFeatureConfiguration.f_67815_));
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> GORGE_RIVER =
            FEATURES.register("gorge_river", () -> new GorgeRiverFeature(NoneFeatureConfiguration.f_67815_));

    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, MODID);
    /**
     * Two lambdas: the outer one is the register's supplier, and the inner one is the
     * StructureType itself, whose single method returns the structure codec.
     */
    public static final RegistryObject<StructureType<AnchoredStructure>> ANCHORED =
            STRUCTURE_TYPES.register("anchored", () -> () -> AnchoredStructure.CODEC);

    private static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, MODID);
    private static final DeferredRegister<StructureProcessorType<?>> PROCESSORS =
            DeferredRegister.create(Registries.f_256983_, MODID);

    // the island's own structure machinery
    public static final RegistryObject<StructureType<IslandSites>> ISLAND_SITE =
            STRUCTURE_TYPES.register("island_site", () -> () -> IslandSites.CODEC);
    /**
     * The piece type is the SitePiece constructor, which the game calls to rebuild saved site
     * pieces.
     */
    public static final RegistryObject<StructurePieceType> SITE_PIECE =
            PIECES.register("site_piece", () -> SitePiece::new);
    public static final RegistryObject<StructureProcessorType<OutsideAirProcessor>> OUTSIDE_AIR =
            PROCESSORS.register("outside_air", () -> () -> OutsideAirProcessor.CODEC);
    public static final RegistryObject<StructureProcessorType<SiteLootProcessor>> SITE_LOOT =
            PROCESSORS.register("site_loot", () -> () -> SiteLootProcessor.CODEC);

    /**
     * Runs once while the mod loads, and the order of steps matters. The Island flags are set
     * first, before any terrain could read them. The static register fields already exist when
     * their registers are attached to the mod bus. The config file is moved before the spec is
     * registered, so Forge finds it under the new name.
     */
    public AncientPeaks() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // our own island streams, unless Streams Reflowing is installed
        Island.OWN_STREAMS = !ModList.get().isLoaded("streamsreflowing");
        // PLAINS_OPEN is forced to false on every load, and no config value reaches it.
        Island.PLAINS_OPEN = false;
        LOGGER.info("Island streams: {}", Island.OWN_STREAMS ? "our own" : "Streams Reflowing's");
        DevProbe.init();
        IslandMapTrades.register();
        DENSITY_TYPES.register(bus);
        CONDITIONS.register(bus);
        FEATURES.register(bus);
        STRUCTURE_TYPES.register(bus);
        PIECES.register(bus);
        PROCESSORS.register(bus);
        // The list keeps insertion order: Trails, then Harbour, then Boardwalk. A concurrent
        // reader works on a snapshot, since CopyOnWriteArrayList never throws on concurrent
        // iteration.
        DECORATION_HOOKS.add(Trails::decorate);
        DECORATION_HOOKS.add(Harbour::decorate);
        DECORATION_HOOKS.add(Boardwalk::decorate);
        // the pre-rename file: anything on disk carried forward, a fresh install writes the
        // new one
        moveConfig("ancientpeaks-common.toml", RuinsConfig.FILE);
        // Registered under RuinsConfig.FILE. Reads that happen before Forge loads it fall back to
        // the defaults in RuinsConfig's readers.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, RuinsConfig.SPEC,
                RuinsConfig.FILE);

        // Only on the client distribution, so a dedicated server never reaches the settings
        // screen.
        if (FMLEnvironment.dist.isClient()) {
            RuinsSettingsScreen.register();
        }

        MinecraftForge.EVENT_BUS.addListener(this::onServerAboutToStart);
        // Runs after the server has fully started, so its levels exist. Gateway warm-up is skipped
        // when Gateways.enabled() is false, but site planning always runs.
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> {
            // warm up the overworld's gateways, then plan the island sites ahead
            if (Gateways.enabled()) {
                GatewayLink.warmUp(e.getServer().m_129783_());
            }
            IslandSites.planAhead(e.getServer());
        });
        MinecraftForge.EVENT_BUS.addListener(this::onCommands);
    }

    /** Carry a config file forward across the rename (same folder, keeps the user's settings). */
    public static void moveConfig(String from, String to) {
        // Never throws: IOException and any RuntimeException from the file calls are logged, so a
        // failed move cannot abort the constructor.
        try {
            Path dir = FMLPaths.CONFIGDIR.get();
            Path fromPath = dir.resolve(from);
            Path toPath = dir.resolve(to);
            // Moves only when the old file exists and the new one does not. An existing new file
            // is never overwritten, the old file then stays where it is, and after one successful
            // move later starts find nothing to do.
            if (Files.exists(fromPath) && !Files.exists(toPath)) {
                Files.move(fromPath, toPath);
                LOGGER.info("[Ruins of Logres] config {} is now {}", from, to);
            }
        } catch (IOException | RuntimeException e) {
            // a blocked move must not break loading
            LOGGER.warn("[Ruins of Logres] couldn't move config {} to {}", from, to, e);
        }
    }

    /**
     * Fills a new array that runs parallel to ZONE_BIOMES, then publishes it with one volatile
     * write. A reader on another thread therefore sees either the previous reference (null before
     * the first start) or a fully filled array, never a half-filled one. Index 0 is never filled,
     * because ZONE_BIOMES[0] is null and the loop starts at 1. A biome missing from the registry
     * leaves its slot null after an error is logged; for example, a missing highland_tarn leaves
     * arr[8] null, so readers must handle null entries.
     */
    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        // the island biomes exist now: point each zone at its holder
        Registry<Biome> reg = event.getServer().m_206579_().m_175515_(Registries.f_256952_);
        @SuppressWarnings("unchecked")
        Holder<Biome>[] arr = new Holder[ZONE_BIOMES.length];
        for (int i = 1; i < ZONE_BIOMES.length; i++) {
            // Looks up ancientpeaks:<name> among the server's biomes; orElse(null) turns a missing
            // entry into a null slot instead of an exception.
            arr[i] = reg.m_203636_(ResourceKey.m_135785_(Registries.f_256952_,
                    new ResourceLocation(MODID, ZONE_BIOMES[i]))).orElse(null);
            if (arr[i] == null) {
                LOGGER.error("Missing island biome {}", ZONE_BIOMES[i]);
            }
        }
        zoneBiomes = arr;
        LOGGER.info("Ancient Highlands island biomes ready");
    }

    /**
     * Both roots use the same requirement predicate with argument 2. Each subcommand returns 1
     * when it acts, and 0 after sending the player a failure message.
     */
    private void onCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        LiteralCommandNode<CommandSourceStack> node = dispatcher.register(
                Commands.m_82127_("ruinsoflogres").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("landing").executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerLevel level = src.m_81372_();
                            // The sampler is null in a dimension where the islands aren't active.
                            // Here that is folded into a null island, so the player sees the
                            // no-island message.
                            IslandSampler s = ((HighlandsAccess) (Object) level.m_7726_().m_214994_())
                                    .ancientpeaks$sampler();
                            Vec3 p = src.m_81371_();
                            // Sectors are 20000 blocks wide, and floorDiv rounds toward negative
                            // infinity. A coordinate of 45000 falls in sector 2, and -5 falls in
                            // sector -1, where plain division would give 0.
                            Island is = s == null ? null : s.islandInSector(
                                    Math.floorDiv((int) p.f_82479_, IslandSampler.SECTOR),
                                    Math.floorDiv((int) p.f_82481_, IslandSampler.SECTOR));
                            if (is == null) {
                                src.m_81352_(Component.m_237113_("No island in this sector"));
                                return 0;
                            }
                            // The checks run in this order: island presence, then the lore mod,
                            // then the gateway setting. A player outside any island sector sees
                            // that message even when gateways are off.
                            if (loreLoaded()) {
                                src.m_81352_(Component.m_237113_("Gateways are handled by the Chronicles of Logres"));
                                return 0;
                            }
                            if (!Gateways.enabled()) {
                                src.m_81352_(Component.m_237113_("Highland Gateways are off (Immersive Gateways isn't installed, "
                                        + "or they're disabled in the config)"));
                                return 0;
                            }
                            // built off the command thread; the result is only logged
                            src.m_288197_(() -> Component.m_237113_("Building the island gateway in the background..."), false);
                            // runAsync without an executor uses the common ForkJoin pool, so the
                            // returned 1 means the build was queued, not that the gateway exists
                            // yet.
                            CompletableFuture.runAsync(() -> {
                                BlockPos core = GatewayLink.buildIslandGateway(level, s, is);
                                LOGGER.info("Island gateway built at {}", core);
                            }).exceptionally(t -> {
                                LOGGER.error("Could not build the island gateway", t);
                                return null;
                            });
                            return 1;
                        }))
                        .then(Commands.m_82127_("island").executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerLevel level = src.m_81372_();
                            IslandSampler s = ((HighlandsAccess) (Object) level.m_7726_().m_214994_()).ancientpeaks$sampler();
                            if (s == null) {
                                src.m_81352_(Component.m_237113_("Ancient Highlands islands are not active in this dimension"));
                                return 0;
                            }
                            Vec3 p = src.m_81371_();
                            int sx = Math.floorDiv((int) p.f_82479_, IslandSampler.SECTOR);
                            int sz = Math.floorDiv((int) p.f_82481_, IslandSampler.SECTOR);
                            Island best = null;
                            double bestD = Double.MAX_VALUE;
                            // Searches the 3x3 block of sectors around the player's own, because
                            // the nearest island centre can lie in a neighbouring sector. Each
                            // candidate is scored by Math.hypot from its centre (cx, cz) to the
                            // player's position, and the strict < keeps the first one found on a
                            // tie.
                            for (int dx = -1; dx <= 1; dx++) {
                                for (int dz = -1; dz <= 1; dz++) {
                                    Island is = s.islandInSector(sx + dx, sz + dz);
                                    if (is != null) {
                                        double d = Math.hypot(is.cx - p.f_82479_, is.cz - p.f_82481_);
                                        if (d < bestD) {
                                            bestD = d;
                                            best = is;
                                        }
                                    }
                                }
                            }
                            // Unlike landing, this command reports a missing sampler separately,
                            // and only reports no island after all nine sectors come up empty.
                            if (best == null) {
                                src.m_81352_(Component.m_237113_("No island in the surrounding sectors"));
                                return 0;
                            }
                            // The suggested teleport goes to the island centre at a fixed height
                            // of 250. The click event below only places this text in the chat box;
                            // it never runs it.
                            String tp = "/tp @s " + best.cx + " 250 " + best.cz;
                            // The cast truncates, so 1234.9 blocks is shown as 1234.
                            int dist = (int) bestD;
                            int cx = best.cx;
                            int cz = best.cz;
                            int[] arch = best.greatArch();
                            int[] cove = best.landingCove();
                            int[] meadow = best.meadow();
                            String tarns = best.describeTarns();
                            StringBuilder an = new StringBuilder();
                            // Each anchor is written as its key and its two numbers, then three
                            // spaces, for example "main_peak 12, 34   "; the keys are always these
                            // four, in this order.
                            for (String k : new String[]{"plains_village", "plains_castle", "meadow_plateau", "main_peak"}) {
                                int[] w = best.anchor(k);
                                an.append(k).append(' ').append(w[0]).append(", ").append(w[1]).append("   ");
                            }
                            String anchors = an.toString();
                            // one message, with a clickable teleport suggestion
                            Component line = Component.m_237113_("Nearest Ancient Highlands island: " + cx + ", " + cz
                                            + " (" + dist + " blocks) ")
                                    .m_7220_(Component.m_237113_("[teleport]")
                                            .m_130948_(Style.f_131099_
                                                    .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, tp))
                                                    .m_131162_(true)))
                                    .m_7220_(Component.m_237113_("\nGreat arch: " + arch[0] + ", " + arch[1]
                                            + "   Landing beach: " + cove[0] + ", " + cove[1]
                                            + "   Meadow: " + meadow[0] + ", " + meadow[1]
                                            + "\nTarns: " + tarns
                                            + "\nStructure anchors: " + anchors));
                            // Sent as one message: the summary line with the clickable [teleport]
                            // text, then newline-separated lines for the landmarks, the tarns and
                            // the structure anchors.
                            src.m_288197_(() -> line, false);
                            return 1;
                        })));
        // Registered after the main node, because redirect needs the node returned by the first
        // register call. /ancientpeaks island then runs the same executes as /ruinsoflogres
        // island.
        dispatcher.register(Commands.m_82127_("ancientpeaks").requires(s -> s.m_6761_(2)).redirect(node));
    }
}
