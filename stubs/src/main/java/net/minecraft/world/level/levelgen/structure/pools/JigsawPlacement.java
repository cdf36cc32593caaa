/* Stand-in for Minecraft's JigsawPlacement (host, not rebuilt here), plain: draws one element of the start pool and places its template, turned a random quarter, centred on the given x/z, at the heightmap's first free height plus the given y (or at the given y without a heightmap). */
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;

import net.minecraft.core.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.*;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class JigsawPlacement {
    private JigsawPlacement() {}

    public static Optional<Structure.GenerationStub> m_227238_(Structure.GenerationContext ctx, Holder<StructureTemplatePool> startPool,
            Optional<ResourceLocation> startJigsaw, int maxDepth, BlockPos pos, boolean useExpansionHack,
            Optional<Heightmap.Types> heightmap, int maxDistanceFromCenter) {
        StructureTemplatePool pool = StructureTemplatePool.resolve(startPool, ctx.registryAccess());
        RandomSource random = ctx.random();
        Rotation rot = Rotation.values()[random.m_188503_(4)];
        StructurePoolElement element = pool.getRandomTemplate(random);
        if (element == null) return Optional.empty();
        StructureTemplate t = ctx.f_226625_().m_230407_(element.location()).orElse(null);
        if (t == null) return Optional.empty();
        Vec3i size = t.m_163801_();
        BlockPos pivot = new BlockPos(size.m_123341_() / 2, 0, size.m_123343_() / 2);
        int x = pos.m_123341_(), z = pos.m_123343_();
        int y = pos.m_123342_() + heightmap.map(h -> ctx.f_226622_().m_223235_(x, z, h, ctx.f_226629_(), ctx.f_226624_()) + 1)
                .orElse(0);
        BlockPos origin = new BlockPos(x - pivot.m_123341_(), y, z - pivot.m_123343_());
        PoolElementStructurePiece piece = new PoolElementStructurePiece(ctx.f_226625_(), element, origin, rot, pivot, ctx.registryAccess());
        return Optional.of(new Structure.GenerationStub(new BlockPos(x, y, z), b -> b.m_142679_(piece)));
    }
}
