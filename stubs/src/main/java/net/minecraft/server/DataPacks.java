/* Stand-in for Minecraft's data pack loading (PackRepository + RegistryDataLoader; host, not rebuilt here): JSON files
   data/<ns>/<folder>/<path>.json from pack roots in order (later roots override earlier ones by id), decoded through
   each registry's codec into BuiltInRegistries (which the stand-in's codecs and RegistryAccess read). */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataPacks {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataPacks.class);

    private record Entry<T>(ResourceKey<? extends Registry<T>> key, String folder, Codec<T> codec) {}

    /** The registries read from data, decoded in this order (add a registry here to have it loaded). */
    private static final List<Entry<?>> REGISTRIES = List.of(
            new Entry<>(Registries.NOISE, "worldgen/noise", NormalNoise.NoiseParameters.DIRECT_CODEC),
            new Entry<>(Registries.DENSITY_FUNCTION, "worldgen/density_function", DensityFunction.DIRECT_CODEC),
            new Entry<>(Registries.NOISE_SETTINGS, "worldgen/noise_settings", NoiseGeneratorSettings.DIRECT_CODEC),
            new Entry<>(Registries.f_256952_, "worldgen/biome", Biome.DIRECT_CODEC),
            new Entry<>(Registries.CONFIGURED_FEATURE, "worldgen/configured_feature", ConfiguredFeature.DIRECT_CODEC),
            new Entry<>(Registries.PLACED_FEATURE, "worldgen/placed_feature", PlacedFeature.DIRECT_CODEC),
            new Entry<>(Registries.f_257011_, "worldgen/processor_list", StructureProcessorList.CODEC),
            new Entry<>(Registries.TEMPLATE_POOL, "worldgen/template_pool", StructureTemplatePool.DIRECT_CODEC),
            new Entry<>(Registries.f_256944_, "worldgen/structure", Structure.DIRECT_CODEC),
            new Entry<>(Registries.STRUCTURE_SET, "worldgen/structure_set", StructureSet.DIRECT_CODEC));

    private final List<Path> roots;

    /** Pack roots (each holding data/), lowest priority first. */
    private DataPacks(List<Path> roots) { this.roots = List.copyOf(roots); }

    /** The stand-in vanilla pack, each class path root holding data/, then the given pack folders (see packFolders). */
    public static DataPacks of(List<Path> packFolders) {
        List<Path> roots = new ArrayList<>();
        ClassLoader cl = DataPacks.class.getClassLoader();
        try {
            roots.add(root(cl.getResource("vanilla/data")));
            for (URL u : Collections.list(cl.getResources("data"))) roots.add(root(u));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        roots.addAll(packFolders);
        return new DataPacks(roots);
    }

    /** The pack folders besides the class path: the given mod folders, then the folders in <world>/datapacks by name. */
    public static List<Path> packFolders(Path worldDir, List<Path> modDirs) {
        List<Path> out = new ArrayList<>(modDirs);
        Path packs = worldDir.resolve("datapacks");
        if (!Files.isDirectory(packs)) return out;
        try (Stream<Path> s = Files.list(packs)) {
            out.addAll(s.filter(Files::isDirectory).sorted().toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static Path root(URL url) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                String s = url.toString();
                Path jar = Paths.get(new java.net.URI(s.substring(4, s.indexOf("!/"))));
                return FileSystems.newFileSystem(jar).getPath(s.substring(s.indexOf("!/") + 2)).getParent();
            }
            return Paths.get(url.toURI()).getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Every data/<ns>/<folder>/**.json by id, the last root holding an id winning. */
    public Map<ResourceLocation, JsonElement> read(String folder) {
        Map<ResourceLocation, Path> files = new LinkedHashMap<>();
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> nss = Files.list(data)) {
                for (Path ns : nss.toList()) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> s = Files.walk(dir)) {
                        s.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                            String rel = dir.relativize(p).toString().replace('\\', '/');
                            files.put(new ResourceLocation(ns.getFileName().toString().replace("/", ""), rel.substring(0, rel.length() - 5)), p);
                        });
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        files.forEach((id, p) -> {
            try {
                out.put(id, JsonParser.parseString(Files.readString(p)));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read {} {}: {}", folder, id, e.toString());
            }
        });
        return out;
    }

    /** Decodes every registry of REGISTRIES; an entry that fails is logged and left out. */
    public RegistryAccess.Frozen load() {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
        for (Entry<?> e : REGISTRIES) map.put(e.key(), load(e));
        return RegistryAccess.fromMap(map);
    }

    private <T> MappedRegistry<T> load(Entry<T> e) {
        MappedRegistry<T> reg = BuiltInRegistries.registry(e.key());
        read(e.folder()).forEach((id, json) -> {
            DataResult<T> r;
            try {
                r = e.codec().parse(json);
            } catch (RuntimeException ex) {
                r = DataResult.error(ex.toString());
            }
            // A failing entry is only logged and left out here, while Minecraft's registry loader
            // collects such errors and aborts the load.
            if (r.result().isPresent()) reg.register(ResourceKey.m_135785_(e.key(), id), r.result().get());
            else LOGGER.error("Couldn't load {} {}: {}", e.folder(), id, r.error().orElse("no value"));
        });
        return reg;
    }
}
