/*
 * Plans and places an island's landmark sites as a world-generation structure, with one instance
 * per site kind ("castle", "summit", "wizard_tower" or "village") chosen by its codec field. For
 * each chunk, findInner finds the island for the chunk's sector and reuses or computes that
 * island's plan (castleSpot, towerSpot, villageLayout, summitLayout). It then emits a stub only
 * from the chunk that owns a site's anchor or lot centres, turning each Placed into a SitePiece.
 * Castle, tower, dock and village plans are cached in static concurrent maps keyed by island, so
 * planAhead can warm them on a background thread and generation threads reuse them. The village
 * and dock both build on the castle spot, and buildSummit writes the summit straight into a level
 * outside structure generation.
 */
package com.ralveza.ancientpeaks.site;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralveza.ancientpeaks.AncientPeaks;
import com.ralveza.ancientpeaks.world.HighlandsAccess;
import com.ralveza.ancientpeaks.world.Island;
import com.ralveza.ancientpeaks.world.IslandSampler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The island's sites: the castle, the summit, the wizard tower and the village. Each
 * site is planned once per island and its templates are placed on the ground.
 */
public class IslandSites extends Structure {

	/**
	 * Pairs the base structure settings with a "site" string that picks the branch in findInner;
	 * an unknown string makes every chunk yield no structure.
	 */
	public static final Codec<IslandSites> CODEC =
			RecordCodecBuilder.create(i -> i.group(
					Structure.m_226567_(i),
					Codec.STRING.fieldOf("site").forGetter(s -> s.site)
			).apply(i, IslandSites::new));

	/**
	 * Besides choosing the branch, its hashCode salts the per-site random, and SitePiece receives
	 * false as its last argument only when this is "summit".
	 */
	final String site;

	public IslandSites(StructureSettings settings, String site) {
		super(settings);
		this.site = site;
	}

	@Override
	public StructureType<?> m_213658_() {
		return AncientPeaks.ISLAND_SITE.get();
	}

	/** One template to paint, and where it stands. */
	public record Placed(ResourceLocation id, int x, int y, int z, Rotation rot, int sx, int sz) {
		/**
		 * Integer halves put the pivot on the template centre, and origin() subtracts the same
		 * halves, so the pivot lands on (x,z): with sx 15 and x 100, the origin is 93 and the
		 * pivot 7, giving 100.
		 */
		BlockPos pivot() { return new BlockPos(sx / 2, 0, sz / 2); }
		/** Corner-aligned origin: the template's pivot lands on {x,z}. */
		BlockPos origin() { return new BlockPos(x - sx / 2, y, z - sz / 2); }
	}

	// ---- shared helpers ----------------------------------------------------------------

	/** Template ids under <folder>/, direct children only, names starting with _ ignored. */
	public static List<ResourceLocation> templates(GenerationContext ctx, String folder) {
		// Uses the context's template manager, so both overloads return the same list.
		return templates(ctx.f_226625_(), folder);
	}

	public static List<ResourceLocation> templates(StructureTemplateManager mgr, String folder) {
		// Normalises the prefix so "castle" and "castle/" select the same folder.
		String pre = folder.endsWith("/") ? folder : folder + "/";
		// For "village/houses", "ancientpeaks:village/houses/cottage" is kept, while
		// ".../houses/old/a" (a deeper slash), ".../houses/_wip" and any other namespace are
		// dropped. "village/houses_lore" never matches, because the prefix ends in a slash.
		// Sorting by path keeps the order stable, which matters because callers index this list
		// with seeded random numbers.
		return mgr.m_230355_()
				.filter(rl -> rl.m_135827_().equals("ancientpeaks")
						&& rl.m_135815_().startsWith(pre)
						&& rl.m_135815_().indexOf('/', pre.length()) < 0
						&& !rl.m_135815_().substring(pre.length()).startsWith("_"))
				.sorted(Comparator.comparing(ResourceLocation::m_135815_))
				.toList();
	}

	/**
	 * Yields null when the manager has no such template; every caller checks for it.
	 */
	static StructureTemplate tpl(GenerationContext ctx, ResourceLocation id) {
		return ctx.f_226625_().m_230407_(id).orElse(null);
	}

