/* Stand-in for Immersive Gateways' block list (optional mod, not rebuilt here): its gateway block, registered as immersive_gateways:gateway when this class is first used (the mod class does so on load). */
package net.conczin.immersive_gateways;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block GATEWAY = net.minecraft.world.level.block.Blocks.register("immersive_gateways:gateway",
            new GatewayBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).noOcclusion()));

    private Blocks() { }

    /** Makes sure the blocks are registered. */
    public static void init() { }
}
