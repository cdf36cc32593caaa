/*
 * Lays walkways over the wet ground on the ways between the island's dry places. plan takes the
 * places the trails join (Trails.places: the village doors, the wizard tower's door, the summit,
 * the harbour's landward end and the landing cove) and the trails' rule for joining them
 * (Trails.joins: each place to the nearest place nearer the castle, or to the castle's edge),
 * walks each join's straight line block by block, and keeps every wet stretch on it that has dry
 * ground at both ends as a course: water of a stream, pond, spring or the sea, or low marsh on
 * the plains. Stretches that touch the open sea, a tarn, a gorge or the castle's ground are
 * dropped, and so are ones too long to bridge; the trails go round those. The trails then treat
 * each course as dry ground and its ends as places of their own. decorate writes, in one chunk,
 * the deck of every course that crosses it: logs laid across the way, a block over the water or
 * marsh and level with the dry ends where those stand higher, on posts down to the bed where it
 * spans water or air.
 */
package com.ralveza.ancientpeaks.site;

import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandSampler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Walkways over the island's wet ground where the ways between its dry places cross it,
 * planned once per island.
 */
public final class Boardwalk {

	private Boardwalk() {}

	/** Wet stretches longer than this are not bridged; the trails find their way round them. */
	private static final int LONGEST = 48;

	/**
	 * One walkway: the dry ground it leaves from and arrives at (a, b), and the wet columns
	 * between them in order, each with its deck height.
	 */
	record Course(int[] a, int[] b, int[] xs, int[] zs, int[] ys) {}

	private static final Map<Island, List<Course>> COURSES = new ConcurrentHashMap<>();

	/**
	 * The island's walkways, deterministic from the seed and the island (through the site plans
	 * whose places they join) and cached per island.
	 */
	public static List<Course> plan(long seed, IslandSampler s, Island is, StructureTemplateManager mgr) {
		return COURSES.computeIfAbsent(is, k -> {
			int[] c = IslandSites.castleSpot(s, is, mgr);
			double castleR = IslandSites.castleRadius(mgr);
			List<int[]> places = Trails.places(seed, s, is, mgr);
			double far = 0;
			for (int[] p : places) far = Math.max(far, Math.hypot(p[0] - c[0], p[1] - c[1]));
			Streams.Corridors streams = Streams.near(c[0], c[1], far + 16);
			IslandSampler.Column col = new IslandSampler.Column();
			List<Course> out = new ArrayList<>();
			int wet = 0;
			for (int[] j : Trails.joins(places, null, c, castleR)) {
				int[] p = places.get(j[0]), q = j[1] < 0 ? Trails.edge(p, c, castleR) : places.get(j[1]);
				int n = Math.max(Math.abs(q[0] - p[0]), Math.abs(q[1] - p[1]));
				// The last dry column {x, z, height} (null after closed ground), and the wet
				// columns since it.
				int[] dry = null;
				List<int[]> run = new ArrayList<>();
				for (int t = 0; t <= n; t++) {
					int x = p[0] + (int) Math.round((q[0] - p[0]) * (double) t / Math.max(1, n));
					int z = p[1] + (int) Math.round((q[1] - p[1]) * (double) t / Math.max(1, n));
					int[] g = ground(s, col, streams, x, z, c, castleR);
					if (g == null) { dry = null; run.clear(); continue; }
					if (g[1] != 0) {
						if (dry != null) run.add(new int[]{x, z, g[0]});
						continue;
					}
					// Dry ground again: the wet run behind it, if any, becomes a course.
					int[] here = {x, z, g[0]};
					Course walk = run.isEmpty() || run.size() > LONGEST ? null : course(dry, here, run);
					if (walk != null) {
						out.add(walk);
						wet += run.size();
					}
					run.clear();
					dry = here;
				}
			}
			AncientPeaks.LOGGER.info("[Ruins of Logres] boardwalks for island {},{}: {} courses over {} wet columns",
					is.cx, is.cz, out.size(), wet);
			return List.copyOf(out);
		});
	}

