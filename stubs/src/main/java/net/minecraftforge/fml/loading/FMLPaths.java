/* Stand-in for Forge's FMLPaths (host, not rebuilt here): the game's folders, relative to the run directory. */
package net.minecraftforge.fml.loading;

import java.nio.file.*;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private static volatile Path gameDir;
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Sets the run directory (default: the user.dir system property). */
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }

    public static Path gameDir() {
        Path d = gameDir;
        return d != null ? d : Paths.get(System.getProperty("user.dir")).toAbsolutePath().normalize();
    }

    public Path get() { return relative.isEmpty() ? gameDir() : gameDir().resolve(relative); }
}
