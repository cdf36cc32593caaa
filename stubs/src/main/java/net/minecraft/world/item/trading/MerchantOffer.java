/* Stand-in for Minecraft's MerchantOffer (host, not rebuilt here): one trade: two costs, a result, uses, XP, price multiplier. */
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA, costB, result;
    private final int maxUses, xp;
    private final float priceMultiplier;
    /**
     * Nothing in this stub changes uses, so it stays 0; Minecraft's offer raises it through
     * increaseUses.
     */
    private int uses;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, ItemStack.EMPTY, result, maxUses, xp, priceMultiplier);
    }

    public ItemStack getBaseCostA() { return baseCostA; }

    public ItemStack getCostB() { return costB; }

    public ItemStack getResult() { return result; }

    public int getMaxUses() { return maxUses; }

    public int getXp() { return xp; }

    public float getPriceMultiplier() { return priceMultiplier; }

    @Override
    public String toString() {
        return "MerchantOffer[" + baseCostA + " + " + costB + " -> " + result + ", uses " + uses + "/" + maxUses
                + ", xp " + xp + ", x" + priceMultiplier + "]";
    }
}
