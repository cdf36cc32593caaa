package com.ralveza.ancientpeaks.mixin;

import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.Gateways;
import com.ralveza.ancientpeaks.compat.GatewayLink;

import net.conczin.immersive_gateways.data.PortalDataManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PortalDataManager.class, remap = false)
public abstract class PortalDataManagerMixin {

    /**
     * When a new portal pair would be generated and no existing pair matches this position,
     * links it to the island instead, unless the lore mod is loaded.
     */
    @Inject(method = "search", at = @At("HEAD"), cancellable = true)
    private static void ancientpeaks$toIsland(ServerLevel level, BlockPos pos, boolean generate,
                                              CallbackInfoReturnable<PortalDataManager.PortalPair> cir) {
        if (!generate || !Gateways.enabled()) return;

        if (AncientPeaks.loreLoaded()) return;

        PortalDataManager data = PortalDataManager.getState(level);
        if (data.search(pos) != null) return;

        PortalDataManager.PortalPair pair = GatewayLink.link(level, pos);
        if (pair != null) cir.setReturnValue(pair);
    }
}
