/* Stand-in for Forge's IExtensionPoint (host, not rebuilt here): a record a mod hands to the loader, e.g. its config screen factory. */
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {
}
