// Stand-in for Minecraft's DamageTypes: keys of a few damage types, and a bootstrap that registers them with their tags.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(path));
    }

    public static void bootstrap(Registry<DamageType> registry) {
        registry.register(GENERIC.identifier(), new DamageType("generic"));
        DamageType fall = new DamageType("fall");
        registry.register(FALL.identifier(), fall);
        registry.register(PLAYER_ATTACK.identifier(), new DamageType("player"));
        // Bound here to fall alone; in the game this tag is loaded from data-pack tag files.
        registry.bindTag(DamageTypeTags.IS_FALL, fall);
    }
}
