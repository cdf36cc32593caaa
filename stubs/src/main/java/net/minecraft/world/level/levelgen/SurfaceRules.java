/* Stand-in for Minecraft's SurfaceRules (host, not rebuilt here): surface rules replace the default block of a column with surface blocks (grass, dirt, sand...) by conditions read from a moving Context. */
package net.minecraft.world.level.levelgen;

import com.google.gson.*;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.*;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.*;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class SurfaceRules {
    /** A block state as in the host's JSON: {"Name": id, "Properties": {name: value}}. */
    public static final Codec<BlockState> BLOCK_STATE = DensityFunctions.codec(j -> {
        if (!(j instanceof JsonObject o) || !o.has("Name")) return DataResult.error("Not a block state: " + j);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", o.get("Name").getAsString());
        if (o.has("Properties")) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("Properties").entrySet()) {
                props.m_128359_(e.getKey(), e.getValue().getAsString());
            }
            tag.m_128365_("Properties", props);
        }
        return DataResult.success(NbtUtils.readBlockState(tag));
    }, s -> {
        CompoundTag tag = NbtUtils.writeBlockState(s);
        JsonObject o = new JsonObject();
        o.addProperty("Name", tag.m_128461_("Name"));
        if (tag.m_128441_("Properties")) {
            CompoundTag props = tag.m_128469_("Properties");
            JsonObject p = new JsonObject();
            for (String k : props.m_128431_()) p.addProperty(k, props.m_128461_(k));
            o.add("Properties", p);
        }
        return DataResult.success(o);
    });

    /** Builds a condition reading the context each time it is tested. */
    public interface ConditionSource extends Function<Context, Condition> {
        Codec<ConditionSource> CODEC = conditionCodec();

        KeyDispatchDataCodec<? extends ConditionSource> m_213794_();
    }

    @FunctionalInterface
    public interface Condition {
        boolean test();
    }

    /** Builds a rule over the context; rules give a block or null (no change). */
    public interface RuleSource extends Function<Context, SurfaceRule> {
        Codec<RuleSource> CODEC = ruleCodec();

        KeyDispatchDataCodec<? extends RuleSource> codec();
    }

    @FunctionalInterface
    public interface SurfaceRule {
        @Nullable BlockState tryApply(int x, int y, int z);
    }

    /** Blocks of one column by y. */
    public interface BlockColumn {
        BlockState getBlock(int y);
        void setBlock(int y, BlockState state);
    }

    /** Where the rules are: the chunk, the column and block, the depths of stone above and below, the water above. */
    public static final class Context {
        final ChunkAccess chunk;
        final int minY, maxY;
        int blockX, blockY, blockZ;
        int surfaceDepth;
        int waterHeight = Integer.MIN_VALUE;
        int stoneDepthAbove, stoneDepthBelow;

        /** minY inclusive, maxY exclusive; the stand-in's conditions read no biome. */
        public Context(ChunkAccess chunk, int minY, int maxY) {
            this.chunk = chunk;
            this.minY = minY;
            this.maxY = maxY;
        }

        public void updateXZ(int x, int z) {
            blockX = x;
            blockZ = z;
            // The surface depth is 3, 4 or 5, taken from a hash of the column. Minecraft instead
            // derives it from a surface noise, so it changes smoothly from column to column.
            surfaceDepth = 3 + Math.floorMod(hash(x, z), 3);
        }

        public void updateY(int stoneDepthAbove, int stoneDepthBelow, int waterHeight, int x, int y, int z) {
            this.stoneDepthAbove = stoneDepthAbove;
            this.stoneDepthBelow = stoneDepthBelow;
            this.waterHeight = waterHeight;
            this.blockX = x;
            this.blockY = y;
            this.blockZ = z;
        }


        static int hash(int x, int z) {
            long h = x * 3129871L ^ z * 116129781L;
            h = h * h * 42317861L + h * 11L;
            return (int) (h >> 16);
        }
    }

    /** Runs {@code rule} (built over {@code ctx}) down the column (x, z) from ctx's maxY - 1 to minY: each block equal to {@code defaultBlock} gets the rule's block, if any. */
    public static void applyToColumn(SurfaceRule rule, Context ctx, int x, int z, BlockColumn column, BlockState defaultBlock) {
        ctx.updateXZ(x, z);
        int stoneAbove = 0;
        int runBottom = 0;
        int waterHeight = Integer.MIN_VALUE;
        for (int y = ctx.maxY - 1; y >= ctx.minY; y--) {
            BlockState s = column.getBlock(y);
            if (s.m_60795_()) { stoneAbove = 0; waterHeight = Integer.MIN_VALUE; continue; }
            if (!s.m_60819_().m_76178_()) {
                if (waterHeight == Integer.MIN_VALUE) waterHeight = y + 1;
                stoneAbove = 0;
                continue;
            }
            if (stoneAbove == 0) {
                runBottom = y;
                while (runBottom - 1 >= ctx.minY && solid(column.getBlock(runBottom - 1))) runBottom--;
            }
            stoneAbove++;
            if (s.m_60734_() != defaultBlock.m_60734_()) continue;
            ctx.updateY(stoneAbove, y - runBottom + 1, waterHeight, x, y, z);
            BlockState r = rule.tryApply(x, y, z);
            if (r != null) column.setBlock(y, r);
        }
    }

    /** Builds {@code source} over {@code ctx} and runs it down one column. */
    public static void applyToColumn(RuleSource source, Context ctx, int x, int z, BlockColumn column, BlockState defaultBlock) {
        applyToColumn(source.apply(ctx), ctx, x, z, column, defaultBlock);
    }

    private static boolean solid(BlockState s) { return !s.m_60795_() && s.m_60819_().m_76178_(); }

    // ---- codecs ----

    private static final Map<ResourceLocation, Codec<? extends RuleSource>> RULE_TYPES = new LinkedHashMap<>();

    private static synchronized Codec<? extends RuleSource> ruleType(ResourceLocation id) { bootstrap(); return RULE_TYPES.get(id); }

    private static synchronized ResourceLocation ruleId(RuleSource r) {
        bootstrap();
        Codec<? extends RuleSource> c = r.codec().f_216232_();
        for (Map.Entry<ResourceLocation, Codec<? extends RuleSource>> e : RULE_TYPES.entrySet()) if (e.getValue() == c) return e.getKey();
        return null;
    }

    private static MappedRegistry<Codec<? extends ConditionSource>> conditionTypes() {
        bootstrap();
        return BuiltInRegistries.registry(Registries.f_256793_);
    }

    private static Codec<ConditionSource> conditionCodec() {
        Codec<ConditionSource> d = ResourceLocation.CODEC.dispatch("type",
                c -> conditionTypes().getResourceKey(c.m_213794_().f_216232_()).map(ResourceKey::m_135782_).orElse(null),
                id -> conditionTypes().m_7745_(id));
        return checked(d, "surface condition", id -> conditionTypes().m_7745_(id) != null,
                c -> conditionTypes().getResourceKey(c.m_213794_().f_216232_()).isPresent());
    }

    private static Codec<RuleSource> ruleCodec() {
        Codec<RuleSource> d = ResourceLocation.CODEC.dispatch("type", SurfaceRules::ruleId, SurfaceRules::ruleType);
        return checked(d, "surface rule", id -> ruleType(id) != null, r -> ruleId(r) != null);
    }

    private static <A> Codec<A> checked(Codec<A> dispatch, String what, java.util.function.Predicate<ResourceLocation> known,
                                        java.util.function.Predicate<A> registered) {
        return DensityFunctions.codec(j -> {
            if (!(j instanceof JsonObject o) || !o.has("type")) return DataResult.error("Not a " + what + ": " + j);
            ResourceLocation id = ResourceLocation.m_135820_(o.get("type").getAsString());
            if (id == null || !known.test(id)) return DataResult.error("Unknown " + what + " type " + o.get("type"));
            return dispatch.parse(o);
        }, a -> registered.test(a) ? dispatch.encodeStart(a) : DataResult.error("Unregistered " + what + " type of " + a));
    }

    public static void bootstrap() { Types.init(); }

    /** Registers the stand-in's condition and rule types once. */
    static final class Types {
        static {
            // Only these two condition types and three rule types are registered. Any other type
            // in a surface_rule file, such as biome, y_above, noise_threshold or not, fails to
            // parse here with an unknown-type error, although Minecraft defines those types.
            condition("stone_depth", StoneDepthCheck.CODEC);
            condition("water", WaterCheck.CODEC);
            RULE_TYPES.put(new ResourceLocation("minecraft", "block"), BlockRule.CODEC.f_216232_());
            RULE_TYPES.put(new ResourceLocation("minecraft", "sequence"), SequenceRule.CODEC.f_216232_());
            RULE_TYPES.put(new ResourceLocation("minecraft", "condition"), TestRule.CODEC.f_216232_());
        }

        static void init() {}

        private static void condition(String name, KeyDispatchDataCodec<? extends ConditionSource> codec) {
            MappedRegistry<Codec<? extends ConditionSource>> reg = BuiltInRegistries.registry(Registries.f_256793_);
            ResourceKey<Codec<? extends ConditionSource>> key = ResourceKey.m_135785_(Registries.f_256793_, new ResourceLocation("minecraft", name));
            if (reg.m_7745_(key.m_135782_()) == null) reg.register(key, codec.f_216232_());
        }
    }

    // ---- conditions ----

    /** Depth of stone above (floor) or below (ceiling) is at most 1 + offset (+ surface depth) (+ a per-column 0..secondary). */
    public record StoneDepthCheck(int offset, boolean addSurfaceDepth, int secondaryDepthRange, String surfaceType)
            implements ConditionSource {
        static final KeyDispatchDataCodec<StoneDepthCheck> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("offset", 0).forGetter(StoneDepthCheck::offset),
                Codec.BOOL.optionalFieldOf("add_surface_depth", false).forGetter(StoneDepthCheck::addSurfaceDepth),
                Codec.INT.optionalFieldOf("secondary_depth_range", 0).forGetter(StoneDepthCheck::secondaryDepthRange),
                Codec.STRING.optionalFieldOf("surface_type", "floor").forGetter(StoneDepthCheck::surfaceType))
                .apply(i, StoneDepthCheck::new)));

        @Override public KeyDispatchDataCodec<? extends ConditionSource> m_213794_() { return CODEC; }

        @Override public Condition apply(Context c) {
            boolean ceiling = "ceiling".equals(surfaceType);
            return () -> {
                int depth = ceiling ? c.stoneDepthBelow : c.stoneDepthAbove;
                // The secondary depth comes from a hash of the column and lies in
                // 0..secondaryDepthRange. Minecraft instead maps a secondary surface noise onto
                // that range.
                int secondary = secondaryDepthRange <= 0 ? 0 : Math.floorMod(Context.hash(c.blockZ, c.blockX), secondaryDepthRange + 1);
                return depth <= 1 + offset + (addSurfaceDepth ? c.surfaceDepth : 0) + secondary;
            };
        }
    }

    /** No water above, or the block (+ stone depth) is at least offset (+ surface depth * multiplier) above the water. */
    public record WaterCheck(int offset, int surfaceDepthMultiplier, boolean addStoneDepth) implements ConditionSource {
        static final KeyDispatchDataCodec<WaterCheck> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.optionalFieldOf("offset", 0).forGetter(WaterCheck::offset),
                Codec.INT.optionalFieldOf("surface_depth_multiplier", 0).forGetter(WaterCheck::surfaceDepthMultiplier),
                Codec.BOOL.optionalFieldOf("add_stone_depth", false).forGetter(WaterCheck::addStoneDepth))
                .apply(i, WaterCheck::new)));

        @Override public KeyDispatchDataCodec<? extends ConditionSource> m_213794_() { return CODEC; }

        @Override public Condition apply(Context c) {
            return () -> c.waterHeight == Integer.MIN_VALUE
                    || c.blockY + (addStoneDepth ? c.stoneDepthAbove : 0) >= c.waterHeight + offset + c.surfaceDepth * surfaceDepthMultiplier;
        }
    }

    // ---- rules ----

    public record BlockRule(BlockState resultState) implements RuleSource {
        static final KeyDispatchDataCodec<BlockRule> CODEC = KeyDispatchDataCodec.m_216238_(
                BLOCK_STATE.fieldOf("result_state").xmap(BlockRule::new, BlockRule::resultState));

        @Override public KeyDispatchDataCodec<? extends RuleSource> codec() { return CODEC; }

        @Override public SurfaceRule apply(Context c) { return (x, y, z) -> resultState; }
    }

    /** The first rule of the sequence that gives a block. */
    public record SequenceRule(List<RuleSource> sequence) implements RuleSource {
        static final KeyDispatchDataCodec<SequenceRule> CODEC = KeyDispatchDataCodec.m_216238_(
                RuleSource.CODEC.listOf().fieldOf("sequence").xmap(SequenceRule::new, SequenceRule::sequence));

        @Override public KeyDispatchDataCodec<? extends RuleSource> codec() { return CODEC; }

        @Override public SurfaceRule apply(Context c) {
            List<SurfaceRule> rules = new ArrayList<>();
            for (RuleSource r : sequence) rules.add(r.apply(c));
            return (x, y, z) -> {
                for (SurfaceRule r : rules) {
                    BlockState s = r.tryApply(x, y, z);
                    if (s != null) return s;
                }
                return null;
            };
        }
    }

    /** then_run where if_true holds. */
    public record TestRule(ConditionSource ifTrue, RuleSource thenRun) implements RuleSource {
        static final KeyDispatchDataCodec<TestRule> CODEC = KeyDispatchDataCodec.m_216238_(RecordCodecBuilder.mapCodec(i -> i.group(
                ConditionSource.CODEC.fieldOf("if_true").forGetter(TestRule::ifTrue),
                RuleSource.CODEC.fieldOf("then_run").forGetter(TestRule::thenRun)).apply(i, TestRule::new)));

        @Override public KeyDispatchDataCodec<? extends RuleSource> codec() { return CODEC; }

        @Override public SurfaceRule apply(Context c) {
            Condition cond = ifTrue.apply(c);
            SurfaceRule rule = thenRun.apply(c);
            return (x, y, z) -> cond.test() ? rule.tryApply(x, y, z) : null;
        }
    }

}
