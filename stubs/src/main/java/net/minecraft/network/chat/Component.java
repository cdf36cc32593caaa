/* Stand-in for Minecraft's Component (host, not rebuilt here): chat text as a tree of literal or translated pieces, each with a style, with its plain text (getString) and its JSON form (Serializer). */
package net.minecraft.network.chat;

import com.google.gson.*;
import com.mojang.brigadier.Message;

import java.util.List;

public interface Component extends Message {
    /** Plain text component. */
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }

    /** Translated text component. */
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key); }

    /** Empty component. */
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }

    Style getStyle();

    List<Component> getSiblings();

    /** Text of this piece alone, without its siblings. */
    String getContentsString();

    /** Plain text of the component and all its siblings. */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(getContentsString());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }

    MutableComponent copy();

    /** JSON text form, as in item lore and chat packets. */
    class Serializer {
        private Serializer() {}

        /** Serializes a component to JSON text. */
        public static String m_130703_(Component component) { return toJsonTree(component).toString(); }

        public static JsonElement toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            if (c instanceof MutableComponent m && m.translateKey() != null) o.addProperty("translate", m.translateKey());
            else o.addProperty("text", c.getContentsString());
            Style s = c.getStyle();
            if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
            if (s.bold() != null) o.addProperty("bold", s.bold());
            if (s.italic() != null) o.addProperty("italic", s.italic());
            if (s.underlined() != null) o.addProperty("underlined", s.underlined());
            if (s.strikethrough() != null) o.addProperty("strikethrough", s.strikethrough());
            if (s.obfuscated() != null) o.addProperty("obfuscated", s.obfuscated());
            if (s.getClickEvent() != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.getClickEvent().getAction().getName());
                e.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", e);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.getSiblings()) extra.add(toJsonTree(sib));
                o.add("extra", extra);
            }
            return o;
        }

    }
}
