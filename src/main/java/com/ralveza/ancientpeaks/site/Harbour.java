/*
 * Builds the island's harbour: one timber pier where IslandSites.dockSpot found a calm shore with
 * deep water beyond. plan lays the pier out once per island and caches it under the same island key
 * as the castle, tower and dock, so the planner thread warms it and generation threads reuse it.
 * decorate writes the part of the pier that falls in one chunk: a deck of logs laid across the
 * pier, at least one block clear of the sea and a step below the land behind the shore, on posts
 * down to the bed, running inland over the lower beach until it meets ground as high as the deck.
 * The pier only takes air, water and the plants in them, so it never cuts the land or a building.
 * The level helpers at the end serve all three of the island's way passes (harbour, boardwalks,
 * trails).
 */
package com.ralveza.ancientpeaks.site;

import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.world.GorgeRiverFeature;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandSampler;

import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The island's harbour: a pier from the dock spot out over deep water, planned once per island.
 */
public final class Harbour {

	private Harbour() {}

	/**
	 * The lowest deck: sea water tops out at 62, so this leaves one block of air above it. The
	 * highest, 70, is as high as dockSpot lets the shore stand.
	 */
	private static final int LOW = 64, HIGH = 70;

	/**
	 * A pier three blocks wide at deck height y, whose middle line runs through the shore point
	 * (x,z) along (dx,dz), from step {@code from} (zero or less, on the beach) to step {@code to}
	 * (out at sea).
	 */
	record Pier(int x, int z, int dx, int dz, int from, int to, int y) {
		/** The dry ground just behind the deck's inland end, where a trail can meet the pier. */
		int[] land() { return new int[]{x + dx * (from - 1), z + dz * (from - 1)}; }
	}

	/** Empty when the island has no dock spot, so the search is not repeated. */
	private static final Map<Island, Optional<Pier>> PIERS = new ConcurrentHashMap<>();

	/**
	 * The island's pier, or null if it has no calm shore. Deterministic from the seed and the
	 * island, and cached per island.
	 */
	public static Pier plan(long seed, IslandSampler s, Island is, StructureTemplateManager mgr) {
		return PIERS.computeIfAbsent(is, k -> {
			int[] d = IslandSites.dockSpot(s, is, mgr);
			if (d == null) {
				AncientPeaks.LOGGER.info("[Ruins of Logres] no harbour for island {},{}: no calm shore", is.cx, is.cz);
				return Optional.empty();
			}
			// The deck lies a block below the highest ground of the first four blocks inland, so a
			// low cliff at the water's edge is met within a step, but never lower than LOW.
			IslandSampler.Column col = new IslandSampler.Column();
			int y = LOW;
			for (int t = -1; t >= -4; t--) {
				s.fill(col, d[0] + d[2] * t, d[1] + d[3] * t);
				if (col.is != null && col.m >= 1) y = Math.max(y, (int) Math.floor(col.h) - 1);
			}
			y = Math.min(y, HIGH);
			// dockSpot's shore point is the first water on its ray, but the ray stepped two blocks
			// at a time and the beach may lie below the deck for a while. The deck runs inland over
			// all the ground lower than itself and stops where the land is as high; 24 blocks of
			// flat beach is enough to reach it.
			int from = 0;
			while (from > -24) {
				s.fill(col, d[0] + d[2] * (from - 1), d[1] + d[3] * (from - 1));
				if (col.is != null && col.m >= 1 && Math.floor(col.h) >= y) break;
				from--;
			}
			// Salted like the site randoms, so the length is the island's own. dockSpot checked the
			// water is deep from 4 to 30 blocks past the shore, and 18 to 27 stays inside that.
			Random r = new Random(seed ^ is.cx * 341873128712L ^ is.cz * 132897987541L ^ "harbour".hashCode());
			Pier p = new Pier(d[0], d[1], d[2], d[3], from, 18 + r.nextInt(10), y);
			AncientPeaks.LOGGER.info("[Ruins of Logres] harbour for island {},{}: a pier from {},{},{} running {},{} for {} blocks",
					is.cx, is.cz, d[0] + d[2] * from, y, d[1] + d[3] * from, d[2], d[3], p.to() - from + 1);
			return Optional.of(p);
		}).orElse(null);
	}

