/* Stand-in for Minecraft's CaveVines (host, not rebuilt here): cave vine blocks, which may carry glow berries. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public interface CaveVines {
    /** Cave vines glow-berry flag. */
    BooleanProperty f_152949_ = BlockStateProperties.BERRIES;
}
