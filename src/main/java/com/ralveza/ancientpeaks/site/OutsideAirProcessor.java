/*
 * Suppresses template air outside the template's filled columns. shape reads a template's saved
 * data once and marks which palette entries are air-like. For every local column with some other
 * block, it records the highest and lowest y. Results are cached per template in a synchronized
 * map with weak keys. During placement the processor passes non-air blocks through, keeps air only
 * at or below its column's highest filled y, and drops all other air. The CODEC always decodes to
 * an instance with the empty shape, and that instance drops every air block.
 */
package com.ralveza.ancientpeaks.site;

import com.mojang.serialization.Codec;
import com.ralveza.ancientpeaks.AncientPeaks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Drops a template's air blocks outside its filled columns: air is only placed in columns
 * that hold non-air blocks, and only up to the highest of them, so the template does not
 * carve empty space into the terrain around and above it.
 */
public class OutsideAirProcessor extends StructureProcessor {

    public static final Codec<OutsideAirProcessor> CODEC = Codec.unit(() -> new OutsideAirProcessor(Shape.EMPTY));

    /** One template's columns: per local (x, z), the highest and lowest y of a non-air block. */
    public record Shape(Map<Long, int[]> columns) {
        static final Shape EMPTY = new Shape(Map.of());
        int[] at(int x, int z) {
            // x fills the high 32 bits and z the low 32, masked so a negative z cannot overwrite
            // x; x 1, z -1 gives 0x1FFFFFFFF.
            long key = (long) x << 32 ^ z & 0xffffffffL;
            return columns.get(key);
        }
    }

    /** Shapes per template, computed once from its saved palette and blocks. */
    private static final Map<StructureTemplate, Shape> SHAPES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The shape of a template; a missing template gets the empty one. */
    public static Shape shape(StructureTemplate template) {
        if (template == null) return Shape.EMPTY;
        // The synchronized map holds its lock while the shape is computed, so two threads never
        // build the same template's shape at once.
        return SHAPES.computeIfAbsent(template, t -> {
            CompoundTag tag = t.m_74618_(new CompoundTag());
            // The blocks are matched against the single "palette" list if present, otherwise
            // against the first of the "palettes" lists, otherwise against none; 10 and 9 are the
            // NBT type ids for compound and list.
            ListTag palette = tag.m_128441_("palette") ? tag.m_128437_("palette", 10)
                    : tag.m_128437_("palettes", 9).isEmpty() ? new ListTag() : tag.m_128437_("palettes", 9).m_128744_(0);
            boolean[] air = new boolean[palette.size()];
            for (int i = 0; i < palette.size(); i++) {
                String name = palette.m_128728_(i).m_128461_("Name");
                air[i] = name.equals("minecraft:air") || name.equals("minecraft:cave_air")
                        || name.equals("minecraft:void_air") || name.equals("minecraft:structure_void");
            }
            Map<Long, int[]> cols = new HashMap<>();
            ListTag blocks = tag.m_128437_("blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag block = blocks.m_128728_(i);
                int state = block.m_128451_("state");
                // Indices outside the palette count as absent, just like air-like entries.
                if (state < 0 || state >= air.length || air[state]) continue;
                ListTag pos = block.m_128437_("pos", 3);
                int x = pos.m_128763_(0), y = pos.m_128763_(1), z = pos.m_128763_(2);
                // The first slot keeps the column maximum and the second the minimum; blocks at y
                // 2 and y 5 give {5, 2}.
                cols.merge((long) x << 32 ^ z & 0xffffffffL, new int[]{y, y},
                        (a, b) -> new int[]{Math.max(a[0], b[0]), Math.min(a[1], b[1])});
            }
            return new Shape(cols);
        });
    }

    private final Shape shape;

    public OutsideAirProcessor(Shape shape) {
        this.shape = shape;
    }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo placed,
            StructurePlaceSettings settings) {
        // Blocks another processor already removed stay removed, and non-air blocks are never
        // touched.
        if (placed == null || !original.f_74676_().m_60795_()) return placed;
        BlockPos lp = original.f_74675_();
        // Lookup uses the block's template-local position, so rotation and mirroring do not change
        // which column it belongs to.
        int[] c = shape.at(lp.m_123341_(), lp.m_123343_());
        // Air is kept only up to the highest filled block of its column.
        return c != null && lp.m_123342_() <= c[0] ? placed : null;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return AncientPeaks.OUTSIDE_AIR.get();
    }
}
