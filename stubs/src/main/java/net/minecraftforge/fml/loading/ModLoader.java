/* Stand-in for Forge's mod loader (host, not rebuilt here): finds mods by META-INF/mods.toml, constructs each @Mod class with its mod bus, fires registration, then loads the registered configs from the config folder. */
package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.*;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.*;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.*;
import org.slf4j.*;

public final class ModLoader {
    public static final String MODS_TOML = "META-INF/mods.toml";
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final byte[] MOD_DESC_BYTES = MOD_DESC.getBytes(StandardCharsets.UTF_8);
    private static ModList loaded;
    private static String loadedWith;
    private static Throwable failure;

    private ModLoader() {}

    public static ModList load(Dist dist, String... extraModsTomls) { return load(dist, List.of(extraModsTomls)); }

    /** Loads every mod once: sets the side, starts mixin weaving, finds each META-INF/mods.toml on the class path plus the given extra mods.toml files (a file path, or a class path resource name), records them in ModList, constructs each mod's @Mod class, posts RegisterEvent on each mod bus, then loads the registered COMMON configs (and CLIENT ones on the client) from FMLPaths.CONFIGDIR. */
    public static synchronized ModList load(Dist dist, List<String> extraModsTomls) {
        String args = dist + " " + extraModsTomls;
        if (loaded != null) {
            if (!args.equals(loadedWith)) {
                throw new IllegalStateException("Mods are already loaded with " + loadedWith + "; cannot load again with " + args);
            }
            return loaded;
        }
        if (failure != null) throw new IllegalStateException("An earlier mod loading failed", failure);
        try {
            FMLEnvironment.dist = dist;
            MixinBoot.weave();
            ClassLoader cl = ModLoader.class.getClassLoader();
            List<ModInfo> infos = discover(cl, extraModsTomls);
            List<ModContainer> containers = new ArrayList<>();
            for (ModInfo info : infos) containers.add(new FMLModContainer(info, info.entryClass()));
            ModList list = ModList.set(containers);
            LOGGER.info("Loading {} mod(s): {}", containers.size(), infos.stream().map(ModInfo::modId).toList());
            // Each @Mod class is constructed here one after another on the calling thread, in
            // discovery order, whereas Forge constructs mods in parallel on worker threads.
            for (ModContainer c : containers) ((FMLModContainer) c).constructMod(cl);
            // Each mod bus gets a single RegisterEvent here, whereas Forge posts one RegisterEvent
            // for each registry.
            for (ModContainer c : containers) ((FMLModContainer) c).getEventBus().post(new RegisterEvent());
            Path configDir = FMLPaths.CONFIGDIR.get();
            for (ModContainer c : containers) {
                for (ModConfig config : c.getConfigs()) {
                    // SERVER configs are never loaded by this stub, whereas Forge loads them for
                    // each world when a server starts.
                    if (config.getType() == ModConfig.Type.COMMON || (config.getType() == ModConfig.Type.CLIENT && dist.isClient())) {
                        config.load(configDir);
                    }
                }
            }
            loaded = list;
            loadedWith = args;
            return list;
        } catch (RuntimeException | Error e) {
            failure = e;
            throw e;
        }
    }

