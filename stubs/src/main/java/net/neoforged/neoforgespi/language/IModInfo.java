// Stand-in for NeoForge SPI's IModInfo: a loaded mod's metadata.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getDisplayName();
}
