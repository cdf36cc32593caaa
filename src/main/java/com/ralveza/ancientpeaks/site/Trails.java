/*
 * Plans and paints the island's trails. net gathers the places a walker wants to reach: every
 * village lot's door, the wizard tower's door, the summit pedestal, the harbour's landward end,
 * the landing cove and both ends of every boardwalk. Taken in order of distance from the castle,
 * each place joins the nearest place before it, or the castle's edge if that is nearer (joins, the
 * rule the boardwalks are planned on too), so the net is one tree rooted at the castle. Each join
 * is routed on a grid of 4-block cells that follows the land: climbing costs more than walking on
 * the level, cliffs, water, tarns, gorges and the castle's ground are closed, lot footprints are
 * dear, and a boardwalk counts as dry ground. A boardwalk end whose other end already belongs to
 * the net needs no trail of its own. The routes are kept as straight pieces indexed by the chunks
 * they cross, cached per island. decorate paints the pieces of one chunk: the top natural ground
 * block under open air becomes coarse dirt or gravel, and the plants standing on it are cleared.
 */
package com.ralveza.ancientpeaks.site;

import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandSampler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The trail network between the island's sites, planned once per island and painted onto the
 * natural ground chunk by chunk.
 */
public final class Trails {

	private Trails() {}

	/** The route grid's cell size in blocks. */
	private static final int CELL = 4;
	/** Cells one route may open before it is given up as having no way through. */
	private static final int BUDGET = 60_000;
	/** Half the width of a trail to a house or farm, and of the ways to the sites and the cathedral. */
	private static final double LANE = 1.3, ROAD = 2.3;
	/** The eight moves between neighbouring cells. */
	private static final int[][] MOVES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

	/** One straight piece of trail from a to b, painted out to {@code half} from its middle line. */
	record Piece(int[] a, int[] b, double half) {}

	private static final Map<Island, Map<Long, List<Piece>>> NETS = new ConcurrentHashMap<>();

	/**
	 * The island's trails as straight pieces, indexed by every chunk they cross. Deterministic from
	 * the seed and the island, and cached per island.
	 */
	public static Map<Long, List<Piece>> net(long seed, IslandSampler s, Island is, StructureTemplateManager mgr) {
		return NETS.computeIfAbsent(is, k -> {
			long t0 = System.nanoTime();
			int[] c = IslandSites.castleSpot(s, is, mgr);
			double castleR = IslandSites.castleRadius(mgr);
			List<IslandSites.Lot> lots = IslandSites.villageLayout(seed, s, is, mgr);
			List<Boardwalk.Course> walks = Boardwalk.plan(seed, s, is, mgr);
			// The sites, then both ends of every boardwalk as {x, z, road, the other end's index}.
			List<int[]> places = new ArrayList<>();
			for (int[] p : places(seed, s, is, mgr)) places.add(new int[]{p[0], p[1], p[2], -1});
			for (Boardwalk.Course w : walks) {
				int i = places.size();
				places.add(new int[]{w.a()[0], w.a()[1], 0, i + 1});
				places.add(new int[]{w.b()[0], w.b()[1], 0, i});
			}
			int[] pairs = new int[places.size()];
			for (int i = 0; i < pairs.length; i++) pairs[i] = places.get(i)[3];

			Land land = new Land(s, Streams.near(c[0], c[1], is.boundR), c, castleR, lots, walks);
			Map<Long, List<Piece>> byChunk = new HashMap<>();
			int routes = 0, lost = 0;
			for (int[] j : joins(places, pairs, c, castleR)) {
				int[] p = places.get(j[0]);
				List<int[]> way = land.route(p, j[1] < 0 ? null : places.get(j[1]));
				if (way == null) {
					lost++;
					if (IslandSites.DEBUG) AncientPeaks.LOGGER.info("[Ruins of Logres] no trail from {},{} to {}", p[0], p[1],
							j[1] < 0 ? "the castle" : places.get(j[1])[0] + "," + places.get(j[1])[1]);
					continue;
				}
				routes++;
				double half = p[2] != 0 ? ROAD : LANE;
				for (int i = 1; i < way.size(); i++) index(byChunk, new Piece(way.get(i - 1), way.get(i), half));
			}
			AncientPeaks.LOGGER.info("[Ruins of Logres] trails for island {},{}: {} routes joining {} places, {} with no way ({} ms)",
					is.cx, is.cz, routes, places.size(), lost, (System.nanoTime() - t0) / 1_000_000);
			return Map.copyOf(byChunk);
		});
	}

