// Stand-in for Minecraft's IntegerProperty: a block state property over a range of integers.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    private IntegerProperty(String name, int min, int max) {
        super(name);
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            values.add(i);
        }
        this.values = Collections.unmodifiableList(values);
    }

    public static IntegerProperty create(String name, int min, int max) {
        if (min < 0 || max <= min) {
            throw new IllegalArgumentException("Invalid range for property " + name);
        }
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }
}
