/* Stand-in helper (host-internal, no host counterpart of its own): the biome set of a structure's settings, written "#ns:tag", "ns:id" or a list of them. */
package net.minecraft.world.level.levelgen.structure;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.*;
import com.mojang.serialization.*;

import org.slf4j.*;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.biome.Biome;

public final class StructureBiomes implements HolderSet<Biome> {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructureBiomes");
    private static volatile List<Path> packs = List.of();
    private static volatile int generation;
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGS = new ConcurrentHashMap<>();

    public static final Codec<HolderSet<Biome>> CODEC = Codec.of(StructureBiomes::decode, StructureBiomes::encode);

    /** Entries as written: "#ns:tag" or "ns:id". */
    private final List<String> entries;
    private volatile Set<ResourceLocation> ids;
    private volatile int idsGeneration = -1;

    public StructureBiomes(List<String> entries) { this.entries = List.copyOf(entries); }

    /** Host-internal: the data-pack folders (each holding data/) whose biome tags count besides the class path. */
    public static void setPackFolders(List<Path> folders) {
        packs = List.copyOf(folders);
        TAGS.clear();
        generation++;
    }

    private static DataResult<HolderSet<Biome>> decode(JsonElement j) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : j.isJsonArray() ? j.getAsJsonArray() : List.of(j)) {
            if (!(e instanceof JsonPrimitive p) || !p.isString()) return DataResult.error("Not a biome or biome tag: " + e);
            String s = p.getAsString();
            if (ResourceLocation.m_135820_(s.startsWith("#") ? s.substring(1) : s) == null) return DataResult.error("Bad biome id: " + s);
            out.add(s);
        }
        return DataResult.success(new StructureBiomes(out));
    }

    private static DataResult<JsonElement> encode(HolderSet<Biome> set) {
        List<String> names = new ArrayList<>();
        if (set instanceof StructureBiomes sb) names.addAll(sb.entries);
        else for (Holder<Biome> h : set) {
            if (h.m_203543_().isEmpty()) return DataResult.error("Unregistered biome in " + set);
            names.add(h.m_203543_().get().m_135782_().toString());
        }
        if (names.size() == 1 && names.get(0).startsWith("#")) return DataResult.success(new JsonPrimitive(names.get(0)));
        JsonArray a = new JsonArray();
        names.forEach(a::add);
        return DataResult.success(a);
    }

    /** The biome ids this set stands for (tags expanded). */
    public Set<ResourceLocation> ids() {
        Set<ResourceLocation> s = ids;
        if (s == null || idsGeneration != generation) {
            int gen = generation;
            Set<ResourceLocation> out = new LinkedHashSet<>();
            for (String e : entries) {
                if (e.startsWith("#")) out.addAll(tag(new ResourceLocation(e.substring(1))));
                else out.add(new ResourceLocation(e));
            }
            ids = s = Collections.unmodifiableSet(out);
            idsGeneration = gen;
        }
        return s;
    }

    @Override public boolean m_203333_(Holder<Biome> holder) {
        if (holder == null) return false;
        ResourceLocation id = holder.m_203543_().map(ResourceKey::m_135782_)
                .orElseGet(() -> BuiltInRegistries.registry(Registries.f_256952_).getKey(holder.m_203334_()));
        return id != null && ids().contains(id);
    }

    @Override public int size() { return ids().size(); }

    @Override public Holder<Biome> get(int index) { return holders().get(index); }

    @Override public Iterator<Holder<Biome>> iterator() { return holders().iterator(); }

    private List<Holder<Biome>> holders() {
        List<Holder<Biome>> out = new ArrayList<>();
        for (ResourceLocation id : ids())
            out.add(BuiltInRegistries.registry(Registries.f_256952_).getOrCreateHolder(ResourceKey.m_135785_(Registries.f_256952_, id)));
        return out;
    }

    /** Biome ids of a tag (nested tags expanded); empty when no file defines it. */
    public static Set<ResourceLocation> tag(ResourceLocation tag) { return tag(tag, new HashSet<>()); }

    private static Set<ResourceLocation> tag(ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> cached = TAGS.get(tag);
        if (cached != null) return cached;
        if (!seen.add(tag)) return Set.of();
        Set<ResourceLocation> out = new LinkedHashSet<>();
        String rel = "data/" + tag.m_135827_() + "/tags/worldgen/biome/" + tag.m_135815_() + ".json";
        List<JsonObject> files = new ArrayList<>();
        try {
            Enumeration<URL> urls = StructureBiomes.class.getClassLoader().getResources(rel);
            while (urls.hasMoreElements()) try (InputStream in = urls.nextElement().openStream()) { files.add(read(in)); }
            for (Path pack : packs) {
                Path f = pack.resolve(rel);
                if (Files.isRegularFile(f)) try (InputStream in = Files.newInputStream(f)) { files.add(read(in)); }
            }
        } catch (Exception e) {
            LOGGER.error("Couldn't read biome tag {}", tag, e);
        }
        for (JsonObject file : files) {
            if (file.has("replace") && file.get("replace").getAsBoolean()) out.clear();
            if (!file.has("values")) continue;
            for (JsonElement v : file.getAsJsonArray("values")) {
                // An object entry's "required" flag is never read, and no id is checked against
                // the biome registry, unlike Minecraft's tag loading, where an id that does not
                // exist fails the tag unless its entry sets "required" to false.
                String s = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                if (s.startsWith("#")) out.addAll(tag(new ResourceLocation(s.substring(1)), seen));
                else out.add(new ResourceLocation(s));
            }
        }
        Set<ResourceLocation> result = Collections.unmodifiableSet(out);
        TAGS.put(tag, result);
        return result;
    }

    private static JsonObject read(InputStream in) throws java.io.IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }

    @Override public String toString() { return "StructureBiomes" + entries; }
}
