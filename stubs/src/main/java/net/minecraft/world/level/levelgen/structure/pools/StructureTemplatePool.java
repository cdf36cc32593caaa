/* Stand-in for Minecraft's StructureTemplatePool (host, not rebuilt here): weighted pool elements, {"fallback": id, "elements": [{"weight": n, "element": {...}}]}. */
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import org.jetbrains.annotations.Nullable;
import org.slf4j.*;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructureTemplatePool");
    private static final ResourceLocation EMPTY_ID = new ResourceLocation("minecraft", "empty");

    public record WeightedElement(StructurePoolElement element, int weight) {
        public static final Codec<WeightedElement> CODEC = RecordCodecBuilder.create(i -> i.group(
                StructurePoolElement.CODEC.fieldOf("element").forGetter(WeightedElement::element),
                Codec.intRange(1, 150).fieldOf("weight").forGetter(WeightedElement::weight)
        ).apply(i, WeightedElement::new));
    }

    /**
     * A missing "fallback" decodes to minecraft:empty here, whereas vanilla requires the field.
     */
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("fallback", EMPTY_ID).forGetter(p -> p.fallback),
            WeightedElement.CODEC.listOf().fieldOf("elements").forGetter(p -> p.elements)
    ).apply(i, StructureTemplatePool::new));

    /** A pool by id (a TEMPLATE_POOL reference, bound once the pool is registered) or written out in place. */
    public static final Codec<Holder<StructureTemplatePool>> f_210555_ = Codec.either(ResourceLocation.CODEC, DIRECT_CODEC).xmap(
            e -> e.map(StructureTemplatePool::byId, Holder::direct),
            h -> h.m_203543_().<Either<ResourceLocation, StructureTemplatePool>>map(k -> Either.left(k.m_135782_()))
                    .orElseGet(() -> Either.right(h.m_203334_())));

    private final ResourceLocation fallback;
    private final List<WeightedElement> elements;
    private final int totalWeight;

    public StructureTemplatePool(ResourceLocation fallback, List<WeightedElement> elements) {
        this.fallback = fallback;
        this.elements = List.copyOf(elements);
        this.totalWeight = this.elements.stream().mapToInt(WeightedElement::weight).sum();
    }

    public static Holder<StructureTemplatePool> byId(ResourceLocation id) {
        return BuiltInRegistries.registry(Registries.TEMPLATE_POOL).getOrCreateHolder(ResourceKey.m_135785_(Registries.TEMPLATE_POOL, id));
    }

    /** The holder's pool; an unbound reference is looked up in the given registries (empty, with a warning, when missing). */
    public static StructureTemplatePool resolve(Holder<StructureTemplatePool> holder, RegistryAccess reg) {
        if (holder.isBound()) return holder.m_203334_();
        StructureTemplatePool p = holder.m_203543_().map(k -> reg.m_175515_(Registries.TEMPLATE_POOL).get(k)).orElse(null);
        if (p == null) { LOGGER.warn("Unknown template pool {}", holder); return new StructureTemplatePool(EMPTY_ID, List.of()); }
        return p;
    }

    /** An element drawn by weight; null when the pool is empty. */
    @Nullable
    public StructurePoolElement getRandomTemplate(RandomSource random) {
        if (totalWeight <= 0) return null;
        int r = random.m_188503_(totalWeight);
        // Walks the running weights instead of drawing an index from a list with each element
        // repeated weight times, as vanilla does; the odds are the same. With weights 3 and 1, r
        // is 0 to 3: 0 to 2 pick the first, and 3 reaches 3-3=0, then 0-1=-1, picking the second.
        for (WeightedElement w : elements) if ((r -= w.weight()) < 0) return w.element();
        return null;
    }

    @Override public String toString() { return "StructureTemplatePool" + elements; }
}
