// Stand-in for Minecraft's GameRules: the rule values of a world, defaults unless set.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final GameRule<Boolean> BLOCK_DROPS = new GameRule<>("block_drops", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    public <T> T get(GameRule<T> rule) {
        @SuppressWarnings("unchecked")
        T value = (T) values.get(rule);
        // Nothing here ever sets a value, so this always gives the default.
        return value == null ? rule.defaultValue() : value;
    }
}
