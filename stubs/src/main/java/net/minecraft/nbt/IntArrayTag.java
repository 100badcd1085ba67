// Stand-in for Minecraft's IntArrayTag: an NBT array of ints, printed as [I;...].
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    /**
     * The array is cloned here; Minecraft's constructor keeps the given array itself.
     */
    public IntArrayTag(int[] values) {
        this.values = values.clone();
    }

    public int[] getAsIntArray() {
        return values;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) {
            out.append(i == 0 ? "" : ",").append(values[i]).append("");
        }
        return out.append(']').toString();
    }
}
