/* Stand-in for Immersive Gateways' gateway block (optional mod, not rebuilt here): a block that leads to its partner gateway; the partner comes from the portal records, made on first use. */
package net.conczin.immersive_gateways;

import net.minecraft.world.level.block.Block;

public class GatewayBlock extends Block {
    public GatewayBlock(Properties properties) {
        super(properties);
    }

}
