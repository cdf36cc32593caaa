/* Stand-in for Minecraft's Block (host, not rebuilt here): a block type with its interned states (StateDefinition), default state, id (given by Blocks.register), description id and plain English name. */
package net.minecraft.world.level.block;

import java.util.Locale;
import net.minecraft.network.chat.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.*;
import net.minecraft.world.level.block.state.*;

public class Block extends BlockBehaviour {
    ResourceLocation id;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        this.defaultState = stateDefinition.any();
    }

    /** Subclasses add their properties here. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }

    /** Default state of the block. */
    public final BlockState m_49966_() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public boolean isIn(TagKey<Block> tag) { return BlockTags.contains(tag, this); }

    /** Translation key, e.g. block.minecraft.oak_log. */
    public String m_7705_() {
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Display name component (plain English name from the id, e.g. "Oak Log"). */
    public MutableComponent m_49954_() { return Component.m_237113_(englishName()); }

    public String englishName() {
        if (id == null) return "Unregistered Block";
        StringBuilder sb = new StringBuilder();
        for (String w : id.m_135815_().split("[_/]")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override
    public String toString() { return "Block{" + (id == null ? "unregistered" : id.m_135827_() + ":" + id.m_135815_()) + "}"; }
}
