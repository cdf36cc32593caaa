/* Stand-in for Minecraft's CollectionTag (host, not rebuilt here): an NBT tag that is a list of elements. */
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    /** Type id of the elements (0 while a list is empty). */
    public abstract byte getElementType();
}
