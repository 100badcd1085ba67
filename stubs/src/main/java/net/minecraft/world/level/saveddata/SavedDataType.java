// Stand-in for Minecraft's SavedDataType: the id, factory and codec of a kind of saved data.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> factory, Codec<T> codec) {
}
