// Stand-in for Minecraft's LootContext: a loot roll's parameters, the table being rolled and the registries.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;

public class LootContext {
    private final LootParams params;
    private final Identifier queriedLootTableId;

    public LootContext(LootParams params, Identifier queriedLootTableId) {
        this.params = params;
        this.queriedLootTableId = queriedLootTableId;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public HolderGetter.Provider getResolver() {
        return params.getLevel().registryAccess();
    }

    public <T> T getOptionalParameter(ContextKey<T> key) {
        return params.getOptionalParameter(key);
    }

    public Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }
}
