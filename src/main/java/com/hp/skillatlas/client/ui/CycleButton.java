package com.hp.skillatlas.client.ui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** A button that steps through a list of values: left click forward, right click back. */
public class CycleButton<T> extends Button {
    private final List<T> values;
    private final Function<T, ? extends Component> names;
    private final Consumer<T> onChange;
    private T value;

    /** {@code initial} need not be in the list; its name still shows until the first click. */
    public CycleButton(List<T> values, T initial, Function<T, ? extends Component> names, Consumer<T> onChange) {
        // The label comes from the label() override below, and clicks are handled by mouseDown
        // here, so no label or action is passed up.
        super(null, null);
        this.values = values;
        this.value = initial;
        this.names = names;
        this.onChange = onChange;
    }

    public T value() {
        return value;
    }

    @Override
    protected Component label() {
        return names.apply(value);
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        // An empty list, or a disabled button, swallows the click without changing the value.
        if (!enabled || values.isEmpty()) return true;
        if (button != 0 && button != 1) return false;
        // indexOf uses equals, so with duplicate values the first match decides the position.
        int i = values.indexOf(value);
        int n = values.size();
        // A value that is not in the list jumps to the first entry on a left click and to the last
        // on a right click.
        if (i < 0) i = button == 0 ? 0 : n - 1;
        else i = button == 0 ? (i + 1) % n : (i - 1 + n) % n;
        value = values.get(i);
        Sounds.click();
        // The callback may rebuild the dialog holding this button.
        if (onChange != null) onChange.accept(value);
        return true;
    }
}
