/* Stand-in for Minecraft's StructureTemplate (host, not rebuilt here): a block template read from and written to the host's NBT layout (size, palette/palettes, blocks with state index, pos and optional nbt, entities), placed with rotation about the settings' pivot, the processor chain (with Forge's processEntity), and the settings' box clip. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.*;
import org.jetbrains.annotations.Nullable;

import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

public class StructureTemplate {
    /** One list of blocks per palette; all palettes hold the same positions in the same order. */
    private final List<List<StructureBlockInfo>> palettes = new ArrayList<>();
    private final List<StructureEntityInfo> entityInfoList = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public StructureTemplate() {}

    /** Host-internal: a one-palette template from template-local blocks and entities. */
    public StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks, List<StructureEntityInfo> entities) {
        this.size = size;
        palettes.add(new ArrayList<>(blocks));
        entityInfoList.addAll(entities);
    }

    public Vec3i m_163801_() { return size; }

    /** Blocks of the first palette (template-local positions). */
    public List<StructureBlockInfo> blocks() { return palettes.isEmpty() ? List.of() : palettes.get(0); }

    // ---- NBT ----

    public CompoundTag m_74618_(CompoundTag tag) {
        // Each distinct column of states across the palettes gets one index, so every palette's
        // list maps the same index to that block's state in it.
        List<StructureBlockInfo> first = blocks();
        Map<List<BlockState>, Integer> ids = new HashMap<>();
        List<List<BlockState>> order = new ArrayList<>();
        ListTag blocks = new ListTag();
        for (int i = 0; i < first.size(); i++) {
            List<BlockState> key = new ArrayList<>(palettes.size());
            for (List<StructureBlockInfo> p : palettes) key.add(p.get(i).f_74676_());
            Integer id = ids.get(key);
            if (id == null) { id = order.size(); ids.put(key, id); order.add(key); }
            StructureBlockInfo b = first.get(i);
            CompoundTag bt = new CompoundTag();
            bt.m_128365_("pos", ints(b.f_74675_().m_123341_(), b.f_74675_().m_123342_(), b.f_74675_().m_123343_()));
            bt.m_128405_("state", id);
            if (b.f_74677_() != null) bt.m_128365_("nbt", b.f_74677_().m_6426_());
            blocks.add(bt);
        }
        if (palettes.size() <= 1) {
            ListTag pal = new ListTag();
            for (List<BlockState> k : order) pal.add(NbtUtils.writeBlockState(k.get(0)));
            tag.m_128365_("palette", pal);
        } else {
            ListTag all = new ListTag();
            for (int p = 0; p < palettes.size(); p++) {
                ListTag pal = new ListTag();
                for (List<BlockState> k : order) pal.add(NbtUtils.writeBlockState(k.get(p)));
                all.add(pal);
            }
            tag.m_128365_("palettes", all);
        }
        tag.m_128365_("blocks", blocks);
        ListTag ents = new ListTag();
        for (StructureEntityInfo e : entityInfoList) {
            CompoundTag et = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(DoubleTag.m_128500_(e.f_74683_.f_82479_));
            pos.add(DoubleTag.m_128500_(e.f_74683_.f_82480_));
            pos.add(DoubleTag.m_128500_(e.f_74683_.f_82481_));
            et.m_128365_("pos", pos);
            et.m_128365_("blockPos", ints(e.f_74684_.m_123341_(), e.f_74684_.m_123342_(), e.f_74684_.m_123343_()));
            et.m_128365_("nbt", e.f_74685_.m_6426_());
            ents.add(et);
        }
        tag.m_128365_("entities", ents);
        tag.m_128365_("size", ints(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        tag.m_128405_("DataVersion", 3465);
        return tag;
    }

    /** Reads the host's template layout; replaces this template's contents. */
    public void load(CompoundTag tag) {
        palettes.clear();
        entityInfoList.clear();
        ListTag s = tag.m_128437_("size", 3);
        size = s.size() < 3 ? new Vec3i(0, 0, 0) : new Vec3i(s.m_128763_(0), s.m_128763_(1), s.m_128763_(2));
        List<List<BlockState>> stateLists = new ArrayList<>();
        if (tag.m_128441_("palettes")) {
            ListTag all = tag.m_128437_("palettes", 9);
            for (int i = 0; i < all.size(); i++) stateLists.add(states(all.m_128744_(i)));
        } else {
            stateLists.add(states(tag.m_128437_("palette", 10)));
        }
        ListTag blocks = tag.m_128437_("blocks", 10);
        // A state index must be valid in every palette, so all palettes keep the same positions.
        int known = stateLists.stream().mapToInt(List::size).min().orElse(0);
        for (List<BlockState> states : stateLists) {
            List<StructureBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.m_128728_(i);
                int st = b.m_128451_("state");
                if (st < 0 || st >= known) continue;
                ListTag p = b.m_128437_("pos", 3);
                CompoundTag nbt = b.m_128441_("nbt") ? b.m_128469_("nbt").m_6426_() : null;
                list.add(new StructureBlockInfo(new BlockPos(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2)),
                        states.get(st), nbt));
            }
            palettes.add(list);
        }
        ListTag ents = tag.m_128437_("entities", 10);
        for (int i = 0; i < ents.size(); i++) {
            CompoundTag e = ents.m_128728_(i);
            ListTag p = e.m_128437_("pos", 6), bp = e.m_128437_("blockPos", 3);
            if (p.size() < 3 || bp.size() < 3) continue;
            entityInfoList.add(new StructureEntityInfo(new Vec3(p.m_128772_(0), p.m_128772_(1), p.m_128772_(2)),
                    new BlockPos(bp.m_128763_(0), bp.m_128763_(1), bp.m_128763_(2)), e.m_128469_("nbt").m_6426_()));
        }
    }

    private static List<BlockState> states(ListTag list) {
        List<BlockState> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            BlockState st = NbtUtils.readBlockState(list.m_128728_(i));
            out.add(st != null ? st : Blocks.f_50016_.m_49966_());
        }
        return out;
    }

    private static ListTag ints(int... v) {
        ListTag l = new ListTag();
        for (int i : v) l.add(IntTag.m_128679_(i));
        return l;
    }

    // ---- placing ----

    /** Template-local position turned by the settings' rotation about their pivot (no world offset). */
    public static BlockPos m_74563_(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.m_74404_(), settings.m_74407_());
    }

    public static BlockPos transform(BlockPos pos, Rotation rot, BlockPos pivot) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        // Looking down (x east, z south), a clockwise quarter turn takes north (-z) to east (+x).
        return switch (rot) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> pos;
        };
    }

    /** Entity position turned like the blocks: a point inside block cell c lands inside c's image. */
    public static Vec3 transform(Vec3 v, Rotation rot, BlockPos pivot) {
        double x = v.f_82479_, y = v.f_82480_, z = v.f_82481_;
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (rot) {
            case CLOCKWISE_90 -> new Vec3(px + pz + 1 - z, y, pz - px + x);
            case COUNTERCLOCKWISE_90 -> new Vec3(px - pz + z, y, px + pz + 1 - x);
            case CLOCKWISE_180 -> new Vec3(2 * px + 1 - x, y, 2 * pz + 1 - z);
            default -> v;
        };
    }

    /** World box the template covers when placed at pos with these settings. */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos a = m_74563_(settings, BlockPos.f_121853_);
        BlockPos b = m_74563_(settings, new BlockPos(Math.max(0, size.m_123341_() - 1),
                Math.max(0, size.m_123342_() - 1), Math.max(0, size.m_123343_() - 1)));
        return new BoundingBox(Math.min(a.m_123341_(), b.m_123341_()) + pos.m_123341_(),
                Math.min(a.m_123342_(), b.m_123342_()) + pos.m_123342_(),
                Math.min(a.m_123343_(), b.m_123343_()) + pos.m_123343_(),
                Math.max(a.m_123341_(), b.m_123341_()) + pos.m_123341_(),
                Math.max(a.m_123342_(), b.m_123342_()) + pos.m_123342_(),
                Math.max(a.m_123343_(), b.m_123343_()) + pos.m_123343_());
    }

    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        return place(level, pos, pivot, settings, random, flags) != null;
    }

    /** What a placement wrote: blocks (world positions, final states, block-entity NBT) and entities. */
    public record Placed(List<StructureBlockInfo> blocks, List<StructureEntityInfo> entities) {}

    /** Places the template with its origin at pos; pivot is the seed position handed to processors. */
    @Nullable
    public Placed place(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                        RandomSource random, int flags) {
        if (palettes.isEmpty()) return null;
        List<StructureBlockInfo> palette = palettes.size() == 1 ? palettes.get(0)
                : palettes.get(settings.m_230326_(pos).m_188503_(palettes.size()));
        BoundingBox box = settings.getBoundingBox();
        Rotation rot = settings.m_74404_();
        List<StructureBlockInfo> placed = new ArrayList<>();
        for (StructureBlockInfo original : palette) {
            BlockPos world = m_74563_(settings, original.f_74675_()).m_121955_(pos);
            if (box != null && !box.m_71051_(world)) continue;
            StructureBlockInfo current = new StructureBlockInfo(world, original.f_74676_(),
                    original.f_74677_() == null ? null : original.f_74677_().m_6426_());
            for (StructureProcessor p : settings.getProcessors()) {
                current = p.m_7382_(level, pos, pivot, original, current, settings);
                if (current == null) break;
            }
            if (current == null) continue;
            BlockState state = current.f_74676_().rotate(rot);
            level.m_7731_(current.f_74675_(), state, flags);
            StructureBlockInfo done = new StructureBlockInfo(current.f_74675_(), state, current.f_74677_());
            placed.add(done);
            if (done.f_74677_() != null) level.setBlockEntityData(done.f_74675_(), done.f_74677_().m_6426_());
        }
        List<StructureEntityInfo> ents = new ArrayList<>();
        if (!settings.isIgnoreEntities()) {
            for (StructureEntityInfo raw : entityInfoList) {
                BlockPos bp = m_74563_(settings, raw.f_74684_).m_121955_(pos);
                if (box != null && !box.m_71051_(bp)) continue;
                Vec3 v = transform(raw.f_74683_, rot, settings.m_74407_());
                StructureEntityInfo info = new StructureEntityInfo(new Vec3(v.f_82479_ + pos.m_123341_(),
                        v.f_82480_ + pos.m_123342_(), v.f_82481_ + pos.m_123343_()), bp, raw.f_74685_.m_6426_());
                for (StructureProcessor p : settings.getProcessors()) {
                    info = p.processEntity(level, pivot, raw, info, settings, this);
                    if (info == null) break;
                }
                if (info == null) continue;
                ents.add(info);
            }
        }
        return new Placed(placed, ents);
    }

    // ---- infos ----

    /** One template block: position (template-local in the template, world when placed), state, block-entity NBT. */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, @Nullable CompoundTag f_74677_) {}

    /** One template entity: exact position, block position, entity NBT. */
    public static class StructureEntityInfo {
        public final Vec3 f_74683_;
        public final BlockPos f_74684_;
        public final CompoundTag f_74685_;

        public StructureEntityInfo(Vec3 pos, BlockPos blockPos, CompoundTag nbt) {
            this.f_74683_ = pos;
            this.f_74684_ = blockPos;
            this.f_74685_ = nbt;
        }
    }
}
