/* Stand-in for Minecraft's BiomeManager (host, not rebuilt here): the type the carvers receive; the stand-in reads no biome through it. */
package net.minecraft.world.level.biome;

public class BiomeManager {
}
