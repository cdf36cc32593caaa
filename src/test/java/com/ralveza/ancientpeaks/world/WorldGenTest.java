/*
 * Starts one real server with seed 12345 and checks the overworld it makes around the island:
 * terrain, density blending, a biome, the steep-face surface rule, carvers and decoration. Mods
 * are loaded before Main.start, and the level, its generator, random state, IslandSampler.ACTIVE
 * and the island are all read from that server. INPUT is built from the vanilla overworld noise
 * settings in the test resources and serves as the baseline with no island. input(density) swaps
 * in another final density so that one density function can be sampled alone. StructuresTest also
 * uses SEED.
 */
package com.ralveza.ancientpeaks.world;

import static net.minecraft.world.level.levelgen.Heightmap.Types.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.*;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.server.Main;
import net.minecraft.server.level.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import org.junit.jupiter.api.Test;

/** Issue 5: the overworld of a server started with seed 12345 (island at 8117,5060). */
class WorldGenTest {
    static final long SEED = 12345L;
    static { Main.loadMods(List.of()); }
    static final ServerLevel LEVEL = Main.start(Path.of("worldgen-world"), SEED, List.of()).m_129783_();
    static final ChunkGenerator GEN = LEVEL.m_7726_().m_8481_();
    /**
     * RS is the live level's state with the island. INPUT is built separately from vanilla JSON
     * with the same seed.
     */
    static final RandomState RS = LEVEL.m_7726_().m_214994_(), INPUT = input(null);
    static final IslandSampler S = IslandSampler.ACTIVE;
    static final Island IS = S.island();
    static final BlockState STONE = Blocks.f_50069_.m_49966_();

    /**
     * The WORLD_SURFACE_WG height is one above the highest block, so subtracting 1 gives that
     * block's y. x & 15 and z & 15 select the column inside the chunk.
     */
    static int top(int x, int z) { return LEVEL.getChunkNow(x >> 4, z >> 4).m_5885_(WORLD_SURFACE_WG, x & 15, z & 15) - 1; }
    static double d(RandomState rs, int x, int y, int z) { return rs.router().f_209391_().m_207386_(new DensityFunction.SinglePointContext(x, y, z)); }

    /** The vanilla overworld (the input), or it with another final density. */
    static RandomState input(String density) {
        var o = JsonParser.parseReader(new InputStreamReader(WorldGenTest.class.getResourceAsStream("/vanilla/data/minecraft/worldgen/noise_settings/overworld.json"))).getAsJsonObject();
        // Only final_density is replaced, and the other router entries stay vanilla.
        if (density != null) o.getAsJsonObject("noise_router").add("final_density", JsonParser.parseString(density));
        return RandomState.create(NoiseGeneratorSettings.CODEC.parse(o).getOrThrow(), BuiltInRegistries.registry(Registries.NOISE).asLookup(), SEED);
    }

    static IslandSampler.Column col(int x, int z) {
        IslandSampler.Column c = new IslandSampler.Column();
        S.fill(c, x, z);
        return c;
    }

    @Test
    void terrainIsTheIslandsNearTheCoveAndTheInputsFarOff() {
        int[] c = IS.landingCove();
        // Takes the point one twentieth of the way from the cove towards the centre, using integer
        // division, and requires land above y 63 there.
        int x = c[0] + (IS.cx - c[0]) / 20, z = c[1] + (IS.cz - c[1]) / 20, y = 200;
        assertTrue(top(x, z) > 63, "no land inland of the cove");
        while (d(INPUT, 0, y, 0) <= 0) y--;
        assertEquals(Math.max(y, 62), top(0, 0));
        RandomState flood = input("{\"type\":\"ancientpeaks:island_flood\",\"input\":-0.5,\"seed_noise\":\"ancientpeaks:island_seed\"}");
        // island_flood gives 1.0 at the centre at y 62 and -1.0 at y 63, so the island is solid up
        // to 62. At (0, 40, 0) it passes its input of -0.5 through unchanged.
        assertEquals(List.of(1.0, -1.0, -0.5), List.of(d(flood, IS.cx, 62, IS.cz), d(flood, IS.cx, 63, IS.cz), d(flood, 0, 40, 0)));
    }