	/** Builds the part of the island's pier that lies in this chunk. */
	public static void decorate(WorldGenLevel level, ChunkPos cp) {
		IslandSampler s = sampler(level);
		Pier p = s == null ? null : planAt(level, s, cp, PIERS, Harbour::plan);
		if (p == null) return;
		// Across the pier: z for a pier running along x, and x for one along z. The deck logs lie
		// on that axis, like boards nailed across the stringers.
		int ax = p.dz(), az = p.dx();
		BlockState deck = Blocks.f_50000_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
				ax != 0 ? Direction.Axis.X : Direction.Axis.Z);
		BlockState post = Blocks.f_50004_.m_49966_();
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int t = p.from(); t <= p.to(); t++)
			for (int w = -1; w <= 1; w++) {
				int x = p.x() + p.dx() * t + ax * w, z = p.z() + p.dz() * t + az * w;
				if (!IslandSites.inChunk(cp, x, z)) continue;
				// Ground or a building at deck height keeps its place; the deck stops against it.
				if (!open(level.m_8055_(m.m_122178_(x, p.y(), z)))) continue;
				level.m_7731_(m, deck, 2);
				clearAbove(level, m.m_122178_(x, p.y() + 1, z));
				// Posts stand under both edges every four blocks and at the head, down to the bed.
				if (w != 0 && ((t - p.from()) % 4 == 0 || t == p.to()))
					for (int y = p.y() - 1; y > Math.max(level.m_141937_(), p.y() - 48); y--) {
						if (!open(level.m_8055_(m.m_122178_(x, y, z)))) break;
						level.m_7731_(m, post, 2);
					}
			}
	}

	/**
	 * Space a way may take: air, water, dry replaceable plants (Earthwork.natural's last clause)
	 * and the plants that grow in water, which that clause leaves out: seagrass, replaceable but
	 * holding water, and kelp, which is not replaceable at all.
	 */
	static boolean open(BlockState st) {
		return st.m_60795_() || st.m_60713_(Blocks.f_49990_)
				|| st.m_247087_() && (st.m_60819_().m_76178_() || st.m_60819_().m_205070_(FluidTags.f_13131_))
				|| st.m_60713_(Blocks.f_50575_) || st.m_60713_(Blocks.f_50576_);
	}

	/** Clears a dry plant standing where a deck now lies under it, such as a tall grass's top. */
	static void clearAbove(WorldGenLevel level, BlockPos.MutableBlockPos at) {
		BlockState up = level.m_8055_(at);
		if (!up.m_60795_() && up.m_247087_() && up.m_60819_().m_76178_())
			level.m_7731_(at, Blocks.f_50016_.m_49966_(), 2);
	}

	/**
	 * The island sampler of the level being decorated: its generator's, found as
	 * GorgeRiverFeature finds it, or the active one for a level that is not a generation region.
	 */
	static IslandSampler sampler(WorldGenLevel level) {
		return level instanceof WorldGenRegion ? GorgeRiverFeature.sampler(level) : IslandSampler.ACTIVE;
	}

	/**
	 * The template manager behind a generation region, or null for any other level; the passes
	 * then use only plans that are already cached.
	 */
	static StructureTemplateManager templates(WorldGenLevel level) {
		return level instanceof WorldGenRegion region ? region.m_6018_().m_215082_() : null;
	}

	/** One pass's plan for an island: plan, Boardwalk.plan or Trails.net. */
	interface Planner<T> { T plan(long seed, IslandSampler s, Island is, StructureTemplateManager mgr); }

	/**
	 * The plan of the island under this chunk, or null off the island. A generation region plans
	 * the island if it has not been yet; any other level has no template manager, so there only a
	 * plan already in the pass's cache is used (the planner then returns it without needing one).
	 */
	static <T> T planAt(WorldGenLevel level, IslandSampler s, ChunkPos cp, Map<Island, ?> cache, Planner<T> planner) {
		Island is = s.islandAt(cp.m_151390_(), cp.m_151393_());
		if (is == null) return null;
		StructureTemplateManager mgr = templates(level);
		return mgr != null || cache.containsKey(is) ? planner.plan(level.m_7328_(), s, is, mgr) : null;
	}
}
