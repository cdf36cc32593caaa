/* Stand-in for Minecraft's ResourceLocation (host, not rebuilt here): a namespaced id "namespace:path". */
package net.minecraft.resources;

import com.mojang.serialization.*;
import org.jetbrains.annotations.Nullable;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    /**
     * A bad character throws IllegalArgumentException here, where Minecraft throws its own
     * ResourceLocationException.
     */
    public ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!validPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "ns:path"; without a colon the namespace is "minecraft". */
    public ResourceLocation(String id) { this(nsOf(id), pathOf(id)); }

    private static String nsOf(String id) { int i = id.indexOf(':'); return i <= 0 ? DEFAULT_NAMESPACE : id.substring(0, i); }

    private static String pathOf(String id) { int i = id.indexOf(':'); return i < 0 ? id : id.substring(i + 1); }

    @Nullable
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String ns = nsOf(id), path = pathOf(id);
        return validNamespace(ns) && validPath(path) ? new ResourceLocation(ns, path) : null;
    }

    public static DataResult<ResourceLocation> read(String id) {
        ResourceLocation r = m_135820_(id);
        return r != null ? DataResult.success(r) : DataResult.error("Not a valid resource location: " + id);
    }

    /**
     * An empty or null name is refused here. Minecraft's character checks accept an empty string.
     */
    public static boolean validNamespace(String ns) {
        if (ns == null || ns.isEmpty()) return false;
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean validPath(String path) {
        if (path == null || path.isEmpty()) return false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public String m_135815_() { return path; }

    public String m_135827_() { return namespace; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