    /** Reads the mods of every mods.toml found (class path first, then the extra ones), with their @Mod classes. */
    public static List<ModInfo> discover(ClassLoader cl, List<String> extraModsTomls) {
        Set<URL> tomls = new LinkedHashSet<>();
        try {
            // Mods are found only as META-INF/mods.toml resources on the class path plus the extra
            // files, not by scanning mod jars in the mods folder as Forge does.
            Enumeration<URL> found = cl.getResources(MODS_TOML);
            while (found.hasMoreElements()) tomls.add(found.nextElement());
            for (String extra : extraModsTomls) tomls.add(locate(cl, extra));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        List<ModInfo> raw = new ArrayList<>();
        Set<Path> roots = new LinkedHashSet<>();
        for (URL url : tomls) {
            Path root = rootOf(url);
            if (root != null) roots.add(root);
            raw.addAll(readModsToml(url, root));
        }
        Map<String, ModInfo> byId = new LinkedHashMap<>();
        for (ModInfo info : raw) {
            ModInfo old = byId.putIfAbsent(info.modId(), info);
            if (old != null) throw new IllegalStateException("Mod " + info.modId() + " is declared twice: " + old.source() + " and " + info.source());
        }
        boolean needScan = byId.values().stream().anyMatch(i -> i.entryClass() == null);
        Map<String, String> modClasses = needScan ? scanModClasses(cl, roots) : Map.of();
        List<ModInfo> out = new ArrayList<>();
        for (ModInfo i : byId.values()) {
            String entry = i.entryClass() != null ? i.entryClass() : modClasses.get(i.modId());
            out.add(new ModInfo(i.modId(), i.displayName(), i.version(), i.properties(), entry, i.source()));
        }
        return out;
    }

    private static URL locate(ClassLoader cl, String pathOrResource) throws IOException {
        Path p = Paths.get(pathOrResource);
        if (Files.isRegularFile(p)) return p.toAbsolutePath().normalize().toUri().toURL();
        URL url = cl.getResource(pathOrResource.startsWith("/") ? pathOrResource.substring(1) : pathOrResource);
        if (url == null) throw new IllegalArgumentException("mods.toml not found as a file or class path resource: " + pathOrResource);
        return url;
    }

    /** The folder or jar holding <root>/META-INF/mods.toml, or null when the file is not laid out so. */
    private static Path rootOf(URL url) {
        try {
            if ("jar".equals(url.getProtocol())) return Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            if ("file".equals(url.getProtocol())) {
                Path p = Paths.get(url.toURI());
                Path meta = p.getParent();
                if (meta != null && meta.getFileName() != null && meta.getFileName().toString().equals("META-INF")) return meta.getParent();
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            LOGGER.warn("Cannot locate the mod root of {}", url, e);
        }
        return null;
    }

    /** The [[mods]] entries of one mods.toml: modId, version, displayName, [modproperties.<modId>], optional entryClass. */
    public static List<ModInfo> readModsToml(URL url, Path root) {
        CommentedConfig toml;
        try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(r);
        } catch (IOException e) { throw new UncheckedIOException("Cannot read " + url, e); }
        Object modsList = toml.get("mods");
        if (!(modsList instanceof List<?> mods) || mods.isEmpty()) throw new IllegalStateException(url + " has no [[mods]] entry");
        List<ModInfo> out = new ArrayList<>();
        for (Object o : mods) {
            if (!(o instanceof UnmodifiableConfig mod) || !(mod.get("modId") instanceof String modId)) {
                throw new IllegalStateException(url + " has a [[mods]] entry without modId");
            }
            String version = mod.get("version") instanceof String v ? v : "1";
            // A version holding any "${" is replaced as a whole by the jar's
            // Implementation-Version, or 0.0NONE, whereas Forge substitutes only the
            // ${file.jarVersion} placeholder inside the string.
            if (version.contains("${")) version = jarVersion(root);
            String displayName = mod.get("displayName") instanceof String d ? d : modId;
            String entryClass = mod.get("entryClass") instanceof String e ? e : null;
            Map<String, Object> props = new LinkedHashMap<>();
            if (toml.get(List.of("modproperties", modId)) instanceof Config table) {
                for (Map.Entry<String, Object> e : table.valueMap().entrySet()) props.put(e.getKey(), e.getValue());
            }
            out.add(new ModInfo(modId, displayName, version, props, entryClass, url.toString()));
        }
        return out;
    }

    private static String jarVersion(Path root) {
        if (root != null && Files.isRegularFile(root)) {
            try (JarFile jar = new JarFile(root.toFile())) {
                Manifest mf = jar.getManifest();
                String v = mf == null ? null : mf.getMainAttributes().getValue("Implementation-Version");
                if (v != null) return v;
            } catch (IOException e) {
                LOGGER.warn("Cannot read the manifest of {}", root, e);
            }
        }
        return "0.0NONE";
    }

    /** Maps mod id to the class annotated @Mod(id), scanning the mod roots and the class path folders. */
    private static Map<String, String> scanModClasses(ClassLoader cl, Set<Path> modRoots) {
        Set<Path> roots = new LinkedHashSet<>(modRoots);
        try {
            Enumeration<URL> dirs = cl.getResources("");
            while (dirs.hasMoreElements()) {
                URL u = dirs.nextElement();
                if ("file".equals(u.getProtocol())) roots.add(Paths.get(u.toURI()));
            }
        } catch (IOException | URISyntaxException e) { LOGGER.warn("Cannot list the class path folders", e); }
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Paths.get(entry))) roots.add(Paths.get(entry));
        }
        Map<String, String> found = new LinkedHashMap<>();
        Set<Path> seen = new LinkedHashSet<>();
        for (Path root : roots) {
            Path norm = root.toAbsolutePath().normalize();
            if (!seen.add(norm)) continue;
            try {
                if (Files.isDirectory(norm)) {
                    try (Stream<Path> files = Files.walk(norm)) {
                        for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                            note(found, Files.readAllBytes(f));
                        }
                    }
                } else if (Files.isRegularFile(norm)) {
                    try (JarFile jar = new JarFile(norm.toFile())) {
                        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                            JarEntry je = en.nextElement();
                            if (je.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(je)) {
                                    note(found, in.readAllBytes());
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Cannot scan {} for @Mod classes", norm, e);
            }
        }
        return found;
    }

    private static void note(Map<String, String> found, byte[] bytes) {
        if (!contains(bytes, MOD_DESC_BYTES)) return;
        String[] modId = new String[1];
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!MOD_DESC.equals(descriptor)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name) && value instanceof String s) modId[0] = s;
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (modId[0] != null) {
            String cls = reader.getClassName().replace('/', '.');
            String old = found.putIfAbsent(modId[0], cls);
            if (old != null && !old.equals(cls)) throw new IllegalStateException("Two @Mod classes for " + modId[0] + ": " + old + " and " + cls);
        }
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0, n = hay.length - needle.length; i <= n; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}
