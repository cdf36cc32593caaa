/* Stand-in for Forge's ModInfo (host, not rebuilt here): one [[mods]] entry of a mods.toml. */
package net.minecraftforge.fml.loading;

import java.util.Map;
import net.minecraftforge.forgespi.language.IModInfo;

public record ModInfo(String modId, String displayName, String version, Map<String, Object> properties,
                      String entryClass, String source) implements IModInfo {
    public ModInfo {
        properties = Map.copyOf(properties);
    }

    @Override
    public String getModId() { return modId; }

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public String getVersion() { return version; }

    @Override
    public Map<String, Object> getModProperties() { return properties; }
}
