/* Stand-in for Minecraft's client start (host, not rebuilt here): loads the mods on the client side, opens the mods list, then runs each line of standard input as mouse/key input (Minecraft.input) and writes the frame shown after it to screens/frame-N.png in the run folder (frame-0 is the first list); end of input quits. */
package net.minecraft.client.main;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ModsScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.*;

public final class Main {
    public static void main(String[] args) throws IOException {
        Path dir = Path.of("run");
        List<String> mods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) dir = Path.of(args[++i]);
            else mods.add(args[i]);
        }
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), dir, mods, System.out);
        System.exit(0);
    }

    /** Runs the client in the folder dir with the input lines; returns the number of frames written. */
    public static int run(BufferedReader in, Path dir, List<String> mods, PrintStream out) throws IOException {
        FMLPaths.setGameDir(dir);
        ModLoader.load(Dist.CLIENT, mods);
        Path screens = FMLPaths.GAMEDIR.get().resolve("screens");
        if (Files.isDirectory(screens)) {
            try (var old = Files.newDirectoryStream(screens, "frame-*.png")) {
                for (Path p : old) Files.delete(p);
            }
        }
        Minecraft mc = Minecraft.getInstance();
        mc.m_91152_(new ModsScreen());
        int n = 0;
        frame(mc, screens.resolve("frame-" + n++ + ".png"), out);
        for (String line; (line = in.readLine()) != null; ) {
            String did = mc.input(line);
            if (did.isEmpty()) continue;
            out.println("> " + did);
            frame(mc, screens.resolve("frame-" + n++ + ".png"), out);
        }
        out.println("end of input: quit");
        return n;
    }

    private static void frame(Minecraft mc, Path png, PrintStream out) {
        mc.screenshot(png);
        out.println(png.getFileName() + ": " + (mc.getScreen() == null ? "(no screen)" : mc.getScreen().getTitle().getString()));
    }
}
