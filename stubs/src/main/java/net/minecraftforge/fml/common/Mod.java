/* Stand-in for Forge's @Mod (host, not rebuilt here): marks a mod's entry class with its mod id; the loader constructs it. */
package net.minecraftforge.fml.common;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
