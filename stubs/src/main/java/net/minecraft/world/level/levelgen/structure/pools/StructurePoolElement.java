/* Stand-in for Minecraft's StructurePoolElement (host, not rebuilt here): one entry of a template pool, {"element_type": "minecraft:single_pool_element", "location": id, "processors": list id | {"processors": [...]} | [...], "projection": "rigid"}. */
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.*;

import com.google.gson.*;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.*;

import org.slf4j.*;

import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.*;

/** processors name a registered list or hold one inline. */
public record StructurePoolElement(ResourceLocation location, Either<ResourceLocation, StructureProcessorList> processors, String projection) {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructurePoolElement");
    private static final Codec<Either<ResourceLocation, StructureProcessorList>> PROCESSORS = Codec.of(j -> {
        if (j.isJsonArray()) return StructureProcessor.CODEC.listOf().parse(j).map(l -> Either.right(new StructureProcessorList(l)));
        if (j.isJsonObject()) return StructureProcessorList.CODEC.parse(j).map(Either::right);
        return ResourceLocation.CODEC.parse(j).map(Either::left);
    }, e -> e.map(ResourceLocation.CODEC::encodeStart, StructureProcessorList.CODEC::encodeStart));
    public static final Codec<StructurePoolElement> CODEC = Codec.of(StructurePoolElement::decode, StructurePoolElement::encode);

    private static DataResult<StructurePoolElement> decode(JsonElement json) {
        if (!(json instanceof JsonObject o)) return DataResult.error("Not a pool element: " + json);
        String type = o.has("element_type") ? o.get("element_type").getAsString() : "minecraft:single_pool_element";
        if (type.indexOf(':') < 0) type = "minecraft:" + type;
        // Only single pool elements decode here; vanilla's other element types, such as list,
        // feature and empty, are rejected.
        if (!type.equals("minecraft:single_pool_element")) return DataResult.error("Unsupported pool element type: " + type);
        DataResult<ResourceLocation> loc = ResourceLocation.CODEC.fieldOf("location").decode(o);
        DataResult<Either<ResourceLocation, StructureProcessorList>> procs = o.has("processors")
                ? PROCESSORS.parse(o.get("processors")) : DataResult.success(Either.right(new StructureProcessorList(List.of())));
        // Projection stays a free string and is never used in settings, so terrain_matching adds
        // none of the processors vanilla adds for it.
        String projection = o.has("projection") ? o.get("projection").getAsString() : "rigid";
        return loc.flatMap(l -> procs.map(p -> new StructurePoolElement(l, p, projection)));
    }

    private static DataResult<JsonElement> encode(StructurePoolElement e) {
        JsonObject o = new JsonObject();
        o.addProperty("element_type", "minecraft:single_pool_element");
        o.addProperty("location", e.location.toString());
        return PROCESSORS.encodeStart(e.processors).map(p -> { o.add("processors", p); o.addProperty("projection", e.projection); return o; });
    }

    /** The element's processors; a list id is looked up in the registries (empty, with a warning, when missing). */
    public List<StructureProcessor> processorList(RegistryAccess reg) {
        return processors.map(id -> reg.m_175515_(Registries.f_257011_).m_6612_(id).map(StructureProcessorList::m_74425_)
                .orElseGet(() -> { LOGGER.warn("Unknown processor list {}", id); return List.of(); }), StructureProcessorList::m_74425_);
    }

    /** Placement settings: rotation about pivot, jigsaw blocks to their final state, structure blocks left out, then the element's processors. */
    public StructurePlaceSettings settings(Rotation rot, BlockPos pivot, RegistryAccess reg) {
        StructurePlaceSettings s = new StructurePlaceSettings().m_74379_(rot).m_74385_(pivot)
                .m_74383_(JigsawReplacementProcessor.INSTANCE)
                .m_74383_(BlockIgnoreProcessor.f_74046_);
        for (StructureProcessor p : new ArrayList<>(processorList(reg))) s.m_74383_(p);
        return s;
    }
}