	/** Height just below the surface, or MIN_VALUE where something such as water covers the ground. */
	static int ground(GenerationContext ctx, int x, int z) {
		int land = ctx.f_226622_().m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
				ctx.f_226629_(), ctx.f_226624_());
		int surf = ctx.f_226622_().m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
				ctx.f_226629_(), ctx.f_226624_());
		// The two heightmaps agree only where nothing stands above the floor. In that case the
		// result is the top solid block (floor 70 and surface 70 give 69); floor 58 under surface
		// 63 gives MIN_VALUE.
		return land == surf ? land - 1 : Integer.MIN_VALUE;
	}

	/** The rotation that turns a template towards (tx,tz) from (x,z). */
	static Rotation facing(int x, int z, int tx, int tz) {
		int dx = tx - x, dz = tz - z;
		// The dominant axis wins, and ties go to z: from (0,0), a target at (5,5) gives NONE, and
		// one at (10,-3) gives COUNTERCLOCKWISE_90. dir() maps each result back to a unit step
		// towards the target.
		if (Math.abs(dz) >= Math.abs(dx)) return dz >= 0 ? Rotation.NONE : Rotation.CLOCKWISE_180;
		return dx >= 0 ? Rotation.COUNTERCLOCKWISE_90 : Rotation.CLOCKWISE_90;
	}

	/** True if this rotation swaps a template's x and z sizes. */
	static boolean swapped(Rotation r) {
		// Used to turn a template's x and z sizes into the half extents of its rotated footprint.
		return r == Rotation.CLOCKWISE_90 || r == Rotation.COUNTERCLOCKWISE_90;
	}

	/** The island sampler of this context's generator. */
	static IslandSampler sampler(GenerationContext ctx) {
		// The cast requires the generator to implement HighlandsAccess; a ClassCastException here
		// is a RuntimeException, so m_214086_ logs it and skips the chunk.
		return ((HighlandsAccess) (Object) ctx.f_226624_()).ancientpeaks$sampler();
	}

	/**
	 * floorDiv keeps negative coordinates in their own sector: -1 maps to sector -1, where plain
	 * division would give 0.
	 */
	static Island island(GenerationContext ctx, IslandSampler s) {
		ChunkPos cp = ctx.f_226628_();
		return s.islandInSector(
				Math.floorDiv(cp.m_151390_(), IslandSampler.SECTOR),
				Math.floorDiv(cp.m_151393_(), IslandSampler.SECTOR));
	}

	/** Cheap filter: is this chunk anywhere near this one island's land */
	static boolean nearIsland(ChunkPos cp, Island is) {
		// Squared distances avoid a square root; the 64-block margin widens the test, so boundR
		// 500 accepts distances up to 564.
		double dx = cp.m_151390_() - is.cx, dz = cp.m_151393_() - is.cz;
		double r = is.boundR + 64;
		return dx * dx + dz * dz <= r * r;
	}

	/**
	 * Read once at class load from the JVM system property, for example -Dancientpeaks.debug=true;
	 * changing the property later has no effect.
	 */
	static final boolean DEBUG = Boolean.getBoolean("ancientpeaks.debug");

	/**
	 * Works out the island's plans at server start on a background daemon thread, so
	 * world generation finds them cached. A failure is only logged; generation then plans
	 * the island itself.
	 */
	public static void planAhead(MinecraftServer server) {
		ServerLevel level = server.m_129783_();
		IslandSampler s =
				((HighlandsAccess) (Object)
						level.m_7726_().m_214994_()).ancientpeaks$sampler();
		// A generator without a sampler has no island to plan.
		if (s == null) return;
		// The seed and template manager are fetched on the calling thread; the worker thread only
		// uses these captured values.
		long seed = level.m_7328_();
		StructureTemplateManager mgr = server.m_236738_();
		// The calls only warm the caches, and villageLayout would compute castleSpot itself. While
		// a key is being computed, a generation thread asking ConcurrentHashMap.computeIfAbsent
		// for the same key waits rather than computing it twice.
		Thread t = new Thread(() -> {
			long t0 = System.nanoTime();
			try {
				// Only the sampler's single island is planned here; other islands are planned
				// lazily during generation.
				Island is = s.island();
				if (is == null) return;
				castleSpot(s, is, mgr);
				villageLayout(seed, s, is, mgr);
				towerSpot(s, is);
				summitLayout(seed, is, mgr);
				Harbour.plan(seed, s, is, mgr);
				Boardwalk.plan(seed, s, is, mgr);
				Trails.net(seed, s, is, mgr);
				AncientPeaks.LOGGER.info(
						"[Ruins of Logres] the island's plans are ready ({} ms, worked out in the background)",
						(System.nanoTime() - t0) / 1_000_000);
			} catch (Throwable e) {
				AncientPeaks.LOGGER.warn(
						"[Ruins of Logres] planning the island ahead failed; world generation will plan it when it gets there", e);
			}
		}, "Ruins of Logres planner");
		// As a daemon, the planner never keeps the JVM alive at shutdown, and the lower priority
		// is only a scheduling hint in the server thread's favour.
		t.setDaemon(true);
		t.setPriority(Thread.NORM_PRIORITY - 1);
		t.start();
	}

	/** True if (x,z) falls inside this chunk's footprint. */
	static boolean inChunk(ChunkPos cp, int x, int z) {
		// This is the ownership test: each site is emitted only from the one chunk where this
		// holds, so no piece is added twice.
		return SectionPos.m_123171_(x) == cp.f_45578_ && SectionPos.m_123171_(z) == cp.f_45579_;
	}

	private Optional<GenerationStub> stub(GenerationContext ctx, int x, int y, int z,
			List<Placed> parts) {
		// No parts means no structure start at all, instead of an empty one.
		if (parts.isEmpty()) return Optional.empty();
		// The pieces are created only when the builder runs, and they capture ctx for the template
		// manager.
		return Optional.of(new GenerationStub(new BlockPos(x, y, z), b -> {
			for (Placed p : parts) {
				// The piece gets each Placed's corner origin, rotation and centred pivot, so
				// rotation turns the template about its middle.
				SitePiece piece = new SitePiece(ctx.f_226625_(), p.id(), p.origin(), p.rot(),
						p.pivot(), !this.site.equals("summit"));
				b.m_142679_(piece);
				if (DEBUG) AncientPeaks.LOGGER.info("[Ruins of Logres] {} piece {} box {}",
						this.site, p.id(), piece.m_73547_());
			}
			if (DEBUG) AncientPeaks.LOGGER.info("[Ruins of Logres] {} built {} pieces, empty={}",
					this.site, parts.size(), b.m_192797_());
		}));
	}


	private static Placed place(GenerationContext ctx, ResourceLocation id,
			int x, int z, Rotation rot, int sink) {
		StructureTemplate t = tpl(ctx, id);
		if (t == null) return null;
		int g = ground(ctx, x, z);
		// On water the site falls back to the floor heightmap, so a lot can sit on a lake or sea
		// bed.
		if (g == Integer.MIN_VALUE) g = ctx.f_226622_().m_223235_(x, z,
				Heightmap.Types.OCEAN_FLOOR_WG, ctx.f_226629_(), ctx.f_226624_()) - 1;
		// Castle templates sit one block lower than the other sites' templates.
		int lift = id.m_135815_().startsWith("castle/") ? 0 : 1;
		// With dry ground at g 69 and sink 0, other sites get y 69 while a castle gets 68. A sword
		// with sink 12 gets 57. The template's two horizontal sizes are stored as sx and sz.
		return new Placed(id, x, g - 1 - sink + lift, z, rot,
				t.m_163801_().m_123341_(), t.m_163801_().m_123343_());
	}

	/**
	 * Delegates so both entry points share one error handler.
	 */
	@Override
	public Optional<GenerationStub> m_262864_(GenerationContext ctx) { return m_214086_(ctx); }

	@Override
	protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
		// Only RuntimeException is caught; errors still propagate.
		try {
			return findInner(ctx);
		} catch (RuntimeException e) {
			// Log the failure with the site and position, and skip this chunk.
			AncientPeaks.LOGGER.error("[Ruins of Logres] {} failed at {}", this.site, ctx.f_226628_(), e);
			return Optional.empty();
		}
	}

	private Optional<GenerationStub> findInner(GenerationContext ctx) {
		IslandSampler s = sampler(ctx);
		if (s == null) return Optional.empty();
		Island is = island(ctx, s);
		if (is == null) return Optional.empty();
		ChunkPos cp = ctx.f_226628_();
		// This cheap distance test runs before any plan is computed or looked up.
		if (!nearIsland(cp, is)) return Optional.empty();
		// The seed depends on the context, the island and the site, not on the chunk, so every
		// chunk draws the same numbers for a given site.
		Random r = new Random(ctx.f_226627_()
				^ is.cx * 341873128712L ^ is.cz * 132897987541L ^ site.hashCode());

		switch (site) {

			case "castle" -> {
				int[] a = castleSpot(s, is, ctx.f_226625_());
				if (a == null || !inChunk(cp, a[0], a[1])) return Optional.empty();
				List<ResourceLocation> all = templates(ctx, "castle");
				if (all.isEmpty()) return Optional.empty();
				// The template index is drawn before the rotation; swapping the two draws would
				// change every world.
				Placed p = place(ctx, all.get(r.nextInt(all.size())), a[0], a[1],
						Rotation.values()[r.nextInt(4)], 0);
				if (p == null) return Optional.empty();
				// The castle never stands below this height.
				final int minY = 63;
				// Raises a low castle: a computed y of 58 becomes 63, while 70 stays 70.
				Placed q = new Placed(p.id(), p.x(), Math.max(p.y(), minY), p.z(),
						p.rot(), p.sx(), p.sz());
				AncientPeaks.LOGGER.info("[Ruins of Logres] Camelot ({}) placed at {},{},{}",
						q.id(), a[0], q.y(), a[1]);
				// The stub's own y is at least 64, whatever the piece height.
				return stub(ctx, a[0], Math.max(q.y() + 1, 64), a[1], List.of(q));
			}

			case "summit" -> {
				int[] a = is.anchor("meadow_plateau");
				// The chunk holding the plateau anchor emits every summit part, including swords
				// 34 to 39 blocks away in other chunks.
				if (!inChunk(cp, a[0], a[1])) return Optional.empty();   // one footprint, one stub
				List<Placed> parts = new ArrayList<>();
				for (Spot sp : summitLayout(ctx.f_226627_(), is, ctx.f_226625_())) {
					Placed p = place(ctx, sp.id(), sp.x(), sp.z(), sp.rot(), sp.sink());
					if (p != null) parts.add(p);
				}
				if (DEBUG) AncientPeaks.LOGGER.info("[Ruins of Logres] summit at {},{}: {} pieces",
						a[0], a[1], parts.size());
				// The first part is the pedestal whenever one exists; 100 is only a fallback
				// height for an empty list.
				return stub(ctx, a[0], parts.isEmpty() ? 100 : parts.get(0).y() + 1, a[1], parts);
			}

			case "wizard_tower" -> {
				int[] a = towerSpot(s, is);
				if (a == null || !inChunk(cp, a[0], a[1])) return Optional.empty();
				List<ResourceLocation> all = templates(ctx, "wizard_tower");
				if (DEBUG) AncientPeaks.LOGGER.info("[Ruins of Logres] wizard tower at {},{}: {}",
						a[0], a[1], all);
				if (all.isEmpty()) return Optional.empty();
				// The meadow anchor is the summit's centre, so the tower's rotation points it
				// towards the summit.
				int[] m = is.anchor("meadow_plateau");   // face the summit
				Placed p = place(ctx, all.get(r.nextInt(all.size())), a[0], a[1],
						facing(a[0], a[1], m[0], m[1]), 0);
				return p == null ? Optional.empty() : stub(ctx, a[0], p.y() + 1, a[1], List.of(p));
			}

			case "village" -> {
				// Lay out the whole village once, then keep the lots whose centre falls
				// in this chunk.
				List<Placed> parts = new ArrayList<>();
				// The layout is cached, so every chunk gets the same lot list and keeps only the
				// lots whose centre lies inside it; the village is therefore spread over many
				// stubs.
				for (Lot lot : villageLayout(ctx.f_226627_(),
						s, is, ctx.f_226625_())) {
					if (!inChunk(cp, lot.x(), lot.z())) continue;
					Placed p = place(ctx, lot.id(), lot.x(), lot.z(), lot.rot(), 0);
					if (p != null) parts.add(p);
				}
				if (parts.isEmpty()) return Optional.empty();   // some neighbour chunk owns them
				Placed f = parts.get(0);
				// The stub sits at the first kept lot, at least at height 64.
				return stub(ctx, f.x(), Math.max(f.y() + 1, 64), f.z(), parts);
			}

			// Any other site string produces nothing.
			default -> { return Optional.empty(); }
		}
	}

	/** One lot in the village field. */
	public record Lot(ResourceLocation id, int x, int z, Rotation rot, int sx, int sz, int kind) {
		/** The block in front of the lot's door, along its facing. */
		public int[] door() {
			int[] d = IslandSites.dir(rot);
			// Houses step sz/2-2 from the centre and farms (kind 2) step sz/2+1. For sz 11 facing
			// NONE, a house door is at z+3, and a farm's at z+6, just past its edge. sz is used
			// whatever the rotation.
			int off = sz / 2 - (kind == 2 ? -1 : 2);
			return new int[]{x + d[0] * off, z + d[1] * off};
		}
	}

	/**
	 * This uses the same convention as facing(): NONE steps +z, CLOCKWISE_180 steps -z,
	 * CLOCKWISE_90 steps -x and every other rotation +x.
	 */
	static int[] dir(Rotation r) {
		return switch (r) {
			case NONE -> new int[]{0, 1};
			case CLOCKWISE_90 -> new int[]{-1, 0};
			case CLOCKWISE_180 -> new int[]{0, -1};
			default -> new int[]{1, 0};
		};
	}

	/**
	 * Keyed by "seed/cx/cz", so two seeds never share a village.
	 */
	private static final Map<String, List<Lot>> LAYOUT = new ConcurrentHashMap<>();

	/**
	 * The whole village around the castle: cathedral, lore houses, market stalls, town
	 * houses, then houses and farms. Each lot tries random spots from a pool of dry,
	 * low ground and is skipped if it finds none. Cached per seed and island.
	 */
	public static List<Lot> villageLayout(long seed, IslandSampler s, Island is,
			StructureTemplateManager mgr) {
		return LAYOUT.computeIfAbsent(seed + "/" + is.cx + "/" + is.cz, k -> {
			// Every draw from r comes in a fixed order (shuffles, then job placement), so the
			// layout is reproducible for a seed and island.
			Random r = new Random(seed ^ is.cx * 341873128712L
					^ is.cz * 132897987541L ^ "village".hashCode());
			int[] c = castleSpot(s, is, mgr);
			if (c == null) c = is.anchor("plains_center");   // the village follows the king

			double castleHalf = castleHalf(mgr);
			List<ResourceLocation> lore = templates(mgr, "village/houses_lore");
			List<ResourceLocation> houses = new ArrayList<>(templates(mgr, "village/houses"));
			List<ResourceLocation> farms = new ArrayList<>(templates(mgr, "village/farms"));
			List<ResourceLocation> town = new ArrayList<>(templates(mgr, "village/houses_town"));
			List<ResourceLocation> stalls = new ArrayList<>(templates(mgr, "village/market"));
			// Lore houses are used in sorted order; only the other lists are shuffled.
			Collections.shuffle(houses, r);
			Collections.shuffle(farms, r);
			Collections.shuffle(town, r);
			Collections.shuffle(stalls, r);

			// Candidate ground on a 4-block grid around the castle.
			IslandSampler.Column col = new IslandSampler.Column();
			// The 340 radius covers the 320-block candidate square plus a margin for footprint
			// probes.
			Streams.Corridors streams = Streams.near(c[0], c[1], 340);
			int[] archA = is.archLow(), archB = is.archHigh();
			List<double[]> pool = new ArrayList<>();
			// This is a 161-by-161 grid at a 4-block step, filtered down to a ring around the
			// castle.
			for (int x = c[0] - 320; x <= c[0] + 320; x += 4)
				for (int z = c[1] - 320; z <= c[1] + 320; z += 4) {
					double d = Math.hypot(x - c[0], z - c[1]);
					if (d < castleHalf + 8 || d > 320) continue;   // the keep's own grounds
					if (wetAt(s, col, streams, x, z)) continue;
					if (segDist(x, z, archA, archB) < 44) continue;   // clear of the arch
					// wetAt may already have overwritten col, so the column is refilled here
					// before being read.
					s.fill(col, x, z);
					if (col.is == null || col.m < 1 || col.h < 64.5) continue;   // dry land above the sea
					IslandSampler.Zone zn = s.zone(col, (int) col.h);
					if (zn == IslandSampler.Zone.TARN || zn == IslandSampler.Zone.GORGE
							|| zn == IslandSampler.Zone.SHORE || zn == IslandSampler.Zone.PEAKS) continue;
					// Weight falls with altitude and off the plains.
					double w = 1 - Math.max(0, (col.h - 71) / 20) - (zn == IslandSampler.Zone.PLAINS ? 0 : 0.35);
					if (w <= 0.05) continue;
					// Pool entries are {x, z, acceptance weight, distance to castle}.
					pool.add(new double[]{x, z, w, d});
				}
			List<Lot> lots = new ArrayList<>();
			List<int[]> boxes = new ArrayList<>();
			int ch = (int) castleHalf + 4;
			// Seeding the box list with the castle square (half plus 4) keeps every lot off the
			// keep.
			boxes.add(new int[]{c[0] - ch, c[1] - ch, c[0] + ch, c[1] + ch});
			if (pool.isEmpty()) return lots;

			// maxD caps a job's distance from the castle, and 1e9 means no cap.
			record Job(ResourceLocation id, int kind, double maxD) {}   // 0 lore house 1 house 2 farm 3 stall 4 cathedral
			List<Job> jobs = new ArrayList<>();
			for (ResourceLocation id : templates(mgr, "village/cathedral"))
				jobs.add(new Job(id, 4, castleHalf + 170));
			for (ResourceLocation id : lore) jobs.add(new Job(id, 0, castleHalf + 70));
			// At most ten market stalls are placed.
			for (int i = 0; i < Math.min(10, stalls.size()); i++)
				jobs.add(new Job(stalls.get(i), 3, castleHalf + 40));
			// There are exactly nine town jobs, cycling through the shuffled town templates when
			// there are fewer than nine.
			for (int i = 0; i < (town.isEmpty() ? 0 : 9); i++)
				jobs.add(new Job(town.get(i % town.size()), 1, castleHalf + 120));
			// With 1200 pool entries and 5 house templates, nh is max(5, 20) = 20, capped at 64;
			// farms follow the same rule with pool/300, capped at 16.
			int nh = houses.isEmpty() ? 0 : Math.min(64, Math.max(houses.size(), pool.size() / 60));
			int nf = farms.isEmpty() ? 0
					: Math.min(16, Math.max(farms.size(), pool.size() / 300));
			// Jobs run house, house, farm, repeating; once houses are used up, the remaining jobs
			// are farms.
			for (int i = 0, hi = 0, fi = 0;
					hi < nh || fi < nf;
					i++)
				if (fi < nf && (i % 3 == 2 || hi >= nh))   // every third job a farm
					jobs.add(new Job(farms.get(fi++ % farms.size()), 2, 1e9));
				else if (hi < nh)
					jobs.add(new Job(houses.get(hi++ % houses.size()), 1, 1e9));

			// Jobs run in list order, so the cathedral, then lore houses, stalls and town houses
			// claim space before ordinary houses and farms.
			for (Job j : jobs) {
				StructureTemplate t = mgr.m_230407_(j.id).orElse(null);
				if (t == null) continue;
				int sx = t.m_163801_().m_123341_(), sz = t.m_163801_().m_123343_();
				int tries = j.kind == 4 ? 3000 : 260;
				for (int attempt = 0; attempt < tries; attempt++) {
					double[] p = pool.get(r.nextInt(pool.size()));
					// The cathedral may go anywhere in the pool after 1000 tries.
					double maxD = j.kind == 4 && attempt > 1000 ? 1e9 : j.maxD;
					// The weight acts as an acceptance probability, so high or off-plains spots
					// are chosen less often.
					if (p[3] > maxD || r.nextDouble() > p[2]) continue;
					// A jitter of -2 to +2 breaks up the 4-block grid.
					int x = (int) p[0] + r.nextInt(5) - 2, z = (int) p[1] + r.nextInt(5) - 2;
					Rotation rot = facing(x, z, c[0], c[1]);
					// With sx 9, sz 13 and CLOCKWISE_90, hx is 13/2+1 = 7 and hz is 9/2+1 = 5.
					int hx = (swapped(rot) ? sz : sx) / 2 + 1;   // footprint is pivot-centred
					int hz = (swapped(rot) ? sx : sz) / 2 + 1;
					boolean clash = false;
					// Strict comparisons reject overlaps but let footprints touch edge to edge.
					for (int[] b : boxes) if (x - hx < b[2] && x + hx > b[0]
							&& z - hz < b[3] && z + hz > b[1]) { clash = true; break; }   // a house keeps its yard
					if (clash) continue;
					double lo = 1e9, maxH = -1e9;
					boolean ok = true;
					// Probe the centre and the four corners: dry land, no tarn.
					for (int[] o : new int[][]{{0, 0}, {-hx, -hz}, {hx, -hz}, {-hx, hz}, {hx, hz}}) {
						s.fill(col, x + o[0], z + o[1]);
						if (col.is == null || col.m < 1 || col.h < 64.5
								|| s.zone(col, (int) col.h) == IslandSampler.Zone.TARN)
						{ ok = false; break; }
						lo = Math.min(lo, col.h); maxH = Math.max(maxH, col.h);
					}
					// Allowed height spread per kind; the cathedral takes more after 2000 tries.
					if (ok && maxH - lo > (j.kind == 2 ? 3 : j.kind == 3 ? 2 : j.kind == 4 ? attempt > 2000 ? 12 : 8 : 5)) ok = false;
					// The clearance grows with the lot, so a larger footprint must stand further
					// from the arch line.
					if (ok && segDist(x, z, archA, archB) < 44 + Math.max(hx, hz)) ok = false;   // the arch stands clear of every lot
					if (ok)
						for (int[] o : new int[][]{
								{0, 0}, {-hx, -hz}, {hx, -hz}, {-hx, hz}, {hx, hz},
								{0, -hz}, {0, hz}, {-hx, 0}, {hx, 0}}) {
							// No part of the footprint on a stream bed.
							if (wetAt(s, col, streams, x + o[0], z + o[1])) { ok = false; break; }
						}
					if (ok) {
						lots.add(new Lot(j.id, x, z, rot, sx, sz, j.kind));
						int gap = j.kind == 3 ? 2 : 3;
						// Stalls pad their box by 2 and everything else by 3, so later lots keep
						// that yard free.
						boxes.add(new int[]{x - hx - gap, z - hz - gap, x + hx + gap, z + hz + gap});
						// The first attempt that passes every test wins; a job with no passing
						// attempt is silently dropped.
						break;
					}
				}
			}
			AncientPeaks.LOGGER.info("[Ruins of Logres] village round Camelot at {},{}: {} houses and fields",
					c[0], c[1], lots.size());
			return lots;
		});
	}

	/** Distance from (x,z) to the segment a-b. */
	static double segDist(double x, double z, int[] a, int[] b) {
		double dx = b[0] - a[0], dz = b[1] - a[1];
		double l2 = dx * dx + dz * dz;
		// The projection is clamped to the segment, and a zero-length segment measures from a: for
		// a (0,0), b (10,0) and point (15,4), u clamps to 1 and the distance is about 6.4.
		double u = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (z - a[1]) * dz) / l2));
		return Math.hypot(a[0] + u * dx - x, a[1] + u * dz - z);
	}

	/** True if (x,z) lies in a stream corridor and is not on the plains. */
	static boolean wetAt(IslandSampler s, IslandSampler.Column col,
			Streams.Corridors streams, int x, int z) {
		// Without a corridor hit, no column is sampled; otherwise col is overwritten, so callers
		// must refill it before reading it.
		if (streams == Streams.NONE || !streams.at(x, z)) return false;
		s.fill(col, x, z);
		return col.is == null || s.zone(col, (int) col.h) != IslandSampler.Zone.PLAINS;
	}

	/** Half the longest side of the largest castle template, or 0 if there is none. */
	public static double castleHalf(StructureTemplateManager mgr) {
		// A 64 by 48 template gives 32; the largest over all castle templates is kept.
		double half = 0;
		for (ResourceLocation id : templates(mgr, "castle")) {
			StructureTemplate t = mgr.m_230407_(id).orElse(null);
			if (t != null) half = Math.max(half, Math.max(t.m_163801_().m_123341_(),
					t.m_163801_().m_123343_()) / 2.0);
		}
		return half;
	}

	static final Map<Island, int[]> CASTLE = new ConcurrentHashMap<>();

	/**
	 * Where the castle stands on this island: rings around the plains centre are scored
	 * by land cover, flatness, distance and stream samples under the footprint, and the
	 * best spot is cached per island.
	 */
	public static int[] castleSpot(IslandSampler s, Island is, StructureTemplateManager mgr) {
		// Keyed by the island itself: another world's island at the same centre is not this one.
		return CASTLE.computeIfAbsent(is, k -> {
			double half = castleHalf(mgr);
			if (half == 0) half = 80;   // no castle pieces yet: a sane default, not a crash
			int[] a = is.anchor("plains_center");
			// Rings reach 240 blocks, and wet probes extend half+6 beyond, so this radius covers
			// every sample.
			Streams.Corridors streams = Streams.near(a[0], a[1], 240 + half + 16);
			IslandSampler.Column col = new IslandSampler.Column();
			int[] best = a; double bestScore = -1e9; int bestWet = 0;
			// Ring 0 is the anchor alone and ring k holds 12+4k points 24k blocks out, 341
			// candidates in all; the 0.37 offset per ring staggers the points between rings.
			for (int ring = 0; ring <= 10; ring++) {
				int n = ring == 0 ? 1 : 12 + ring * 4;
				for (int i = 0; i < n; i++) {
					double ang = i * Math.PI * 2 / n + ring * 0.37;
					int x = a[0] + (int) Math.round(Math.cos(ang) * ring * 24);
					int z = a[1] + (int) Math.round(Math.sin(ang) * ring * 24);
					int land = 0, tot = 0; double lo = 1e9, hi = -1e9;
					// 49 samples span the footprint's half-width in each direction.
					for (int gx = -3; gx <= 3; gx++) for (int gz = -3; gz <= 3; gz++) {
						s.fill(col, x + (int) (gx * half / 3), z + (int) (gz * half / 3));
						tot++;
						if (col.is == null || col.m < 1 || col.h < 64.5
								|| s.zone(col, (int) col.h) == IslandSampler.Zone.TARN) continue;
						land++; lo = Math.min(lo, col.h); hi = Math.max(hi, col.h);
					}
					// Stream samples over the footprint and a small margin.
					int wet = 0;
					// 81 samples span half+6, matching the "of 81" in the log line.
					for (int gx = -4; gx <= 4; gx++) for (int gz = -4; gz <= 4; gz++)
						if (wetAt(s, col, streams,
								x + (int) (gx * (half + 6) / 4), z + (int) (gz * (half + 6) / 4))) wet++;
					// A full-land candidate (100) with a spread of 4 (-6), on ring 2 (-6) and one
					// wet sample (-30) scores 58; no land at all costs a flat 50. Strict > lets
					// inner candidates win ties.
					double score = land * 100.0 / tot
							- (land > 0 ? (hi - lo) * 1.5 : 50) - ring * 3 - wet * 30;
					if (score > bestScore) { bestScore = score; best = new int[]{x, z}; bestWet = wet; }
				}
			}
			AncientPeaks.LOGGER.info("[Ruins of Logres] Camelot for island {},{} at {},{} ({} of 81 footprint samples on a stream)",
					is.cx, is.cz, best[0], best[1], bestWet);
			return best;
		});
	}

	/** Half the diagonal of the largest castle template, plus 8. */
	static double castleRadius(StructureTemplateManager mgr) {
		// A 64 by 48 template gives hypot 80 / 2 + 8 = 48; there are no castle templates, the
		// result is 0.
		double castleR = 0;
		for (ResourceLocation id : templates(mgr, "castle")) {
			StructureTemplate t = mgr.m_230407_(id).orElse(null);
			if (t != null) castleR = Math.max(castleR, Math.hypot(
					t.m_163801_().m_123341_(), t.m_163801_().m_123343_()) / 2.0 + 8);
		}
		return castleR;
	}

	static final Map<Island, int[]> TOWER = new ConcurrentHashMap<>();

	/**
	 * Where the wizard's tower stands: the flattest high ground away from rivers and
	 * the meadow, preferring heights near 160. Cached per island.
	 */
	public static int[] towerSpot(IslandSampler s, Island is) {
		// Keyed by the island, like CASTLE and DOCK.
		return TOWER.computeIfAbsent(is, k -> {
			int[] meadow = is.anchor("meadow_plateau");
			IslandSampler.Column c = new IslandSampler.Column(), d = new IslandSampler.Column();
			int[] best = null; double bestScore = 1e9;
			int R = (int) is.boundR;
			// A 12-block grid over the island's bounding square.
			for (int x = is.cx - R; x <= is.cx + R; x += 12)
				for (int z = is.cz - R; z <= is.cz + R; z += 12) {
					s.fill(c, x, z);
					if (c.is == null || c.m < 1 || c.h < 115 || c.h > 205) continue;
					if (s.nearRiver(c, 24)) continue;   // no river-touching water
					IslandSampler.Zone zn = s.zone(c, (int) c.h);
					if (zn == IslandSampler.Zone.TARN || zn == IslandSampler.Zone.MEADOW || zn == IslandSampler.Zone.GORGE
							|| zn == IslandSampler.Zone.PEAKS) continue;
					if (Math.hypot(x - meadow[0], z - meadow[1]) < 160) continue;   // keep away from the meadow
					// Largest height difference to the surrounding probes.
					double slope = 0;
					// Six probes about 11 blocks out estimate the local slope as the largest
					// height difference.
					for (int[] o : new int[][]{{11, 0}, {-11, 0}, {0, 11}, {0, -11},
							{8, 8}, {-8, -8}}) {
						s.fill(d, x + o[0], z + o[1]);
						slope = Math.max(slope, Math.abs(d.h - c.h));
					}
					if (slope > 9) continue;
					// Lower is better: a slope of 3 at h 170 scores 3 + 0.8 = 3.8.
					double score = slope + Math.abs(c.h - 160) * 0.08;
					if (score < bestScore) { bestScore = score; best = new int[]{x, z}; }
				}
			if (best == null) {   // nothing found: a fixed offset from the main peak
				int[] p = is.anchor("main_peak");
				best = new int[]{p[0] + 60, p[1] + 60};
			}
			AncientPeaks.LOGGER.info("[Ruins of Logres] Merlin's tower for island {},{} at {},{}",
					is.cx, is.cz, best[0], best[1]);
			return best;
		});
	}

	static final Map<Island, int[]> DOCK = new ConcurrentHashMap<>();
	/** How deep the summit swords are sunk into the ground. */
	static final int SWORD_SINK = 12;

	/**
	 * Where the dock meets the shore: rays cast from around the castle in the four
	 * directions find low shore with deep water beyond, preferring spots near the castle
	 * on a straight coast. Returns {x, z, dx, dz}, or null if there is no such shore.
	 * Cached per island.
	 */
	public static int[] dockSpot(IslandSampler s, Island is, StructureTemplateManager mgr) {
		int[] spot = DOCK.computeIfAbsent(is, k -> {
		int[] c = castleSpot(s, is, mgr);
		int[] castle = null;
		IslandSampler.Column col = new IslandSampler.Column();
		int[] best = null; double bestD = 1e9;
		// For each direction, 25 parallel rays are offset sideways from -96 to 96; the offset runs
		// along the perpendicular axis.
		for (int[] dir : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
			for (int lat = -96; lat <= 96; lat += 8) {
				int sx = c[0] + dir[1] * lat, sz = c[1] + dir[0] * lat;
				// Walk outward until the water starts.
				int shore = -1; double landH = 0;
				// The ray steps 2 blocks at a time for up to 700; shore is the first step off the
				// island or below 62, and landH is the last land height before it.
				for (int tt = 0; tt < 700; tt += 2) {
					s.fill(col, sx + dir[0] * tt, sz + dir[1] * tt);
					if (col.is == null || col.h < 62) { shore = tt; break; }
					landH = col.h;
				}
				if (shore < 0 || landH > 70) continue;   // the shore must be low
				boolean deep = true;   // the water must deepen past the shore
				// Every sample from 4 to 30 blocks past the shore must be off the island or at 59
				// or lower.
				for (int kk = 4; kk <= 30; kk += 2) {
					s.fill(col, sx + dir[0] * (shore + kk), sz + dir[1] * (shore + kk));
					if (col.is != null && col.h > 59) { deep = false; break; }
				}
				int wx = sx + dir[0] * shore, wz = sz + dir[1] * shore;
				if (!deep || (castle != null && Math.hypot(wx - castle[0], wz - castle[1]) < 110)) continue;
				// Count the lines along the coast where land gives way to water within the probe.
				int straight = 0;
				for (int u = -24; u <= 24; u += 3) {
					int bx = wx - dir[1] * u, bz = wz + dir[0] * u;
					int t = -5;
					while (t <= 5) {
						s.fill(col, bx + dir[0] * t, bz + dir[1] * t);
						if (col.is != null && col.h >= 62) { t++; continue; }
						if (t > -5) straight++;
						break;
					}
				}
				// Lower wins, and each straight line is worth 25 blocks of distance: 300 blocks
				// with 12 straight lines scores 0.
				double d = Math.hypot(wx - c[0], wz - c[1]) - straight * 25;
				if (d < bestD) { bestD = d; best = new int[]{wx, wz, dir[0], dir[1]}; }
			}
		AncientPeaks.LOGGER.info("[Ruins of Logres] dock for island {},{}: {}", is.cx, is.cz,
				best == null ? "no calm shore" : best[0] + "," + best[1]);
		return best == null ? new int[0] : best;});
		return spot.length == 0 ? null : spot;
	}

	/** One summit template and where it stands. */
	public record Spot(ResourceLocation id, int x, int z, Rotation rot, int sink) {}

	/**
	 * The summit: the sword pedestal on the meadow plateau and up to four swords in a
	 * ring around it, deterministic from the seed and island.
	 */
	public static List<Spot> summitLayout(long seed, Island is,
			StructureTemplateManager mgr) {
		// The layout is not cached; it is recomputed on every call but stays deterministic for a
		// seed and island.
		int[] a = is.anchor("meadow_plateau");
		Random r = new Random(seed ^ is.cx * 341873128712L
				^ is.cz * 132897987541L ^ "summit".hashCode());
		List<Spot> out = new ArrayList<>();
		ArrayList<ResourceLocation> swords = new ArrayList<>(templates(mgr, "swords"));
		// The pedestal is the first sorted id containing "pedestal"; every such id is then removed
		// from the sword pool.
		Optional<ResourceLocation> pedestal = swords.stream()
				.filter(rl -> rl.m_135815_().contains("pedestal")).findFirst();
		swords.removeIf(rl -> rl.m_135815_().contains("pedestal"));
		pedestal.ifPresent(id -> out.add(new Spot(id, a[0], a[1], Rotation.NONE, 0)));
		Collections.shuffle(swords, r);
		int n = Math.min(4, swords.size());
		// A random start angle, then even spacing with a jitter of up to ±0.175 radians; for
		// example, four swords sit roughly 90 degrees apart.
		double a0 = r.nextDouble() * Math.PI * 2;
		for (int k = 0; k < n; k++) {
			double ang = a0 + k * Math.PI * 2 / n + (r.nextDouble() - 0.5) * 0.35;
			// The radius ranges from 34 to 39 blocks.
			double rad = 34 + r.nextInt(6);
			int x = a[0] + (int) Math.round(Math.cos(ang) * rad);
			int z = a[1] + (int) Math.round(Math.sin(ang) * rad);
			// Swords on the east or west side get CLOCKWISE_90, and those on the north or south
			// get NONE.
			Rotation rot = Math.abs(Math.cos(ang)) > Math.abs(Math.sin(ang))
					? Rotation.CLOCKWISE_90 : Rotation.NONE;
			out.add(new Spot(swords.get(k), x, z, rot, SWORD_SINK));
		}
		return out;
	}

	/**
	 * Places the summit templates directly into the level and runs the site hooks on
	 * each of them.
	 *
	 * @return the pedestal's origin block, or null if none was placed
	 */
	public static BlockPos buildSummit(ServerLevel sl, Island is) {
		StructureTemplateManager mgr = sl.m_215082_();
		BlockPos pedestal = null;
		for (Spot sp : summitLayout(sl.m_7328_(), is, mgr)) {
			StructureTemplate t = mgr.m_230407_(sp.id()).orElse(null);
			if (t == null) continue;
			int sx = t.m_163801_().m_123341_(), sz = t.m_163801_().m_123343_();
			// This reads the same floor heightmap that place() falls back to, but from the level's
			// own chunk source.
			int land = sl.m_7726_().m_8481_().m_223235_(sp.x(), sp.z(),
					Heightmap.Types.OCEAN_FLOOR_WG, sl, sl.m_7726_().m_214994_());
			BlockPos pivot = new BlockPos(sx / 2, 0, sz / 2);
			// On dry ground this gives the same y as place() (land-1 then -1, +1 lift), so both
			// paths set the parts at the same depth.
			BlockPos origin = new BlockPos(sp.x() - sx / 2, land - 1 - sp.sink(),
					sp.z() - sz / 2);
			StructurePlaceSettings settings = SitePiece.settings(mgr, sp.id(), sp.rot(), pivot);
			t.m_230328_(sl, origin, origin, settings, sl.f_46441_, 2);
			// Each hook runs once per placed template, with the same settings and origin used for
			// placement.
			for (SiteHooks.Piece hook : SiteHooks.PIECES) hook.placed(sl, BoundingBox.m_71044_(),
					sp.id(), t, settings, origin);
			// If several ids contain "pedestal", the last one placed is returned.
			if (sp.id().m_135815_().contains("pedestal")) pedestal = origin;
		}
		return pedestal;
	}
}
