// Stand-in for Minecraft's NumericTag: an NBT number of any width.
package net.minecraft.nbt;

public sealed interface NumericTag extends Tag permits ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag {
    Number number();

    @Override
    default Tag copy() {
        return this;
    }
}