    @Test
    void densityBlendsByTheColumnMask() {
        int x = IS.cx;
        while (col(++x, IS.cz).m >= 1.0);
        var c = col(x, IS.cz);
        double o = d(INPUT, x, 50, IS.cz);
        assertTrue(c.m > 0);
        // The live density is vanilla moved towards the island density by the mask. For example, m
        // 0.25 with vanilla 0.2 and island 1.0 gives 0.2 + 0.8 * 0.25 = 0.4.
        assertEquals(o + (S.density(c, x, 50, IS.cz) - o) * c.m, d(RS, x, 50, IS.cz), 1e-9);
    }

    @Test
    void theMeadowHasItsZoneBiome() {
        int[] m = IS.meadow();
        // Biome coordinates are block coordinates shifted right by 2, taken one block above the
        // meadow's top.
        var b = LEVEL.getChunkNow(m[0] >> 4, m[1] >> 4).getNoiseBiome(m[0] >> 2, (top(m[0], m[1]) + 1) >> 2, m[1] >> 2);
        assertEquals("ancientpeaks:highland_meadow", b.m_203543_().get().m_135782_().toString());
        // The biome must also be in the set GEN.m_62218_() lists as possible.
        assertTrue(GEN.m_62218_().possibleBiomes().contains(b));
    }

    @Test
    void steepFacesAreTurnedByTheSurfaceRule() {
        int[] m = IS.anchor("main_peak");
        int steep = 0, turned = 0;
        // k takes the values -6, -3, 0, 3 and 6, so the loop visits five chunks in a row, 6 chunks
        // in z from the peak's chunk.
        for (int k = -6; k <= 6; k += 3) {
            LevelChunk c = LEVEL.getChunkNow((m[0] >> 4) + k, (m[1] >> 4) - 6);
            for (int x = 1; x < 15; x++) for (int z = 1; z < 15; z++) {
                int h = c.m_5885_(OCEAN_FLOOR_WG, x, z), d = 0;
                // Java's % keeps the sign, so n 0 to 3 gives the offsets (-1, 0), (0, -1), (1, 0)
                // and (0, 1). Limiting x and z to 1..14 keeps all four neighbours inside the
                // chunk.
                for (int n = 0; n < 4; n++) d = Math.max(d, Math.abs(h - c.m_5885_(OCEAN_FLOOR_WG, x + (n - 1) % 2, z + (n - 2) % 2)));
                // ++steep > 0 is always true, so it only counts steep columns. A column counts as
                // turned when the block under its top height is STONE.
                if (d > 3 && ++steep > 0 && c.m_8055_(new BlockPos(x, h - 1, z)) == STONE) turned++;
            }
        }
        // turned * 10 > steep * 9 means that more than 90% of steep columns are turned.
        assertTrue(steep > 0 && turned * 10 > steep * 9, turned + " of " + steep);
    }

    @Test
    void steepAnyLooksAtFourNeighboursInTheChunk() {
        var flat = new LevelChunk(LEVEL, new ChunkPos(0, 0));
        for (int i = 0; i < 256; i++) flat.setBlockState(new BlockPos(i & 15, 63, i >> 4), STONE, false);
        // Stone at y 63 across the chunk, plus single stones at (5, 66, 5) and (15, 70, 8).
        for (int[] p : new int[][]{{5, 5, 66}, {15, 8, 70}}) flat.setBlockState(new BlockPos(p[0], p[2], p[1]), STONE, false);
        SurfaceRules.Context ctx = new SurfaceRules.Context(flat, -64, 320);
        var steep = new SteepAny(3).apply(ctx);
        // (5, 5) and its east neighbour (6, 5) differ by 3 and both count as steep, so a
        // difference of exactly 3 passes SteepAny(3). The diagonal (6, 6) does not count. At the
        // chunk edge, (15, 8) is steep through (14, 8), and (13, 8), two blocks away, is not.
        for (int[] q : new int[][]{{5, 5, 1}, {6, 5, 1}, {6, 6, 0}, {15, 8, 1}, {14, 8, 1}, {13, 8, 0}}) {
            ctx.updateXZ(q[0], q[1]);
            assertEquals(q[2] == 1, steep.test(), q[0] + "," + q[1]);
        }
    }

    /** Stone the carvers take from a chunk of stone under {@code rs}. */
    static int carved(int cx, int cz, RandomState rs) {
        LevelChunk c = new LevelChunk(LEVEL, new ChunkPos(cx, cz));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int n = 0, i = 0;
        // 31488 is 16 × 16 × 123, so the chunk is filled with stone from y -60 to y 62. The loop
        // below walks the same indices back down to count every block that is no longer stone.
        for (; i < 31488; i++) c.setBlockState(p.m_122178_(i % 16, i / 256 - 60, i / 16 % 16), STONE, false);
        ((NoiseBasedChunkGenerator) GEN).applyCarvers(new WorldGenRegion(LEVEL, c), SEED, rs, null, null, c, GenerationStep.Carving.AIR);
        while (i-- > 0) n += c.m_8055_(p.m_122178_(i % 16, i / 256 - 60, i / 16 % 16)) != STONE ? 1 : 0;
        return n;
    }

