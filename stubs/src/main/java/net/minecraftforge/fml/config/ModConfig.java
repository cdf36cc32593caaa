/* Stand-in for Forge's ModConfig (host, not rebuilt here): one config file a mod registered, by type and file name. */
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.*;
import java.nio.file.*;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec<?> spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    /** Opens <dir>/<fileName> as TOML (created with defaults and comments when missing) and hands it to the spec. */
    public void load(Path dir) {
        Path file = dir.resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) { throw new UncheckedIOException("Cannot create config folder for " + file, e); }
        CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        spec.acceptConfig(cfg);
    }
}
