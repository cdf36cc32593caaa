/* Stand-in for Minecraft's NoiseSettings (host, not rebuilt here): the vertical extent of a dimension's terrain noise. */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record NoiseSettings(int minY, int height) {
    /** {"min_y": -64, "height": 384} (other keys ignored). */
    public static final Codec<NoiseSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("min_y", -64).forGetter(NoiseSettings::minY),
            Codec.INT.optionalFieldOf("height", 384).forGetter(NoiseSettings::height))
            .apply(i, NoiseSettings::new));
    public static final NoiseSettings OVERWORLD = new NoiseSettings(-64, 384);

    /** One above the highest y. */
    public int maxY() { return minY + height; }
}
