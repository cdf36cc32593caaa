/* Stand-in for Minecraft's NbtUtils (host, not rebuilt here): block states to and from NBT in the structure-template palette layout: {Name: "minecraft:oak_log", Properties: {axis: "y"}}. */
package net.minecraft.nbt;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static BlockState readBlockState(CompoundTag tag) {
        if (tag == null || !tag.m_128441_("Name")) return Blocks.f_50016_.m_49966_();
        // An unparsable name gives air in this stub, while Minecraft's parsing of the name throws.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : Blocks.byId(id);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        if (tag.m_128441_("Properties")) {
            CompoundTag props = tag.m_128469_("Properties");
            for (String key : props.m_128431_()) {
                Property<?> p = block.getStateDefinition().getProperty(key);
                if (p == null) continue;
                Optional<?> v = p.getValue(props.m_128461_(key));
                if (v.isPresent()) state = state.setValueUnchecked(p, (Comparable<?>) v.get());
            }
        }
        return state;
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = Blocks.idOf(state.m_60734_());
        tag.m_128359_("Name", id == null ? "minecraft:air" : id.m_135827_() + ":" + id.m_135815_());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet())
                props.m_128359_(e.getKey().getName(), e.getKey().nameOf(e.getValue()));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }
}
