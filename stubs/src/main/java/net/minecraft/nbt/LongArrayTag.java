// Stand-in for Minecraft's LongArrayTag: an NBT array of longs, printed as [L;...].
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] values;

    /**
     * The array is cloned here; Minecraft's constructor keeps the given array itself.
     */
    public LongArrayTag(long[] values) {
        this.values = values.clone();
    }

    public long[] getAsLongArray() {
        return values;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < values.length; i++) {
            out.append(i == 0 ? "" : ",").append(values[i]).append("L");
        }
        return out.append(']').toString();
    }
}
