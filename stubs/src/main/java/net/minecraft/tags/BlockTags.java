/* Stand-in for Minecraft's BlockTags (host, not rebuilt here): block tag keys, and their contents as plain sets of the stand-in's own blocks, chosen from each tag's meaning. */
package net.minecraft.tags;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.*;

public final class BlockTags {
    /** Sand. */
    public static final TagKey<Block> f_13029_ = create("sand");
    /** Leaves. */
    public static final TagKey<Block> f_13035_ = create("leaves");
    /** Flowers. */
    public static final TagKey<Block> f_13041_ = create("flowers");
    /** Overworld base stone. */
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld");
    /** Saplings. */
    public static final TagKey<Block> f_13104_ = create("saplings");
    /** Logs and wood. */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** Dirt family. */
    public static final TagKey<Block> f_144274_ = create("dirt");

    /**
     * Tag contents here are fixed lists in code and anything passed to bind. Minecraft's class has
     * no contains or bind, and its tag contents come from data-pack tag files through the block
     * registry.
     */
    private static final Map<TagKey<Block>, Set<Block>> MEMBERS = new ConcurrentHashMap<>();

    private BlockTags() {}

    public static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, new ResourceLocation(name));
    }

    /** True if the block is in the tag. */
    public static boolean contains(TagKey<Block> tag, Block block) {
        Defaults.init();
        Set<Block> s = MEMBERS.get(tag);
        return s != null && s.contains(block);
    }

    /** Adds blocks to a tag (used for the built-in contents and by data-pack tag loading). */
    public static void bind(TagKey<Block> tag, Collection<Block> blocks) {
        MEMBERS.computeIfAbsent(tag, k -> ConcurrentHashMap.newKeySet()).addAll(blocks);
    }

    private static final class Defaults {
        static {
            bind(f_13029_, List.of(Blocks.f_49992_, Blocks.RED_SAND));
            bind(f_13035_, List.of(Blocks.f_50050_, Blocks.f_50051_, Blocks.BIRCH_LEAVES, Blocks.JUNGLE_LEAVES,
                    Blocks.ACACIA_LEAVES, Blocks.f_50055_, Blocks.f_152470_, Blocks.FLOWERING_AZALEA_LEAVES));
            bind(f_13041_, List.of(Blocks.f_50111_, Blocks.f_50112_, Blocks.BLUE_ORCHID, Blocks.f_50114_, Blocks.f_50115_,
                    Blocks.f_50116_, Blocks.ORANGE_TULIP, Blocks.f_50118_, Blocks.PINK_TULIP, Blocks.f_50120_,
                    Blocks.f_50121_, Blocks.LILY_OF_THE_VALLEY, Blocks.SUNFLOWER, Blocks.LILAC, Blocks.ROSE_BUSH,
                    Blocks.PEONY, Blocks.f_152542_, Blocks.FLOWERING_AZALEA_LEAVES, Blocks.f_271445_));
            bind(f_13061_, List.of(Blocks.f_50069_, Blocks.GRANITE, Blocks.DIORITE, Blocks.f_50334_, Blocks.TUFF,
                    Blocks.DEEPSLATE));
            bind(f_13104_, List.of(Blocks.OAK_SAPLING, Blocks.SPRUCE_SAPLING, Blocks.BIRCH_SAPLING,
                    Blocks.DARK_OAK_SAPLING, Blocks.f_152541_, Blocks.f_152542_));
            bind(f_13106_, List.of(Blocks.f_49999_, Blocks.f_50000_, Blocks.BIRCH_LOG, Blocks.JUNGLE_LOG,
                    Blocks.ACACIA_LOG, Blocks.f_50004_, Blocks.STRIPPED_OAK_LOG, Blocks.STRIPPED_SPRUCE_LOG,
                    Blocks.OAK_WOOD, Blocks.SPRUCE_WOOD));
            bind(f_144274_, List.of(Blocks.f_50493_, Blocks.f_50440_, Blocks.f_50599_, Blocks.f_50546_,
                    Blocks.MYCELIUM, Blocks.f_152549_, Blocks.f_152544_, Blocks.f_220864_));
        }

        static void init() {}
    }
}
