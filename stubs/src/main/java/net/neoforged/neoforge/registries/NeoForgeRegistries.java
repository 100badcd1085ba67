// Stand-in for NeoForge's NeoForgeRegistries: NeoForge's own registries and their keys.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public final class NeoForgeRegistries {
    /**
     * Of NeoForge's many registries, only the loot modifier serializer registry exists in this
     * stub.
     */
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            new Registry<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "global_loot_modifier_serializers"));
    }
}
