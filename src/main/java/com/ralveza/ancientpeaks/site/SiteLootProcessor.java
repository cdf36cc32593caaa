/*
 * Rewrites block and entity data as a site template is placed. Blocks pass through m_7382_:
 * lecterns are normalised, and chests and barrels get their NBT rebuilt with a loot table and a
 * seed drawn from a random that settings gives for the block's position. Entities pass through
 * processEntity, which resets hanging entities' tile coordinates and strips placeholder books from
 * item frames. The group and barrels fields come from the codec or the constructor and decide
 * which table chests get and how many barrels are restocked.
 */
package com.ralveza.ancientpeaks.site;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralveza.ancientpeaks.AncientPeaks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Assigns loot to the containers of site pieces. Containers that already name one of this
 * mod's own tables keep it; chests get the group's table and a share of barrels (the
 * {@link #barrels} chance) get the stores table, each with a seed from the placement random.
 * Lecterns without a book are placed empty, and item frames holding a blank written book
 * are placed without the book.
 */
public class SiteLootProcessor extends StructureProcessor {

    /**
     * Both fields are optional when decoding, defaulting to group "village" and a barrel chance of
     * 0.35.
     */
    public static final Codec<SiteLootProcessor> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.optionalFieldOf("group", "village").forGetter(p -> p.group),
            Codec.FLOAT.optionalFieldOf("barrels", 0.35f).forGetter(p -> p.barrels))
            .apply(inst, SiteLootProcessor::new));

    static final String OURS = "ancientpeaks:chests/";
    static final String STORES = "ancientpeaks:chests/logres_stores";

    final String group;
    final float barrels;

    public SiteLootProcessor(String group, float barrels) {
        this.group = group;
        this.barrels = barrels;
    }

    /** Loot group for a template path: castle pieces "guard", wizard towers "all", the rest "village". */
    public static String groupFor(String path) {
        // A path such as "castle/keep" gives "guard", so its chests get
        // "ancientpeaks:chests/logres_guard".
        if (path.startsWith("castle/")) return "guard";
        if (path.startsWith("wizard_tower/")) return "all";
        return "village";
    }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current,
            StructurePlaceSettings settings) {
        if (current == null) return null;
        Block block = current.f_74676_().m_60734_();
        // The random comes from settings for this block's position; it supplies both the barrel
        // roll and the loot seed.
        RandomSource random = settings.m_230326_(current.f_74675_());
        if (block instanceof LecternBlock) {
            // A lectern with a book stays as it is; one without is placed empty and without data.
            if (current.f_74677_() != null && current.f_74677_().m_128441_("Book")) return current;
            // The lectern is rebuilt with its f_54467_ property set to false and with no block
            // data.
            return new StructureTemplate.StructureBlockInfo(current.f_74675_(),
                    current.f_74676_().m_61124_(LecternBlock.f_54467_, false), null);
        }
        boolean chest = block instanceof ChestBlock;
        boolean barrel = block instanceof BarrelBlock;
        if (!chest && !barrel) return current;
        CompoundTag nbt = current.f_74677_() == null ? new CompoundTag() : current.f_74677_().m_6426_();
        // Castle tables written under the ancientpeaks_lore namespace count as our own.
        String own = nbt.m_128461_("LootTable")
                .replace("ancientpeaks_lore:chests/castle_", "ancientpeaks:chests/castle_");
        // Tables under the logres_ prefix are always reassigned;
        // "ancientpeaks:chests/logres_village" is replaced, not kept.
        boolean keep = own.startsWith(OURS) && !own.startsWith("ancientpeaks:chests/logres_");
        // A barrel without a kept table is left unchanged when the roll exceeds barrels; at the
        // default 0.35, about a third of such barrels get the stores table.
        if (barrel && !keep && random.m_188501_() > barrels) return current;
        // Stored items are dropped, so the container's contents come from the loot table.
        nbt.m_128473_("Items");
        nbt.m_128359_("id", chest ? "minecraft:chest" : "minecraft:barrel");
        nbt.m_128359_("LootTable", keep ? own : chest
                ? OURS + "logres_" + group : STORES);
        // A fresh seed is written even when the table is kept.
        nbt.m_128356_("LootTableSeed", random.m_188505_());
        return new StructureTemplate.StructureBlockInfo(current.f_74675_(), current.f_74676_(), nbt);
    }

    @Override
    public StructureTemplate.StructureEntityInfo processEntity(LevelReader world, BlockPos seedPos,
            StructureTemplate.StructureEntityInfo raw, StructureTemplate.StructureEntityInfo info,
            StructurePlaceSettings settings, StructureTemplate template) {
        if (info == null) return null;
        // Hanging entities get their tile position from the placed block position.
        String id = info.f_74685_.m_128461_("id");
        if (id.equals("minecraft:item_frame") || id.equals("minecraft:glow_item_frame")
                || id.equals("minecraft:painting")) {
            CompoundTag tag = info.f_74685_.m_6426_();
            // The tile coordinates are set to the entity's block position field.
            tag.m_128405_("TileX", info.f_74684_.m_123341_());
            tag.m_128405_("TileY", info.f_74684_.m_123342_());
            tag.m_128405_("TileZ", info.f_74684_.m_123343_());
            info = new StructureTemplate.StructureEntityInfo(info.f_74683_, info.f_74684_, tag);
        }
        // Only item frames go on to the placeholder check.
        if (!id.equals("minecraft:item_frame") && !id.equals("minecraft:glow_item_frame")) return info;
        // A written book without pages in a frame is a placeholder and is removed.
        CompoundTag item = info.f_74685_.m_128469_("Item");
        // A written book counts as a placeholder when its tag has no "pages" entry.
        boolean placeholder = item.m_128461_("id").equals("minecraft:written_book")
                && !item.m_128469_("tag").m_128441_("pages");
        if (!placeholder) return info;
        CompoundTag bare = info.f_74685_.m_6426_();
        bare.m_128473_("Item");
        return new StructureTemplate.StructureEntityInfo(info.f_74683_, info.f_74684_, bare);
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return AncientPeaks.SITE_LOOT.get();
    }
}
