/* Stand-in for Minecraft's SavedData (host, not rebuilt here): named per-dimension data saved as an NBT file. */
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    /** Data version written beside the data (1.20.1). */
    public static final int DATA_VERSION = 3465;
    private boolean dirty;

    public SavedData() {}

    /** Writes the data into the given tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** Marks the data for saving. */
    public void m_77762_() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }

    /** Writes {data: ..., DataVersion: n} gzipped to the file when dirty, then clears the flag. */
    public void save(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", DATA_VERSION);
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (OutputStream out = Files.newOutputStream(file.toPath())) { NbtIo.writeCompressed(root, out); }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not save data " + file, e);
        }
        dirty = false;
    }
}
