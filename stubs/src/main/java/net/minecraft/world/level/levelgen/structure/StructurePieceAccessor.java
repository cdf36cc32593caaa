/* Stand-in for Minecraft's StructurePieceAccessor (host, not rebuilt here): somewhere pieces are added to. */
package net.minecraft.world.level.levelgen.structure;

public interface StructurePieceAccessor {
    void m_142679_(StructurePiece piece);
}
