/* Stand-in for Minecraft's StructureTemplateManager (host, not rebuilt here): finds templates at data/<ns>/structures/<path>.nbt on the class path and in data-pack folders (later folders win over earlier ones, folders over the class path), reads them once (gzipped NBT) and caches them. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.jar.*;
import java.util.stream.Stream;

import org.slf4j.*;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructureTemplateManager");
    private static final String SUFFIX = ".nbt";

    private final ClassLoader loader;
    private final List<Path> packs;
    private final Predicate<String> namespaces;
    /** Where each listed template comes from: a file, or null for a class-path resource. */
    private final Map<ResourceLocation, Path> sources = new LinkedHashMap<>();
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new ConcurrentHashMap<>();

    /** Templates from the class path (filtered by namespace) and the given data-pack folders (each holding data/). */
    public StructureTemplateManager(ClassLoader loader, List<Path> packFolders, Predicate<String> namespaces) {
        this.loader = loader;
        this.packs = List.copyOf(packFolders);
        this.namespaces = namespaces;
        scanClassPath();
        for (Path pack : packs) scanFolder(pack.resolve("data"), false);
    }

    public StructureTemplateManager(List<Path> packFolders) { this(StructureTemplateManager.class.getClassLoader(), packFolders, ns -> true); }

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { return cache.computeIfAbsent(id, this::read); }

    public Stream<ResourceLocation> m_230355_() {
        TreeSet<ResourceLocation> all = new TreeSet<>((a, b) -> a.toString().compareTo(b.toString()));
        synchronized (sources) { all.addAll(sources.keySet()); }
        cache.forEach((k, v) -> { if (v.isPresent()) all.add(k); });
        return all.stream();
    }

    /** Host-internal: makes a template known under an id (kept in memory only). */
    public void put(ResourceLocation id, StructureTemplate template) { cache.put(id, Optional.of(template)); }

    /**
     * Only listed data-pack files and class-path resources are read here; vanilla first checks the
     * world's generated structures folder and reads data through its resource manager.
     */
    private Optional<StructureTemplate> read(ResourceLocation id) {
        Path file;
        synchronized (sources) { file = sources.get(id); }
        String res = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + SUFFIX;
        try (InputStream in = file != null ? Files.newInputStream(file)
                : namespaces.test(id.m_135827_()) ? loader.getResourceAsStream(res) : null) {
            if (in == null) return Optional.empty();
            StructureTemplate t = new StructureTemplate();
            // The tag is loaded as it is, with no data fixing, unlike vanilla, which upgrades a
            // template by its DataVersion before loading it.
            t.load(NbtIo.readCompressed(in));
            return Optional.of(t);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Couldn't load structure {}", id, e);
            return Optional.empty();
        }
    }

    private void add(String ns, String path, Path file) {
        if (!ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+")) return;
        synchronized (sources) { sources.put(new ResourceLocation(ns, path), file); }
    }

    /** data/<ns>/structures/<path>.nbt under a folder holding the namespaces; class-path ones are read as resources. */
    private void scanFolder(Path data, boolean classPath) {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> nss = Files.list(data)) {
            for (Path nsDir : nss.toList()) {
                Path root = nsDir.resolve("structures");
                String ns = nsDir.getFileName().toString();
                if (!Files.isDirectory(root) || classPath && !namespaces.test(ns)) continue;
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(SUFFIX) && Files.isRegularFile(p)).toList()) {
                        String rel = root.relativize(f).toString().replace('\\', '/');
                        add(ns, rel.substring(0, rel.length() - SUFFIX.length()), classPath ? null : f);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Couldn't list structures in {}", data, e);
        }
    }

    private void scanClassPath() {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources("data");
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                String s = u.toString();
                if (s.startsWith("file:")) roots.add(Paths.get(u.toURI()).getParent());
                else if (s.startsWith("jar:file:")) roots.add(Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI()));
            }
        } catch (Exception e) { LOGGER.error("Couldn't list class-path data roots", e); }
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator))
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath());
        for (Path root : roots.stream().map(Path::normalize).distinct().toList()) {
            if (Files.isDirectory(root)) scanFolder(root.resolve("data"), true);
            else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) listJar(root);
        }
    }

    private void listJar(Path jar) {
        try (JarFile jf = new JarFile(jar.toFile())) {
            for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements(); ) {
                String n = en.nextElement().getName();
                if (!n.startsWith("data/") || !n.endsWith(SUFFIX)) continue;
                String[] parts = n.split("/", 4);
                if (parts.length == 4 && parts[2].equals("structures") && namespaces.test(parts[1]))
                    add(parts[1], parts[3].substring(0, parts[3].length() - SUFFIX.length()), null);
            }
        } catch (IOException e) {
            LOGGER.error("Couldn't list structures in {}", jar, e);
        }
    }
}
