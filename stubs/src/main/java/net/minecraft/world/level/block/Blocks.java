/* Stand-in for Minecraft's Blocks (host, not rebuilt here): every block the stand-in knows, each registered under its id (e.g. minecraft:stone). */
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.*;
import net.minecraft.world.phys.shapes.Shapes;

public class Blocks {
    private static final Map<String, Block> BY_ID = Collections.synchronizedMap(new LinkedHashMap<>());

    public static final Block f_50016_ = register("air", new AirBlock(p(MapColor.NONE)));
    public static final Block AIR = f_50016_;
    public static final Block CAVE_AIR = register("cave_air", new AirBlock(p(MapColor.NONE)));
    public static final Block VOID_AIR = register("void_air", new AirBlock(p(MapColor.NONE)));

    // stone and rock
    public static final Block f_50069_ = solid("stone", MapColor.STONE);
    public static final Block GRANITE = solid("granite", MapColor.DIRT);
    public static final Block DIORITE = solid("diorite", MapColor.QUARTZ);
    public static final Block f_50334_ = solid("andesite", MapColor.STONE);
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(p(MapColor.DEEPSLATE)));
    public static final Block TUFF = solid("tuff", MapColor.TERRACOTTA_GRAY);
    public static final Block f_152497_ = solid("calcite", MapColor.TERRACOTTA_WHITE);
    public static final Block BEDROCK = solid("bedrock", MapColor.STONE);
    public static final Block f_50652_ = solid("cobblestone", MapColor.STONE);
    public static final Block f_50079_ = solid("mossy_cobblestone", MapColor.STONE);
    public static final Block STONE_BRICKS = solid("stone_bricks", MapColor.STONE);
    public static final Block f_50223_ = solid("mossy_stone_bricks", MapColor.STONE);
    public static final Block CRACKED_STONE_BRICKS = solid("cracked_stone_bricks", MapColor.STONE);
    public static final Block CHISELED_STONE_BRICKS = solid("chiseled_stone_bricks", MapColor.STONE);
    public static final Block SMOOTH_STONE = solid("smooth_stone", MapColor.STONE);
    public static final Block SANDSTONE = solid("sandstone", MapColor.SAND);
    public static final Block f_152537_ = solid("dripstone_block", MapColor.TERRACOTTA_BROWN);

    // soil
    public static final Block f_50440_ = register("grass_block", new SnowyDirtBlock(p(MapColor.GRASS)));
    public static final Block f_50493_ = solid("dirt", MapColor.DIRT);
    public static final Block f_50546_ = solid("coarse_dirt", MapColor.DIRT);
    public static final Block f_50599_ = register("podzol", new SnowyDirtBlock(p(MapColor.PODZOL)));
    public static final Block MYCELIUM = register("mycelium", new SnowyDirtBlock(p(MapColor.COLOR_PURPLE)));
    public static final Block f_152549_ = solid("rooted_dirt", MapColor.DIRT);
    public static final Block f_220864_ = register("mud", new Block(p(MapColor.TERRACOTTA_CYAN)
            .collision(Shapes.box16(0, 0, 0, 16, 14, 16)).support(Shapes.block())));
    public static final Block f_220844_ = solid("mud_bricks", MapColor.TERRACOTTA_LIGHT_GRAY);
    public static final Block f_220849_ = register("mud_brick_slab", new SlabBlock(p(MapColor.TERRACOTTA_LIGHT_GRAY)));
    public static final Block f_152544_ = solid("moss_block", MapColor.COLOR_GREEN);
    public static final Block f_152543_ = register("moss_carpet", new Block(p(MapColor.COLOR_GREEN)
            .shape(Shapes.box16(0, 0, 0, 16, 1, 16))));
    /**
     * Sand, red sand and gravel are plain Block instances in this stub, whereas Minecraft makes
     * them falling blocks (SandBlock, GravelBlock).
     */
    public static final Block f_49992_ = solid("sand", MapColor.SAND);
    public static final Block RED_SAND = solid("red_sand", MapColor.COLOR_ORANGE);
    public static final Block f_49994_ = solid("gravel", MapColor.STONE);
    public static final Block f_50129_ = solid("clay", MapColor.CLAY);
    public static final Block f_50135_ = register("soul_sand", new Block(p(MapColor.COLOR_BROWN)
            .collision(Shapes.box16(0, 0, 0, 16, 14, 16)).support(Shapes.block())));
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(p(MapColor.SNOW)));
    public static final Block f_50127_ = solid("snow_block", MapColor.SNOW);
    public static final Block ICE = register("ice", new Block(p(MapColor.ICE).noOcclusion()));
    public static final Block PACKED_ICE = solid("packed_ice", MapColor.ICE);

    // fluids
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, p(MapColor.WATER)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, p(MapColor.FIRE)));

    // trees
    public static final Block f_49999_ = pillar("oak_log", MapColor.WOOD);
    public static final Block f_50000_ = pillar("spruce_log", MapColor.PODZOL);
    public static final Block BIRCH_LOG = pillar("birch_log", MapColor.SAND);
    public static final Block JUNGLE_LOG = pillar("jungle_log", MapColor.DIRT);
    public static final Block ACACIA_LOG = pillar("acacia_log", MapColor.COLOR_ORANGE);
    public static final Block f_50004_ = pillar("dark_oak_log", MapColor.COLOR_BROWN);
    public static final Block STRIPPED_OAK_LOG = pillar("stripped_oak_log", MapColor.WOOD);
    public static final Block STRIPPED_SPRUCE_LOG = pillar("stripped_spruce_log", MapColor.PODZOL);
    public static final Block OAK_WOOD = pillar("oak_wood", MapColor.WOOD);
    public static final Block SPRUCE_WOOD = pillar("spruce_wood", MapColor.PODZOL);
    public static final Block OAK_PLANKS = solid("oak_planks", MapColor.WOOD);
    public static final Block SPRUCE_PLANKS = solid("spruce_planks", MapColor.PODZOL);
    public static final Block DARK_OAK_PLANKS = solid("dark_oak_planks", MapColor.COLOR_BROWN);
    public static final Block f_50050_ = leaves("oak_leaves");
    public static final Block f_50051_ = leaves("spruce_leaves");
    public static final Block BIRCH_LEAVES = leaves("birch_leaves");
    public static final Block JUNGLE_LEAVES = leaves("jungle_leaves");
    public static final Block ACACIA_LEAVES = leaves("acacia_leaves");
    public static final Block f_50055_ = leaves("dark_oak_leaves");
    public static final Block f_152470_ = leaves("azalea_leaves");
    public static final Block FLOWERING_AZALEA_LEAVES = leaves("flowering_azalea_leaves");
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(p(MapColor.PLANT)));
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", new SaplingBlock(p(MapColor.PLANT)));
    public static final Block BIRCH_SAPLING = register("birch_sapling", new SaplingBlock(p(MapColor.PLANT)));
    public static final Block DARK_OAK_SAPLING = register("dark_oak_sapling", new SaplingBlock(p(MapColor.PLANT)));

    // plants
    public static final Block f_50034_ = register("grass", new Block(plant().replaceable()));
    public static final Block f_50035_ = register("fern", new Block(plant().replaceable()));
    public static final Block f_50036_ = register("dead_bush", new Block(p(MapColor.WOOD).noCollission().replaceable()));
    public static final Block f_50037_ = register("seagrass",
            new Block(p(MapColor.WATER).noCollission().replaceable().alwaysWater()));
    public static final Block f_50038_ = register("tall_seagrass",
            new TallSeagrassBlock(p(MapColor.WATER).noCollission().replaceable()));
    public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(plant().replaceable()));
    public static final Block f_50360_ = register("large_fern", new DoublePlantBlock(plant().replaceable()));
    /**
     * Every flower is a plain Block here, whereas Minecraft uses FlowerBlock, which also carries a
     * suspicious stew effect.
     */
    public static final Block f_50111_ = flower("dandelion");
    public static final Block f_50112_ = flower("poppy");
    public static final Block BLUE_ORCHID = flower("blue_orchid");
    public static final Block f_50114_ = flower("allium");
    public static final Block f_50115_ = flower("azure_bluet");
    public static final Block f_50116_ = flower("red_tulip");
    public static final Block ORANGE_TULIP = flower("orange_tulip");
    public static final Block f_50118_ = flower("white_tulip");
    public static final Block PINK_TULIP = flower("pink_tulip");
    public static final Block f_50120_ = flower("oxeye_daisy");
    public static final Block f_50121_ = flower("cornflower");
    public static final Block LILY_OF_THE_VALLEY = flower("lily_of_the_valley");
    public static final Block SUNFLOWER = register("sunflower", new DoublePlantBlock(plant()));
    public static final Block LILAC = register("lilac", new DoublePlantBlock(plant()));
    public static final Block ROSE_BUSH = register("rose_bush", new DoublePlantBlock(plant()));
    public static final Block PEONY = register("peony", new DoublePlantBlock(plant()));
    public static final Block f_50072_ = register("brown_mushroom", new Block(p(MapColor.COLOR_BROWN).noCollission()));
    public static final Block f_50073_ = register("red_mushroom", new Block(p(MapColor.COLOR_RED).noCollission()));
    public static final Block f_50685_ = register("sweet_berry_bush", new SweetBerryBushBlock(p(MapColor.PLANT)));
    public static final Block f_271445_ = register("pink_petals", new PinkPetalsBlock(p(MapColor.PLANT)));
    public static final Block f_152541_ = register("azalea", new Block(p(MapColor.PLANT).noOcclusion()));
    public static final Block f_152542_ = register("flowering_azalea", new Block(p(MapColor.PLANT).noOcclusion()));
    public static final Block f_152540_ = register("spore_blossom", new Block(plant()));
    public static final Block f_152538_ = register("cave_vines", new CaveVinesBlock(p(MapColor.PLANT)));
    public static final Block f_152539_ = register("cave_vines_plant", new CaveVinesPlantBlock(p(MapColor.PLANT)));
    public static final Block f_152545_ = register("big_dripleaf", new BigDripleafBlock(p(MapColor.PLANT)));
    public static final Block f_152546_ = register("big_dripleaf_stem", new BigDripleafStemBlock(p(MapColor.PLANT)));
    public static final Block f_152547_ = register("small_dripleaf", new SmallDripleafBlock(plant()));
    public static final Block f_152475_ = register("glow_lichen", new GlowLichenBlock(p(MapColor.GLOW_LICHEN).replaceable()));
    public static final Block f_50191_ = register("vine", new VineBlock(p(MapColor.PLANT).replaceable()));
    /**
     * The lily pad is a plain Block here, whereas Minecraft uses WaterlilyBlock.
     */
    public static final Block f_50196_ = register("lily_pad", new Block(p(MapColor.PLANT).noOcclusion()
            .shape(Shapes.box16(1, 0, 1, 15, 1.5, 15))));
    public static final Block f_50575_ = register("kelp", new KelpBlock(p(MapColor.WATER)));
    public static final Block f_50576_ = register("kelp_plant", new KelpPlantBlock(p(MapColor.WATER)));
    public static final Block f_50567_ = register("sea_pickle", new SeaPickleBlock(p(MapColor.COLOR_GREEN)));
    public static final Block f_50628_ = register("bubble_column", new BubbleColumnBlock(p(MapColor.WATER)));
    public static final Block f_152588_ = register("pointed_dripstone", new PointedDripstoneBlock(p(MapColor.TERRACOTTA_BROWN)));

    // built things
    public static final Block f_50184_ = register("chain", new ChainBlock(p(MapColor.METAL)));
    public static final Block f_50681_ = register("lantern", new LanternBlock(p(MapColor.METAL)));
    public static final Block f_50335_ = pillar("hay_block", MapColor.COLOR_YELLOW);
    public static final Block f_50453_ = pillar("bone_block", MapColor.SAND);
    public static final Block CHEST = register("chest", new ChestBlock(p(MapColor.WOOD)));
    public static final Block BARREL = register("barrel", new BarrelBlock(p(MapColor.WOOD)));
    public static final Block LECTERN = register("lectern", new LecternBlock(p(MapColor.WOOD)));
    public static final Block BOOKSHELF = solid("bookshelf", MapColor.WOOD);
    public static final Block CRAFTING_TABLE = solid("crafting_table", MapColor.WOOD);
    public static final Block GLASS = register("glass", new Block(p(MapColor.NONE).noOcclusion()));
    /**
     * The torch is a plain Block with no collision here, whereas Minecraft uses TorchBlock.
     */
    public static final Block TORCH = register("torch", new Block(p(MapColor.NONE).noCollission()));
    public static final Block JIGSAW = solid("jigsaw", MapColor.COLOR_LIGHT_GRAY);
    public static final Block STRUCTURE_BLOCK = solid("structure_block", MapColor.COLOR_LIGHT_GRAY);
    public static final Block STRUCTURE_VOID = register("structure_void",
            new Block(p(MapColor.NONE).noCollission().replaceable()));

    /**
     * Each block gets only a map color here, plus what the caller adds; Minecraft's own blocks
     * also set strength, sound type and tool requirements, and this stub sets none of these.
     */
    private static BlockBehaviour.Properties p(MapColor color) { return BlockBehaviour.Properties.of().mapColor(color); }

    private static BlockBehaviour.Properties plant() { return p(MapColor.PLANT).noCollission(); }

    private static Block solid(String id, MapColor color) { return register(id, new Block(p(color))); }

    private static Block pillar(String id, MapColor color) { return register(id, new RotatedPillarBlock(p(color))); }

    private static Block leaves(String id) { return register(id, new LeavesBlock(p(MapColor.PLANT))); }

    private static Block flower(String id) { return register(id, new Block(plant())); }

    /** Registers a block under an id ("stone" means "minecraft:stone"); the block then knows its id. */
    public static <T extends Block> T register(String id, T block) {
        ResourceLocation rl = new ResourceLocation(id.contains(":") ? id : "minecraft:" + id);
        String key = rl.m_135827_() + ":" + rl.m_135815_();
        synchronized (BY_ID) {
            if (BY_ID.containsKey(key)) throw new IllegalStateException("Duplicate block id " + key);
            if (block.id != null) throw new IllegalStateException(block + " is already registered");
            block.id = rl;
            BY_ID.put(key, block);
        }
        return block;
    }

    /** The block with this id, or null when unknown. */
    public static Block byId(ResourceLocation id) {
        // An unknown id gives null in this stub, whereas a lookup in Minecraft's block registry
        // gives air for an id it does not know.
        return id == null ? null : BY_ID.get(id.m_135827_() + ":" + id.m_135815_());
    }

    /** The id of a block (null if it was never registered). */
    public static ResourceLocation idOf(Block block) { return block.id; }

    public static Collection<Block> all() {
        synchronized (BY_ID) { return java.util.List.copyOf(BY_ID.values()); }
    }
}
