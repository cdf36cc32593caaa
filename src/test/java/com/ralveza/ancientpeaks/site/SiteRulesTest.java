/*
 * Checks the site rules by hand, with no running world. It covers which loot table
 * SiteLootProcessor writes into container data, which template blocks OutsideAirProcessor keeps,
 * how IslandSites lists templates, and where a lot's door lands for each rotation. Each test
 * builds its block infos, templates or lots directly and calls the rule on them. The processors
 * get null levels and origin positions, so their answers can depend only on the block info and the
 * state built into them.
 */
package com.ralveza.ancientpeaks.site;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import org.junit.jupiter.api.Test;

class SiteRulesTest {
    /**
     * Puts the block state and a tag at the origin and runs the pair through the processor as both
     * arguments. A null table leaves the tag empty, which stands for a container placed without
     * any loot table.
     */
    static StructureBlockInfo loot(SiteLootProcessor p, BlockState s, String table) {
        CompoundTag t = new CompoundTag();
        if (table != null) t.m_128359_("LootTable", table);
        StructureBlockInfo i = new StructureBlockInfo(BlockPos.f_121853_, s, t);
        return p.m_7382_(null, BlockPos.f_121853_, BlockPos.f_121853_, i, i, new StructurePlaceSettings());
    }

    @Test
    void lootTableChoice() {
        // all uses the group groupFor gives for "castle/keep" with 1, none uses "village" with 0.
        // The checks below show that all writes the guard table for a chest with no table and for
        // one with a village table, and the stores table for a barrel. They also show that none
        // moves a lore-namespace table to the same path under ancientpeaks and leaves a barrel
        // without a table.
        SiteLootProcessor all = new SiteLootProcessor(SiteLootProcessor.groupFor("castle/keep"), 1), none = new SiteLootProcessor("village", 0);
        assertEquals("ancientpeaks:chests/logres_guard", loot(all, Blocks.CHEST.m_49966_(), null).f_74677_().m_128461_("LootTable"));
        assertEquals("ancientpeaks:chests/logres_guard", loot(all, Blocks.CHEST.m_49966_(), "ancientpeaks:chests/logres_village").f_74677_().m_128461_("LootTable"));
        assertEquals("ancientpeaks:chests/castle_armoury", loot(none, Blocks.CHEST.m_49966_(), "ancientpeaks_lore:chests/castle_armoury").f_74677_().m_128461_("LootTable"));
        assertEquals("ancientpeaks:chests/logres_stores", loot(all, Blocks.BARREL.m_49966_(), null).f_74677_().m_128461_("LootTable"));
        assertFalse(loot(none, Blocks.BARREL.m_49966_(), null).f_74677_().m_128441_("LootTable"));
        assertEquals("all", SiteLootProcessor.groupFor("wizard_tower/a"));
        // A lectern with LecternBlock.f_54467_ set true comes back with null data and that
        // property false, even under the processor that writes no tables.
        StructureBlockInfo lectern = loot(none, Blocks.LECTERN.m_49966_().m_61124_(LecternBlock.f_54467_, true), null);
        assertNull(lectern.f_74677_());
        assertFalse(lectern.f_74676_().m_61143_(LecternBlock.f_54467_));
    }

    @Test
    void outsideAirIsKeptOnlyUpToItsColumnsTop() {
        BlockState air = Blocks.f_50016_.m_49966_();
        // Column x 0 holds a f_50652_ block at y 2, with air below it at y 1 and above it at y 3,
        // while column x 1 holds only air at y 0. The expected result keeps the block and the air
        // under it and drops the air above it and the air in a column with no block.
        StructureTemplate t = new StructureTemplate(new Vec3i(2, 4, 1), List.of(new StructureBlockInfo(new BlockPos(0, 2, 0), Blocks.f_50652_.m_49966_(), null),
                new StructureBlockInfo(new BlockPos(0, 1, 0), air, null), new StructureBlockInfo(new BlockPos(0, 3, 0), air, null),
                new StructureBlockInfo(new BlockPos(1, 0, 0), air, null)), List.of());
        // The shape is taken once from the whole template, so each air block is judged against its
        // column's top rather than by itself. A null result from the processor means the block is
        // dropped.
        OutsideAirProcessor p = new OutsideAirProcessor(OutsideAirProcessor.shape(t));
        boolean[] kept = new boolean[4];
        for (int i = 0; i < 4; i++) { StructureBlockInfo b = t.blocks().get(i); kept[i] = p.m_7382_(null, null, null, b, b, null) != null; }
        assertArrayEquals(new boolean[]{true, true, false, false}, kept);
    }

    @Test
    void templatesListsOneFolderLevel() {
        StructureTemplateManager mgr = new StructureTemplateManager(StructureTemplateManager.class.getClassLoader(), List.of(), ns -> false);
        for (String id : List.of("ancientpeaks:village/houses/b", "ancientpeaks:village/houses/_wip", "ancientpeaks:village/houses/old/a",
                "ancientpeaks:village/houses_lore/c", "other:village/houses/d", "ancientpeaks:village/houses/a"))
            mgr.put(new ResourceLocation(id), new StructureTemplate());
        // Only a and b are listed, sorted even though b was put first. _wip starts with an
        // underscore, old/a is one folder deeper, houses_lore is a different folder that only
        // shares a prefix, and other: is another namespace.
        assertEquals(List.of(new ResourceLocation("ancientpeaks:village/houses/a"), new ResourceLocation("ancientpeaks:village/houses/b")),
                IslandSites.templates(mgr, "village/houses"));
    }

    @Test
    void lotDoorsFaceTheirRotation() {
        // The lot is centred at (10, 20) and its door sits 3 blocks out along the rotation's
        // facing: +z for NONE, -x for clockwise 90, -z for 180 and +x for counter-clockwise 90.
        int[][] want = {{10, 23}, {7, 20}, {10, 17}, {13, 20}};
        Rotation[] rots = {Rotation.NONE, Rotation.CLOCKWISE_90, Rotation.CLOCKWISE_180, Rotation.COUNTERCLOCKWISE_90};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(want[i], new IslandSites.Lot(new ResourceLocation("ancientpeaks:village/houses/a"), 10, 20, rots[i], 9, 11, 1).door());
            int[] d = IslandSites.dir(rots[i]);
            // Each unit step from dir, scaled by 5, turns back into the same rotation through
            // facing, so the two functions undo each other.
            assertEquals(rots[i], IslandSites.facing(0, 0, d[0] * 5, d[1] * 5));
        }
        // With a farms template and 2 as the last argument, the door is 6 blocks out instead of 3.
        assertArrayEquals(new int[]{10, 26}, new IslandSites.Lot(new ResourceLocation("ancientpeaks:village/farms/f"), 10, 20, Rotation.NONE, 9, 11, 2).door());
        // An exact diagonal, 5 along both axes, falls to NONE.
        assertEquals(Rotation.NONE, IslandSites.facing(0, 0, 5, 5));
    }
}
