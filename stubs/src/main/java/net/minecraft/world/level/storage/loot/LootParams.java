// Stand-in for Minecraft's LootParams: the level and parameter values of one loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;

public class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;

    private LootParams(ServerLevel level, Map<ContextKey<?>, Object> params) {
        this.level = level;
        this.params = Map.copyOf(params);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public <T> T getOptionalParameter(ContextKey<T> key) {
        @SuppressWarnings("unchecked")
        T value = (T) params.get(key);
        return value;
    }

    public <T> T getParameter(ContextKey<T> key) {
        T value = getOptionalParameter(key);
        if (value == null) {
            throw new IllegalStateException("Missing parameter " + key);
        }
        return value;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, T value) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
            return this;
        }

        public LootParams create(ContextKeySet set) {
            for (ContextKey<?> key : params.keySet()) {
                if (!set.allowed().contains(key)) {
                    throw new IllegalArgumentException("Parameter not allowed in this context: " + key);
                }
            }
            for (ContextKey<?> key : set.required()) {
                if (!params.containsKey(key)) {
                    throw new IllegalArgumentException("Missing required parameter: " + key);
                }
            }
            return new LootParams(level, params);
        }
    }
}
