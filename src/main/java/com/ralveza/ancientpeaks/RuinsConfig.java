/*
 * Declares the common config spec and the guarded readers for it. The static block builds three
 * sections (gateways, island_map and island), each value with its default and allowed range, and
 * the mod constructor registers SPEC under FILE. Callers read values only through on and num,
 * passing a fallback that should equal the spec default, and islandRing derives the island's
 * distance band from two of them.
 */
package com.ralveza.ancientpeaks;

import com.ralveza.ancientpeaks.world.IslandSampler;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Everything a player tunes lives in one common config file. Every reader is guarded:
 * values may be read before the config has loaded, and the IllegalStateException then
 * falls back to the given default.
 */
public final class RuinsConfig {

    /**
     * The mod constructor moves the old ancientpeaks-common.toml to this name and registers SPEC
     * under it.
     */
    static final String FILE = "ruins_of_logres-common.toml";

    static final ForgeConfigSpec SPEC;
    static final ForgeConfigSpec.BooleanValue GATEWAYS;
    static final ForgeConfigSpec.BooleanValue TRADER;
    static final ForgeConfigSpec.BooleanValue CARTOGRAPHER;
    static final ForgeConfigSpec.DoubleValue TRADER_CHANCE;
    static final ForgeConfigSpec.DoubleValue CARTOGRAPHER_CHANCE;
    static final ForgeConfigSpec.IntValue TRADER_PRICE;
    static final ForgeConfigSpec.IntValue CARTOGRAPHER_PRICE;
    static final ForgeConfigSpec.IntValue USES;
    static final ForgeConfigSpec.IntValue DISTANCE_MIN;
    static final ForgeConfigSpec.IntValue DISTANCE_MAX;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // push and pop bracket each section, so keys land as gateways.enabled, island_map.uses,
        // island.distance_min and so on. A pop must follow each push, or later sections would nest
        // inside the open one.
        builder.push("gateways");
        GATEWAYS = builder.comment(
                        "Highland Gateways: ancient portals in the overworld that lead to the island (needs the Immersive Gateways mod).",
                        "Set to false to skip them: no gateway ruins generate and the island is reached by sea.",
                        "Only affects terrain generated after the change.")
                .define("enabled", true);
        builder.pop();

        builder.comment("The Chart of the Ancient Highlands: a map to the island, sold by cartographers and the wandering trader.")
                .push("island_map");
        TRADER = builder.comment("The wandering trader can offer it as one of its rare trades.")
                .define("wandering_trader", true);
        TRADER_CHANCE = builder.comment("Chance it turns up when the wandering trader's rare offer is picked (0 to 1).")
                .defineInRange("wandering_trader_chance", 0.5, 0.0, 1.0);
        TRADER_PRICE = builder.comment("Emeralds the wandering trader asks (plus a compass).")
                .defineInRange("wandering_trader_price", 40, 1, 64);
        CARTOGRAPHER = builder.comment("A master cartographer can offer it among their last trades.")
                .define("cartographer", true);
        CARTOGRAPHER_CHANCE = builder.comment("Chance it turns up among a master cartographer's trades (0 to 1).")
                .defineInRange("cartographer_chance", 0.4, 0.0, 1.0);
        CARTOGRAPHER_PRICE = builder.comment("Emeralds the cartographer asks (plus a compass).")
                .defineInRange("cartographer_price", 32, 1, 64);
        // At least 1 use, so an offer that is made can always sell one map.
        USES = builder.comment("How many maps each of them will sell before the offer runs out.")
                .defineInRange("uses", 1, 1, 12);
        builder.pop();

        builder.comment("Where the island lies. It is placed once, when a world is created: changing this only matters for new worlds",
                "(in an existing world it would move the island away from the land already generated).")
                .push("island");
        DISTANCE_MIN = builder.comment("Nearest the island's centre may be to spawn, in blocks.")
                .defineInRange("distance_min", 9000, 2000, 29000);
        // This range alone doesn't keep the maximum above distance_min; islandRing enforces the
        // 1000-block gap.
        DISTANCE_MAX = builder.comment("Farthest the island's centre may be from spawn, in blocks (at least 1000 more than the nearest).")
                .defineInRange("distance_max", 10000, 3000, 30000);
        builder.pop();

        SPEC = builder.build();
    }

    private RuinsConfig() {
    }

    /**
     * Only IllegalStateException is caught. Once the config has loaded, the stored value is
     * returned, even when the caller's default differs from the spec's.
     */
    static boolean on(ForgeConfigSpec.BooleanValue v, boolean dflt) {
        try {
            return v.get();
        } catch (IllegalStateException earlyRead) {
            return dflt;
        }
    }

    /**
     * Overloaded by value type: passing a DoubleValue selects this reader, and an IntValue selects
     * the next one.
     */
    static double num(ForgeConfigSpec.DoubleValue v, double dflt) {
        try {
            return v.get();
        } catch (IllegalStateException earlyRead) {
            return dflt;
        }
    }

    static int num(ForgeConfigSpec.IntValue v, int dflt) {
        try {
            return v.get();
        } catch (IllegalStateException earlyRead) {
            return dflt;
        }
    }

    /**
     * The ring (nearest, farthest) from spawn in which the island's centre lies; the
     * farthest is kept at least 1000 blocks beyond the nearest.
     */
    public static int[] islandRing() {
        // Example: a min of 9000 and max of 9500 give hi = max(9500, 10000) = 10000, while a max
        // of 12000 stays 12000. Because distance_min tops out at 29000, lo + 1000 never passes
        // 30000, the top of distance_max.
        int lo = num(DISTANCE_MIN, IslandSampler.RING_MIN);
        int hi = Math.max(num(DISTANCE_MAX, IslandSampler.RING_MAX), lo + 1000);
        return new int[]{lo, hi};
    }
}
