/* Stand-in for Minecraft's StructurePiecesBuilder (host, not rebuilt here): collects the pieces a structure start is made of. */
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.*;

import net.minecraft.world.level.levelgen.structure.*;

public class StructurePiecesBuilder implements StructurePieceAccessor {
    private final List<StructurePiece> pieces = new ArrayList<>();

    @Override public void m_142679_(StructurePiece piece) { pieces.add(piece); }

    public boolean m_192797_() { return pieces.isEmpty(); }

    /** The pieces added so far, in order. */
    public List<StructurePiece> build() { return List.copyOf(pieces); }
}
