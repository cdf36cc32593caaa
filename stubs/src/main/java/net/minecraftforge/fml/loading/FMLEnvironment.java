/* Stand-in for Forge's FMLEnvironment (host, not rebuilt here): the physical side; the loader sets it before mods are constructed. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Physical side; DEDICATED_SERVER unless a loader sets it (the host's field is final, set once at launch). */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
