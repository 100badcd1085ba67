// Stand-in for Minecraft's MobEffect: a status effect, named after its registry id.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class MobEffect {
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDisplayName() {
        return Component.translatable(getDescriptionId());
    }
}
