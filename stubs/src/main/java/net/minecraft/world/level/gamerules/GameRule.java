// Stand-in for Minecraft's GameRule: a named world rule with a default value.
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {
    private final T defaultValue;

    public GameRule(String id, T defaultValue) {
        // The id is dropped here; Minecraft keeps it.
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }
}
