// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value) + "b";
    }
}
