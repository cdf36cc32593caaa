/* Stand-in for Immersive Gateways' mod class (optional mod, not rebuilt here): constructed by the loader when the gateway mod's mods.toml is given; registers the gateway block. */
package net.conczin.immersive_gateways;

import net.minecraftforge.fml.common.Mod;

@Mod(ImmersiveGateways.MODID)
public class ImmersiveGateways {
    public static final String MODID = "immersive_gateways";

    public ImmersiveGateways() {
        Blocks.init();
    }
}
