// Stand-in for Minecraft's ByteArrayTag: an NBT array of bytes, printed as [B;...].
package net.minecraft.nbt;

import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] values;

    /**
     * The array is cloned here; Minecraft's constructor keeps the given array itself.
     */
    public ByteArrayTag(byte[] values) {
        this.values = values.clone();
    }

    public byte[] getAsByteArray() {
        return values;
    }

    @Override
    public Tag copy() {
        return new ByteArrayTag(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag other && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < values.length; i++) {
            out.append(i == 0 ? "" : ",").append(values[i]).append("b");
        }
        return out.append(']').toString();
    }
}
