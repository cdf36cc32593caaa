/* Stand-in for Minecraft's KeyDispatchDataCodec (host, not rebuilt here): wraps the codec a registered type decodes with (density function and surface condition types). */
package net.minecraft.util;

import com.mojang.serialization.*;

public record KeyDispatchDataCodec<A>(Codec<A> f_216232_) {
    public static <A> KeyDispatchDataCodec<A> m_216236_(Codec<A> codec) { return new KeyDispatchDataCodec<>(codec); }

    public static <A> KeyDispatchDataCodec<A> m_216238_(MapCodec<A> codec) { return new KeyDispatchDataCodec<>(codec.codec()); }
}
