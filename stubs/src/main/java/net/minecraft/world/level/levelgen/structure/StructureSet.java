/* Stand-in for Minecraft's StructureSet and its RandomSpreadStructurePlacement (host, not rebuilt here): the structures one placement chooses among, and the random spread grid (spacing, separation, salt) picking one candidate chunk per cell. */
package net.minecraft.world.level.levelgen.structure;

import java.util.*;

import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

public record StructureSet(List<StructureSelectionEntry> structures, RandomSpreadStructurePlacement placement) {
    public record StructureSelectionEntry(ResourceLocation structure, int weight) {
        public static final Codec<StructureSelectionEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("structure").forGetter(StructureSelectionEntry::structure),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("weight", 1).forGetter(StructureSelectionEntry::weight)
        ).apply(i, StructureSelectionEntry::new));
    }

    /** {"type": "minecraft:random_spread", "spacing", "separation" (below spacing), "salt"}. */
    public record RandomSpreadStructurePlacement(String type, int spacing, int separation, int salt) {
        public static final Codec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.<RandomSpreadStructurePlacement>create(i -> i.group(
                Codec.STRING.optionalFieldOf("type", "minecraft:random_spread").forGetter(RandomSpreadStructurePlacement::type),
                Codec.intRange(1, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
                Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
                Codec.INT.fieldOf("salt").forGetter(RandomSpreadStructurePlacement::salt)
        ).apply(i, RandomSpreadStructurePlacement::new)).comapFlatMap(
                p -> p.separation < p.spacing ? DataResult.success(p)
                        : DataResult.error("Spacing has to be larger than separation"), p -> p);

        /** The one candidate chunk of the spacing cell holding pos (linear spread). */
        public ChunkPos getPotentialStructureChunk(long seed, int cx, int cz) {
            // Only linear spread is modelled: the type string is never checked, and vanilla's
            // triangular spread, frequency and exclusion zone are absent.
            int gx = Math.floorDiv(cx, spacing), gz = Math.floorDiv(cz, spacing);
            Random r = new Random(gx * 341873128712L + gz * 132897987541L + seed + salt);
            int n = spacing - separation;
            return new ChunkPos(gx * spacing + r.nextInt(n), gz * spacing + r.nextInt(n));
        }

        public boolean isStructureChunk(long seed, ChunkPos pos) { return getPotentialStructureChunk(seed, pos.f_45578_, pos.f_45579_).equals(pos); }
    }

    public static final Codec<StructureSet> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            StructureSelectionEntry.CODEC.listOf().fieldOf("structures").forGetter(StructureSet::structures),
            RandomSpreadStructurePlacement.CODEC.fieldOf("placement").forGetter(StructureSet::placement)
    ).apply(i, StructureSet::new));
}
