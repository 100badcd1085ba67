// Stand-in for Minecraft's Attributes: the registered vanilla attributes with their defaults and bounds.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only these attributes; Minecraft also registers others such as follow range and
 * knockback resistance.
 */
public final class Attributes {
    public static final Holder<Attribute> ARMOR = register("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> GRAVITY = register("gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> LUCK = register("luck", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> STEP_HEIGHT = register("step_height", 0.6, 0.0, 10.0);
    // Stand-in for NeoForge's swim speed attribute, which NeoForge registers alongside the vanilla ones.
    static final Holder<Attribute> SWIM_SPEED = BuiltInRegistries.ATTRIBUTE.register(
            Identifier.fromNamespaceAndPath("neoforge", "swim_speed"),
            new RangedAttribute("neoforge.swim_speed", 1.0, 0.0, 1024.0).setSyncable(true));

    private static Holder<Attribute> register(String path, double defaultValue, double min, double max) {
        return BuiltInRegistries.ATTRIBUTE.register(Identifier.withDefaultNamespace(path),
                new RangedAttribute("attribute.name." + path, defaultValue, min, max).setSyncable(true));
    }
}
