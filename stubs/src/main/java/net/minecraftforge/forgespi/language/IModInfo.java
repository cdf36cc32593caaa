/* Stand-in for Forge's IModInfo (host, not rebuilt here): one mod's metadata from its mods.toml. */
package net.minecraftforge.forgespi.language;

import java.util.Map;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The version text from mods.toml (the host answers an ArtifactVersion; plain text here). */
    String getVersion();

    /** The mod's [modproperties.<modId>] table (empty when absent). */
    Map<String, Object> getModProperties();
}