	/**
	 * The places the island's ways join, as {x, z, 1 for a road or 0 for a lane}: every village
	 * lot's door (the cathedral's on a road), the wizard tower's door, the summit pedestal, the
	 * harbour's landward end and the landing cove. The boardwalks are planned on the joins
	 * between these, and the trails add the boardwalks' ends.
	 */
	static List<int[]> places(long seed, IslandSampler s, Island is, StructureTemplateManager mgr) {
		List<int[]> out = new ArrayList<>();
		for (IslandSites.Lot lot : IslandSites.villageLayout(seed, s, is, mgr)) {
			int[] d = lot.door();
			out.add(new int[]{d[0], d[1], lot.kind() == 4 ? 1 : 0});
		}
		int[] tower = towerDoor(s, is, mgr);
		if (tower != null) out.add(new int[]{tower[0], tower[1], 1});
		for (IslandSites.Spot sp : IslandSites.summitLayout(seed, is, mgr))
			if (sp.id().m_135815_().contains("pedestal")) out.add(new int[]{sp.x(), sp.z(), 1});
		Harbour.Pier pier = Harbour.plan(seed, s, is, mgr);
		if (pier != null) out.add(new int[]{pier.land()[0], pier.land()[1], 1});
		int[] cove = ashore(s, is, is.landingCove());
		if (cove != null) out.add(new int[]{cove[0], cove[1], 1});
		return out;
	}

	/**
	 * The first dry ground from p towards the island's middle, within 64 blocks, or null. The
	 * landing cove lies out on the water where a boat comes in; its trail starts on the beach.
	 */
	private static int[] ashore(IslandSampler s, Island is, int[] p) {
		IslandSampler.Column col = new IslandSampler.Column();
		double d = Math.max(1, Math.hypot(is.cx - p[0], is.cz - p[1]));
		for (int t = 0; t <= 64; t += 2) {
			int x = p[0] + (int) Math.round((is.cx - p[0]) * t / d);
			int z = p[1] + (int) Math.round((is.cz - p[1]) * t / d);
			s.fill(col, x, z);
			if (col.is != null && col.m >= 1 && col.h >= 63) return new int[]{x, z};
		}
		return null;
	}

