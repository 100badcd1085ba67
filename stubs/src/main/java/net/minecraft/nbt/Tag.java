// Stand-in for Minecraft's Tag: an NBT value; toString() prints SNBT that TagParser reads back.
package net.minecraft.nbt;

public sealed interface Tag permits CompoundTag, ListTag, StringTag, NumericTag, ByteArrayTag, IntArrayTag, LongArrayTag {
    Tag copy();
}
