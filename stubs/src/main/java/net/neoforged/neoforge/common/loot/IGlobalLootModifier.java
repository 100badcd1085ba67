// Stand-in for NeoForge's IGlobalLootModifier: a modifier of generated loot, saved through its codec.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.MapCodec;

public interface IGlobalLootModifier {
    MapCodec<? extends IGlobalLootModifier> codec();
}
