// Stand-in for Minecraft's Stats: the custom stat type and the movement statistics.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    /**
     * Nothing here is registered, unlike the game's custom stats.
     */
    public static final StatType<Identifier> CUSTOM = new StatType<>("minecraft:custom");
    public static final Identifier WALK_ONE_CM = Identifier.withDefaultNamespace("walk_one_cm");
    public static final Identifier CROUCH_ONE_CM = Identifier.withDefaultNamespace("crouch_one_cm");
    public static final Identifier SPRINT_ONE_CM = Identifier.withDefaultNamespace("sprint_one_cm");
    public static final Identifier WALK_ON_WATER_ONE_CM = Identifier.withDefaultNamespace("walk_on_water_one_cm");
    public static final Identifier WALK_UNDER_WATER_ONE_CM = Identifier.withDefaultNamespace("walk_under_water_one_cm");
    public static final Identifier SWIM_ONE_CM = Identifier.withDefaultNamespace("swim_one_cm");
}