    /**
     * A column counts as land when its mask is above 0.05.
     */
    static int land(int x, int z) { return col(x, z).m > 0.05 ? 1 : 0; }

    /** A chunk the plain carver carves whose land samples (1 centre, 2 a corner) are {@code on}. */
    static int[] find(int cx, int cz, int on) {
        // Scans rows of 80 chunks, starting at (cx, cz) and moving on through z. A chunk scores 1
        // for land at its centre plus 2 if any corner is land, so 3 means both, 2 means corners
        // only and 0 means neither. A match also needs vanilla carvers to carve it. The scan has
        // no end, so it loops forever if no chunk matches.
        for (int z = cz; ; z++)
            for (int x = cx, a = x << 4, b = z << 4, n; x < cx + 80; x++, a += 16)
                if (land(a + 8, b + 8) + (land(a, b) + land(a + 15, b) + land(a, b + 15) + land(a + 15, b + 15) > 0 ? 2 : 0) == on
                        && (n = carved(x, z, INPUT)) > 0) return new int[]{x, z, n};
    }

    @Test
    void carversSpareTheIslandsLandByItsFourCornersAndCentre() {
        int[] in = find(IS.cx >> 4, IS.cz >> 4, 3), rim = find(IS.cx >> 4, IS.cz >> 4, 2), off = find(IS.cx >> 4, IS.cz >> 4, 0);
        // The island's state carves nothing in a chunk with land at its centre or at any corner.
        // In a chunk with neither, it carves exactly as much as vanilla.
        assertEquals(0, carved(in[0], in[1], RS) + carved(rim[0], rim[1], RS));
        assertEquals(off[2], carved(off[0], off[1], RS));
    }

    @Test
    void decorationFillsRiversAndPlantsThePlains() {
        BlockPos w = null;
        // Scans the bounding square in steps of 4 for a column almost fully on the island whose
        // water top lies above y 63 and is water there, which is a river column.
        for (int x = IS.cx - (int) IS.boundR; w == null; x += 4)
            for (int z = IS.cz - (int) IS.boundR, t; z < IS.cz + IS.boundR && w == null; z += 4) {
                var c = col(x, z);
                if (c.m > 0.9 && (t = S.waterTop(c)) > 63 && S.isWater(c, x, t, z)) w = new BlockPos(x, t, z);
            }
        assertFalse(LEVEL.m_6425_(w).m_76178_(), "no river water at " + w);
        var c = col(w.m_123341_(), w.m_123343_());   // refilled in the sea past the shelf, inside the bound
        // Reuses the same Column, refilling it around a circle of radius boundR - 1 until the mask
        // drops to 0. A column reused like this must not keep the river's water top.
        for (double a = 0; c.m > 0 && a < 7; a += 0.05) S.fill(c, IS.cx + (int) (Math.cos(a) * (IS.boundR - 1)), IS.cz + (int) (Math.sin(a) * (IS.boundR - 1)));
        assertEquals(62, S.waterTop(c), "the sea's column kept the river's water top");
        int[] p = IS.anchor("plains_center");
        int plants = 0;
        // Counts f_50034_ blocks at the top of the 16 by 16 columns starting at the plains centre.
        for (int i = 0; i < 256; i++) plants += LEVEL.m_8055_(new BlockPos(p[0] + i % 16, top(p[0] + i % 16, p[1] + i / 16), p[1] + i / 16)).m_60713_(Blocks.f_50034_) ? 1 : 0;
        assertTrue(plants > 0, "no plants");
        LEVEL.m_7731_(w, Blocks.f_50016_.m_49966_(), 2); // the river again, from a configured feature in data
        // A gorge_river feature parsed from JSON with an empty config must place successfully at w
        // after that block has been set to air.
        assertTrue(ConfiguredFeature.DIRECT_CODEC.parse(JsonParser.parseString("{\"type\":\"ancientpeaks:gorge_river\",\"config\":{}}")).getOrThrow()
                .place(new WorldGenRegion(LEVEL, LEVEL.getChunkNow(w.m_123341_() >> 4, w.m_123343_() >> 4)), RandomSource.create(1), w));
    }
}
