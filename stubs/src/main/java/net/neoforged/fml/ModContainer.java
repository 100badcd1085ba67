// Stand-in for FML's ModContainer: a mod id and the config specs the mod registers, by type.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public net.neoforged.neoforgespi.language.IModInfo getModInfo() {
        return () -> modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
    }

    public ModConfigSpec getConfig(ModConfig.Type type) {
        return configs.get(type);
    }
}
