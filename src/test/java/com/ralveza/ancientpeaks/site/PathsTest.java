package com.ralveza.ancientpeaks.site;

import static org.junit.jupiter.api.Assertions.*;

import com.ralveza.ancientpeaks.world.*;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class PathsTest {
    static { Main.loadMods(List.of()); }
    static final ServerLevel LEVEL = Main.start(Path.of("paths-world"), 3L, List.of()).m_129783_();
    static final IslandSampler S = IslandSampler.ACTIVE;
    static final Island IS = S.island();

    @Test
    void explore() throws Exception {
        Thread.sleep(100);
        var mgr = LEVEL.m_215082_();
        long t0 = System.currentTimeMillis();
        Harbour.Pier p = Harbour.plan(3L, S, IS, mgr);
        System.out.println("pier " + p + " " + (System.currentTimeMillis() - t0));
        List<Boardwalk.Course> cs = Boardwalk.plan(3L, S, IS, mgr);
        for (var c : cs) System.out.println("course " + Arrays.toString(c.a()) + " -> " + Arrays.toString(c.b()) + " n " + c.xs().length + " ys " + Arrays.toString(c.ys()));
        var net = Trails.net(3L, S, IS, mgr);
        System.out.println("net chunks " + net.size() + " " + (System.currentTimeMillis() - t0));
        int x = p.x() + p.dx() * 5, z = p.z() + p.dz() * 5;
        LEVEL.getChunkNow(x >> 4, z >> 4);
        for (int y = p.y() + 2; y > 40; y--) System.out.println(y + " " + LEVEL.m_8055_(new BlockPos(x, y, z)));
        System.out.println("took " + (System.currentTimeMillis() - t0));
    }
}
