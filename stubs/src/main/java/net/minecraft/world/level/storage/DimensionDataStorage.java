/* Stand-in for Minecraft's DimensionDataStorage (host, not rebuilt here): a dimension's named SavedData, read from
   and written to <name>.dat files (gzipped NBT) in its data folder. */
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    @Nullable private final File dataFolder;

    /** A null folder keeps the data in memory only. */
    public DimensionDataStorage(@Nullable File dataFolder) { this.dataFolder = dataFolder; }

    @Nullable public File getDataFolder() { return dataFolder; }

    private File file(String name) { return new File(dataFolder, name + ".dat"); }

    /** The named data: cached, else loaded from its file, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> loader, String name) {
        SavedData d = cache.get(name);
        if (d == null && dataFolder != null && file(name).isFile()) {
            try (InputStream in = Files.newInputStream(file(name).toPath())) {
                d = loader.apply(NbtIo.readCompressed(in).m_128469_("data"));
                cache.put(name, d);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException("Could not load data " + file(name), e);
            }
        }
        return (T) d;
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        T d = get(loader, name);
        if (d == null) { d = factory.get(); set(name, d); }
        return d;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Saves every dirty entry to its file. */
    public void save() {
        if (dataFolder == null) return;
        cache.forEach((name, d) -> d.save(file(name)));
    }
}
