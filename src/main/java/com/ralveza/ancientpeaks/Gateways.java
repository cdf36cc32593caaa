package com.ralveza.ancientpeaks;

import net.minecraftforge.fml.ModList;

/**
 * Whether Highland Gateways exist — ancient portals in the overworld leading to the island. Requires the
 * Immersive Gateways mod and the {@link RuinsConfig#GATEWAYS} toggle; <em>detected by modid</em> — nothing
 * here links against that mod's classes.
 */
public final class Gateways {

    public static final String MOD = "immersive_gateways";

    private Gateways() {}

    /** True iff Immersive Gateways is installed. */
    public static boolean modPresent() {
        // ModList.get() is null-checked, so a call before the mod list exists returns false
        // instead of throwing.
        return ModList.get() != null && ModList.get().isLoaded(MOD);
    }

    /** Whether Highland Gateways are on: needs the mod AND the config toggle. */
    public static boolean enabled() {
        if (!modPresent()) return false;
        return RuinsConfig.on(RuinsConfig.GATEWAYS, true);
    }
}
