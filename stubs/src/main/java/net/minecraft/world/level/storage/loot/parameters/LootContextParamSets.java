// Stand-in for Minecraft's LootContextParamSets: which parameters each kind of loot roll needs.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKeySet;

public final class LootContextParamSets {
    public static final ContextKeySet BLOCK = new ContextKeySet.Builder()
            .required(LootContextParams.BLOCK_STATE)
            .required(LootContextParams.ORIGIN)
            .required(LootContextParams.TOOL)
            .optional(LootContextParams.THIS_ENTITY)
            .optional(LootContextParams.BLOCK_ENTITY)
            .optional(LootContextParams.EXPLOSION_RADIUS)
            .build();
}
