// Stand-in for Minecraft's ShortTag: an NBT short.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value) + "s";
    }
}
