/* Stand-in for Minecraft's ItemStack (host, not rebuilt here): an item, a count and an optional NBT tag; the custom name and lore live in the tag's "display" compound (Name: JSON text). */
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    @Nullable
    public CompoundTag getTag() { return tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** Sub-compound of the stack tag, created if absent. */
    public CompoundTag m_41698_(String key) {
        CompoundTag t = getOrCreateTag();
        if (t.m_128441_(key)) return t.m_128469_(key);
        CompoundTag c = new CompoundTag();
        t.m_128365_(key, c);
        return c;
    }

    /** Sets custom display name (as JSON text in display.Name); null removes it. */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name != null) {
            m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        } else if (tag != null && tag.m_128441_("display")) {
            CompoundTag display = tag.m_128469_("display");
            display.m_128473_("Name");
            if (display.m_128431_().isEmpty()) tag.m_128473_("display");
            if (tag.m_128431_().isEmpty()) tag = null;
        }
        return this;
    }

    @Override
    public String toString() { return getCount() + " " + getItem() + (tag == null ? "" : " " + tag); }
}
