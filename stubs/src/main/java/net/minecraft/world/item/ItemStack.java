/* Stand-in for Minecraft's ItemStack (host, not rebuilt here): an item, a count and an optional NBT tag; the custom name
 * and lore live in the tag's "display" compound (Name: JSON text). */
package net.minecraft.world.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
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

    public void setCount(int count) { this.count = count; }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    public boolean is(Item other) { return getItem() == other; }

    @Nullable
    public CompoundTag getTag() { return tag; }

    public boolean hasTag() { return tag != null; }

    public void setTag(@Nullable CompoundTag tag) { this.tag = tag; }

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

    public boolean hasCustomHoverName() {
        return tag != null && tag.m_128441_("display") && tag.m_128469_("display").m_128441_("Name");
    }

    /** The custom name (its plain text) if set, else the item's name. */
    public Component getHoverName() {
        if (hasCustomHoverName()) {
            try {
                return Component.m_237113_(plainText(JsonParser.parseString(tag.m_128469_("display").m_128461_("Name"))));
            } catch (RuntimeException ignored) {
                // fall through to the item name
            }
        }
        return Component.m_237113_(getItem().englishName());
    }

    private static String plainText(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        if (e.isJsonArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement x : (JsonArray) e) sb.append(plainText(x));
            return sb.toString();
        }
        var o = e.getAsJsonObject();
        StringBuilder sb = new StringBuilder(o.has("text") ? o.get("text").getAsString()
                : o.has("translate") ? o.get("translate").getAsString() : "");
        if (o.has("extra")) sb.append(plainText(o.get("extra")));
        return sb.toString();
    }

    public ItemStack copy() {
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    @Override
    public String toString() { return getCount() + " " + getItem() + (tag == null ? "" : " " + tag); }
}