	/**
	 * A course between the dry columns a and b ({x, z, height}) over the wet run between them, or
	 * null if it could not be walked. Each wet column's deck lies one above its water or marsh
	 * surface, and never below the straight line between the dry ends' heights, so a walk across
	 * a stream meets both banks. A deck that would climb more than a block from one column to the
	 * next, or onto either bank, is not laid: such a run follows a falling stream rather than
	 * crossing it.
	 */
	private static Course course(int[] a, int[] b, List<int[]> run) {
		int n = run.size();
		int[] xs = new int[n], zs = new int[n], ys = new int[n];
		for (int i = 0; i < n; i++) {
			int[] r = run.get(i);
			xs[i] = r[0]; zs[i] = r[1];
			ys[i] = Math.max(r[2] + 1, (int) Math.round(a[2] + (b[2] - a[2]) * (i + 1.0) / (n + 1)));
			if (Math.abs(ys[i] - (i == 0 ? a[2] : ys[i - 1])) > 1) return null;
		}
		if (Math.abs(b[2] - ys[n - 1]) > 1) return null;
		return new Course(new int[]{a[0], a[1]}, new int[]{b[0], b[1]}, xs, zs, ys);
	}

	/**
	 * What a way crosses at (x,z): {surface height, 1 if wet or 0 if dry}, or null where no
	 * walkway may go: off the island, in a tarn or gorge, or on the castle's ground. The surface
	 * is the top water block over water and the top ground block elsewhere.
	 */
	private static int[] ground(IslandSampler s, IslandSampler.Column col, Streams.Corridors streams,
			int x, int z, int[] c, double castleR) {
		if (Math.hypot(x - c[0], z - c[1]) < castleR) return null;
		s.fill(col, x, z);
		if (col.is == null || col.m < 1) return null;
		IslandSampler.Zone zn = s.zone(col, (int) col.h);
		if (zn == IslandSampler.Zone.TARN || zn == IslandSampler.Zone.GORGE) return null;
		int h = (int) Math.floor(col.h), top = s.waterTop(col);
		// Marsh is plains ground below the height the village takes as dry (64.5).
		boolean marsh = zn == IslandSampler.Zone.PLAINS && col.h < 64.5;
		if (water(s, col, streams, x, z)) return new int[]{top, 1};
		return new int[]{h, marsh ? 1 : 0};
	}

	/**
	 * Whether water stands at this filled column's surface: feature water at its top, the sea
	 * over ground lower than it, or a Streams Reflowing stream off the plains. The last test may
	 * refill col, so read col before calling this.
	 */
	static boolean water(IslandSampler s, IslandSampler.Column col, Streams.Corridors streams, int x, int z) {
		int top = s.waterTop(col);
		// Below sea level any air is water, so caves under dry land would count; the sea is only
		// taken where the ground itself lies under it.
		if (top > 62 ? s.isWater(col, x, top, z) : col.h < 62.5 && s.isWater(col, x, 62, z)) return true;
		return IslandSites.wetAt(s, col, streams, x, z);
	}

	/** Lays the deck of every course that crosses this chunk. */
	public static void decorate(WorldGenLevel level, ChunkPos cp) {
		IslandSampler s = Harbour.sampler(level);
		List<Course> courses = s == null ? null : Harbour.planAt(level, s, cp, COURSES, Boardwalk::plan);
		if (courses == null) return;
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (Course k : courses) {
			// The deck is three wide across the course's main axis, and its logs lie across too.
			boolean alongX = Math.abs(k.b()[0] - k.a()[0]) >= Math.abs(k.b()[1] - k.a()[1]);
			int ax = alongX ? 0 : 1, az = alongX ? 1 : 0;
			BlockState deck = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_,
					alongX ? Direction.Axis.Z : Direction.Axis.X);
			BlockState post = Blocks.f_50000_.m_49966_();
			int last = k.xs().length - 1;
			for (int i = 0; i <= last; i++)
				for (int w = -1; w <= 1; w++) {
					int x = k.xs()[i] + ax * w, z = k.zs()[i] + az * w, y = k.ys()[i];
					if (!IslandSites.inChunk(cp, x, z)) continue;
					// A bank or a building at deck height stays; the walkway meets it.
					if (!Harbour.open(level.m_8055_(m.m_122178_(x, y, z)))) continue;
					level.m_7731_(m, deck, 2);
					Harbour.clearAbove(level, m.m_122178_(x, y + 1, z));
					// Posts under both edges every four columns and at the last one, through the
					// water or air below down to the bed; on marsh the deck lies on the ground.
					if (w != 0 && (i % 4 == 0 || i == last))
						for (int yy = y - 1; yy > Math.max(level.m_141937_(), y - 24); yy--) {
							if (!Harbour.open(level.m_8055_(m.m_122178_(x, yy, z)))) break;
							level.m_7731_(m, post, 2);
						}
				}
		}
	}
}
