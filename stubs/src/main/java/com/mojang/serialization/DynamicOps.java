// Stand-in for DataFixerUpper's DynamicOps: converts between a format's values and NBT tags (codecs work on tags).
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

public interface DynamicOps<T> {
    Tag toTag(T value);

    T fromTag(Tag tag);
}