	/**
	 * How places join into one tree rooted at the castle: taken in order of distance from the
	 * castle, each joins the nearest place before it, or the castle's edge (j = -1) if that is
	 * nearer. Places already on the castle's edge need no join, and neither does a place whose
	 * partner (another boardwalk end, or -1; partner may be null) came before it, since the
	 * walkway joins them. Returns {i, j} index pairs.
	 */
	static List<int[]> joins(List<int[]> places, int[] partner, int[] c, double castleR) {
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < places.size(); i++) order.add(i);
		// A stable sort, so equal distances keep list order and the tree is the same every time.
		order.sort(Comparator.comparingDouble(i -> Math.hypot(places.get(i)[0] - c[0], places.get(i)[1] - c[1])));
		boolean[] done = new boolean[places.size()];
		List<int[]> out = new ArrayList<>();
		for (int o = 0; o < order.size(); o++) {
			int i = order.get(o);
			int[] p = places.get(i);
			done[i] = true;
			if (partner != null && partner[i] >= 0 && done[partner[i]]) continue;
			double best = Math.hypot(p[0] - c[0], p[1] - c[1]) - (castleR + 2);
			if (best <= 0) continue;
			int to = -1;
			for (int e = 0; e < o; e++) {
				int[] q = places.get(order.get(e));
				double d = Math.hypot(q[0] - p[0], q[1] - p[1]);
				if (d < best) { best = d; to = order.get(e); }
			}
			out.add(new int[]{i, to});
		}
		return out;
	}

	/** The point on the castle's edge, two blocks out from its ground, straight towards p. */
	static int[] edge(int[] p, int[] c, double castleR) {
		double d = Math.max(1e-9, Math.hypot(p[0] - c[0], p[1] - c[1]));
		return new int[]{(int) Math.round(c[0] + (p[0] - c[0]) * (castleR + 2) / d),
				(int) Math.round(c[1] + (p[1] - c[1]) * (castleR + 2) / d)};
	}

	/**
	 * The ground in front of the wizard tower's door, or null when there is no tower to place.
	 * The tower turns to face the summit, so its door lies that way, past the largest tower
	 * template's half.
	 */
	private static int[] towerDoor(IslandSampler s, Island is, StructureTemplateManager mgr) {
		int half = -1;
		for (ResourceLocation id : IslandSites.templates(mgr, "wizard_tower")) {
			StructureTemplate t = mgr.m_230407_(id).orElse(null);
			if (t != null)
				half = Math.max(half, Math.max(t.m_163801_().m_123341_(), t.m_163801_().m_123343_()) / 2);
		}
		if (half < 0) return null;
		int[] a = IslandSites.towerSpot(s, is), m = is.anchor("meadow_plateau");
		int[] d = IslandSites.dir(IslandSites.facing(a[0], a[1], m[0], m[1]));
		return new int[]{a[0] + d[0] * (half + 2), a[1] + d[1] * (half + 2)};
	}

	/** Two ints in one long, high and low, as the island key packs them: for chunks and grid cells. */
	private static long pack(int a, int b) { return (long) a << 32 ^ b & 0xffffffffL; }

	/** Files a piece under every chunk it passes within reach of. */
	private static void index(Map<Long, List<Piece>> byChunk, Piece p) {
		int r = (int) Math.ceil(p.half()) + 1;
		int x0 = Math.floorDiv(Math.min(p.a()[0], p.b()[0]) - r, 16), x1 = Math.floorDiv(Math.max(p.a()[0], p.b()[0]) + r, 16);
		int z0 = Math.floorDiv(Math.min(p.a()[1], p.b()[1]) - r, 16), z1 = Math.floorDiv(Math.max(p.a()[1], p.b()[1]) + r, 16);
		for (int cx = x0; cx <= x1; cx++)
			for (int cz = z0; cz <= z1; cz++)
				// The chunk's middle lies within half its diagonal (about 11.3) of every column in it.
				if (IslandSites.segDist(cx * 16 + 7.5, cz * 16 + 7.5, p.a(), p.b()) <= 11.4 + p.half())
					byChunk.computeIfAbsent(pack(cx, cz), q -> new ArrayList<>()).add(p);
	}

	/** The route grid over one island: each cell's height and cost, worked out when first reached. */
	private static final class Land {
		final IslandSampler s;
		final IslandSampler.Column col = new IslandSampler.Column();
		final Streams.Corridors streams;
		final int[] c;
		final double castleR;
		final List<IslandSites.Lot> lots;
		final List<Boardwalk.Course> walks;
		/** Per cell: {height, cost factor (0 when closed), 1 if water is near}. */
		final Map<Long, double[]> cells = new HashMap<>();

		Land(IslandSampler s, Streams.Corridors streams, int[] c, double castleR,
				List<IslandSites.Lot> lots, List<Boardwalk.Course> walks) {
			this.s = s; this.streams = streams; this.c = c; this.castleR = castleR;
			this.lots = lots; this.walks = walks;
		}

		double[] cell(int i, int j) {
			return cells.computeIfAbsent(pack(i, j), q -> {
				int x = i * CELL + CELL / 2, z = j * CELL + CELL / 2;
				s.fill(col, x, z);
				if (col.is == null || col.m < 1) return new double[]{62, 0, 1};
				double h = col.h;
				IslandSampler.Zone zn = s.zone(col, (int) h);
				if (zn == IslandSampler.Zone.TARN || zn == IslandSampler.Zone.GORGE
						|| Math.hypot(x - c[0], z - c[1]) < castleR) return new double[]{h, 0, 1};
				// Only cells near water are tested for it, and their moves sampled block by block.
				boolean near = streams != Streams.NONE || nearWater();
				if (near && !onWalk(x, z) && Boardwalk.water(s, col, streams, x, z)) return new double[]{h, 0, 1};
				return new double[]{h, inLot(x, z) ? 6 : 1, near ? 1 : 0};
			});
		}

		/** Whether the filled column lies near a stream, pond, spring, fall pool or the sea. */
		private boolean nearWater() {
			if (col.h < 64 || s.pondOf(col) >= 0 && s.pondQ(col) < 2
					|| s.springOf(col) >= 0 && s.springQ(col) < 2 || s.poolOf(col) >= 0 && s.poolQ(col) < 2) return true;
			for (int i = 0; i < s.streamCount(col); i++)
				if (s.streamDist(col, i) < s.streamWidth(col, i) + CELL + 2) return true;
			return false;
		}

		private boolean onWalk(int x, int z) {
			for (Boardwalk.Course w : walks) if (IslandSites.segDist(x, z, w.a(), w.b()) <= 2) return true;
			return false;
		}

		/** Lot footprints, padded by a block as the village pads them; a trail goes round them if it can. */
		private boolean inLot(int x, int z) {
			for (IslandSites.Lot l : lots) {
				int hx = (IslandSites.swapped(l.rot()) ? l.sz() : l.sx()) / 2 + 1;
				int hz = (IslandSites.swapped(l.rot()) ? l.sx() : l.sz()) / 2 + 1;
				if (Math.abs(x - l.x()) <= hx && Math.abs(z - l.z()) <= hz) return true;
			}
			return false;
		}

		/** Whether every block between two neighbouring cells' centres stays dry or on a boardwalk. */
		private boolean dryBetween(int i, int j, int ni, int nj) {
			for (int t = 1; t < CELL; t++) {
				int x = i * CELL + CELL / 2 + (ni - i) * t, z = j * CELL + CELL / 2 + (nj - j) * t;
				if (onWalk(x, z)) continue;
				s.fill(col, x, z);
				if (col.is == null || col.m < 1 || Boardwalk.water(s, col, streams, x, z)) return false;
			}
			return true;
		}

		/**
		 * A way from {@code from} to {@code to}, or to the castle's edge when to is null, as the
		 * points where it turns; null if none is found within the budget. A weighted A* over the
		 * cells: a move costs its length (six times that inside a lot) plus four per block climbed
		 * or descended, a move steeper than six in five is a cliff, and one over water is closed,
		 * except out of the first cell or into the last: a place may stand where the grid would
		 * not go, such as the landing cove at the water's edge.
		 */
		List<int[]> route(int[] from, int[] to) {
			int si = Math.floorDiv(from[0], CELL), sj = Math.floorDiv(from[1], CELL);
			int gi = to == null ? 0 : Math.floorDiv(to[0], CELL), gj = to == null ? 0 : Math.floorDiv(to[1], CELL);
			double ring = castleR + CELL * 1.5;
			// The goal's height, so the estimate counts the climb still to come as well.
			double goalH = to == null ? cell(Math.floorDiv(c[0], CELL), Math.floorDiv(c[1], CELL))[0]
					: cell(gi, gj)[0];
			// Entries are {f, order of entry, i, j}; the entry order breaks ties, so the search
			// runs the same way every time.
			PriorityQueue<double[]> open = new PriorityQueue<>(
					Comparator.<double[]>comparingDouble(e -> e[0]).thenComparingDouble(e -> e[1]));
			Map<Long, Double> g = new HashMap<>();
			Map<Long, Long> back = new HashMap<>();
			Set<Long> shut = new HashSet<>();
			long start = pack(si, sj), goal = Long.MIN_VALUE;
			g.put(start, 0.0);
			open.add(new double[]{0, 0, si, sj});
			long seq = 1;
			for (int n = 0; !open.isEmpty() && n < BUDGET; n++) {
				double[] e = open.poll();
				int i = (int) e[2], j = (int) e[3];
				long key = pack(i, j);
				if (!shut.add(key)) continue;   // already expanded from a cheaper entry
				double gHere = g.get(key);
				int x = i * CELL + CELL / 2, z = j * CELL + CELL / 2;
				if (to == null ? Math.hypot(x - c[0], z - c[1]) <= ring : i == gi && j == gj) { goal = key; break; }
				double[] here = cell(i, j);
				for (int[] d : MOVES) {
					int ni = i + d[0], nj = j + d[1];
					boolean last = to != null && ni == gi && nj == gj;
					double[] next = cell(ni, nj);
					if (next[1] == 0 && !last) continue;
					double len = d[0] != 0 && d[1] != 0 ? CELL * Math.sqrt(2) : CELL;
					double climb = Math.abs(next[0] - here[0]);
					if (climb > len * 1.2 && !last && key != start) continue;
					// An end cell that is itself shut (the cove's beach edge) may be left or
					// reached over the water beside it; the paint stays off the water anyway.
					boolean shutEnd = key == start && here[1] == 0 || last && next[1] == 0;
					if ((here[2] != 0 || next[2] != 0) && !shutEnd && !dryBetween(i, j, ni, nj)) continue;
					double ng = gHere + len * Math.max(1, next[1]) + 4 * climb;
					long nk = pack(ni, nj);
					Double old = g.get(nk);
					if (old != null && old <= ng) continue;
					g.put(nk, ng);
					back.put(nk, key);
					int nx = ni * CELL + CELL / 2, nz = nj * CELL + CELL / 2;
					double hEst = (to == null ? Math.max(0, Math.hypot(nx - c[0], nz - c[1]) - ring)
							: Math.hypot(nx - to[0], nz - to[1])) + 4 * Math.abs(goalH - next[0]);
					open.add(new double[]{ng + 1.5 * hEst, seq++, ni, nj});
				}
			}
			if (goal == Long.MIN_VALUE) return null;
			List<int[]> way = new ArrayList<>();
			if (to != null) way.add(to);
			for (long k = goal; ; k = back.get(k)) {
				way.add(new int[]{(int) (k >> 32) * CELL + CELL / 2, (int) k * CELL + CELL / 2});
				if (k == start) break;
			}
			way.add(from);
			Collections.reverse(way);
			// Keep only the points where the way turns.
			List<int[]> turns = new ArrayList<>();
			for (int[] p : way) {
				int n = turns.size();
				if (n >= 2) {
					int[] a = turns.get(n - 2), b = turns.get(n - 1);
					long cross = (long) (b[0] - a[0]) * (p[1] - b[1]) - (long) (b[1] - a[1]) * (p[0] - b[0]);
					long dot = (long) (b[0] - a[0]) * (p[0] - b[0]) + (long) (b[1] - a[1]) * (p[1] - b[1]);
					if (cross == 0 && dot >= 0) turns.remove(n - 1);
				}
				turns.add(p);
			}
			return turns;
		}
	}

	/** Paints the trail pieces that cross this chunk onto its natural ground. */
	public static void decorate(WorldGenLevel level, ChunkPos cp) {
		IslandSampler s = Harbour.sampler(level);
		Map<Long, List<Piece>> net = s == null ? null : Harbour.planAt(level, s, cp, NETS, Trails::net);
		List<Piece> here = net == null ? null : net.get(pack(cp.f_45578_, cp.f_45579_));
		if (here == null) return;
		IslandSampler.Column col = new IslandSampler.Column();
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		long seed = level.m_7328_();
		for (int i = 0; i < 256; i++) {
			int x = cp.m_45604_() + (i & 15), z = cp.m_45605_() + (i >> 4);
			// How far inside the nearest trail the column lies: 1 on its middle line, 0 at its edge.
			double in = 0;
			for (Piece p : here) in = Math.max(in, 1 - IslandSites.segDist(x, z, p.a(), p.b()) / p.half());
			if (in <= 0) continue;
			s.fill(col, x, z);
			if (col.is == null || col.m <= 0.5) continue;   // the sea is not the trails' business
			paint(level, m, x, z, in, seed);
		}
	}

	/** Turns the top natural ground of one column into trail and clears the plants on it. */
	private static void paint(WorldGenLevel level, BlockPos.MutableBlockPos m, int x, int z, double in, long seed) {
		int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
		int y = top;
		// Down through air, leaves and plants to the first other block.
		BlockState g = level.m_8055_(m.m_122178_(x, y, z));
		while (y > top - 24 && (g.m_60795_() || g.m_204336_(BlockTags.f_13035_) || plant(g)))
			g = level.m_8055_(m.m_122178_(x, --y, z));
		// Water, a building or a tree trunk: no trail here.
		if (!g.m_60819_().m_76178_() || !Earthwork.natural(g) || g.m_204336_(BlockTags.f_13035_)) return;
		// A bush or a fence standing on the ground keeps it.
		if (!SitePiece.free(level, m.m_122178_(x, y + 1, z))) return;
		long h = hash(x, z, seed);
		// The edges fray: past the middle 60 percent, fewer columns towards the edge are worn.
		if ((h & 1023) / 1024.0 > in * 2.5) return;
		// Bare rock wears to gravel, soil mostly to coarse dirt; gravel only where it is held up.
		boolean held = !level.m_8055_(m.m_122178_(x, y - 1, z)).m_60795_();
		boolean gravel = held && (g.m_204336_(BlockTags.f_13061_) || (h >>> 10 & 7) == 0);
		level.m_7731_(m.m_122178_(x, y, z), (gravel ? Blocks.f_49994_ : Blocks.f_50546_).m_49966_(), 2);
		for (int yy = y + 1; yy <= y + 2; yy++) {
			if (!plant(level.m_8055_(m.m_122178_(x, yy, z)))) break;
			level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
		}
	}

	/** A dry plant a trail clears: grass, flowers, saplings, tall plants and the like. */
	private static boolean plant(BlockState st) {
		return !st.m_60795_() && st.m_60819_().m_76178_() && (st.m_247087_() || st.m_204336_(BlockTags.f_13041_)
				|| st.m_204336_(BlockTags.f_13104_) || st.m_60734_() instanceof DoublePlantBlock);
	}

	/** A fixed mix of the column and the world seed, so a trail wears the same way every time. */
	private static long hash(int x, int z, long seed) {
		long h = seed ^ x * -7046029254386353131L ^ z * -4417276706812531889L;
		h = (h ^ h >>> 31) * -4658895280553007687L;
		return h ^ h >>> 29;
	}
}
