// Stand-in for Minecraft's NonNullList: a list that refuses nulls, either growable or of fixed size with a default.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final boolean fixed;

    protected NonNullList(List<E> list, boolean fixed) {
        this.list = list;
        this.fixed = fixed;
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), false);
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), true);
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E element) {
        return list.set(index, Objects.requireNonNull(element));
    }

    @Override
    public void add(int index, E element) {
        if (fixed) {
            throw new UnsupportedOperationException("Fixed-size list");
        }
        list.add(index, Objects.requireNonNull(element));
    }

    @Override
    public E remove(int index) {
        // Clearing a fixed-size list throws here, because clear goes through remove; Minecraft's
        // NonNullList refills it with the default value instead.
        if (fixed) {
            throw new UnsupportedOperationException("Fixed-size list");
        }
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
