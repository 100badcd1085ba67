// Stand-in for Minecraft's ListTag: an ordered list of NBT values.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Tag set(int index, Tag value) {
        return values.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, Tag value) {
        values.add(index, Objects.requireNonNull(value));
    }

    @Override
    public Tag remove(int index) {
        return values.remove(index);
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof CompoundTag compound
                ? compound : new CompoundTag();
    }

    public String getStringOr(int index, String defaultValue) {
        return index >= 0 && index < values.size() && values.get(index) instanceof StringTag string
                ? string.value() : defaultValue;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag value : values) {
            copy.values.add(value.copy());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            out.append(i == 0 ? "" : ",").append(values.get(i));
        }
        return out.append(']').toString();
    }
}
