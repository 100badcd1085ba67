// Stand-in for Minecraft's MobEffects: the registered status effects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed");
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing");
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision");
    public static final Holder<MobEffect> POISON = register("poison");
    public static final Holder<MobEffect> WITHER = register("wither");

    private static Holder<MobEffect> register(String path) {
        // Bare MobEffect here, without the game's category and colour.
        return BuiltInRegistries.MOB_EFFECT.register(Identifier.withDefaultNamespace(path), new MobEffect());
    }
}
