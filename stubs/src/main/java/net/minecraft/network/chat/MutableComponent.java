/* Stand-in for Minecraft's MutableComponent (host, not rebuilt here): a component whose style and siblings can be changed; each change returns this. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    @Nullable private final String text;
    @Nullable private final String translateKey;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(@Nullable String text, @Nullable String translateKey) { this.text = text; this.translateKey = translateKey; }

    static MutableComponent literal(String text) { return new MutableComponent(Objects.requireNonNull(text), null); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, Objects.requireNonNull(key)); }

    /** Translation key, or null for literal text. */
    @Nullable public String translateKey() { return translateKey; }

    @Override public String getContentsString() { return translateKey != null ? Translations.get(translateKey) : text; }

    @Override public Style getStyle() { return style; }

    /**
     * Callers get a read-only view here, unlike Minecraft, whose mutable component returns its own
     * sibling list.
     */
    @Override public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }

    public MutableComponent setStyle(Style style) { this.style = Objects.requireNonNull(style); return this; }

    /** Appends a sibling; returns this. */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    /** Transforms style; returns this. */
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }

    /** Merges style over current one; returns this. */
    public MutableComponent m_130948_(Style s) { return setStyle(s.applyTo(style)); }

    /** Applies a formatting; returns this. */
    public MutableComponent m_130940_(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    /**
     * This stub copies the siblings deeply, while Minecraft's copy puts the same sibling objects
     * into a new list.
     */
    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, translateKey).setStyle(style);
        for (Component s : siblings) c.m_7220_(s.copy());
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(text, m.text) && Objects.equals(translateKey, m.translateKey)
                && style.equals(m.style) && siblings.equals(m.siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, translateKey, style, siblings); }

    @Override public String toString() { return Component.Serializer.m_130703_(this); }
}
