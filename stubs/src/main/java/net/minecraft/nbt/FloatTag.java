// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return Float.toString(value) + "f";
    }
}
