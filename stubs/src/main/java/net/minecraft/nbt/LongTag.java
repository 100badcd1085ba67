// Stand-in for Minecraft's LongTag: an NBT long.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value) + "L";
    }
}
