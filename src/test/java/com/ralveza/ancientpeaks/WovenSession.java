package com.ralveza.ancientpeaks;

import net.minecraftforge.fml.loading.MixinBoot;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Weaves the mod's mixins before any test class touches a game class, as Forge's loader does. */
public class WovenSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        MixinBoot.weave();
    }
}
