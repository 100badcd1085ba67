package com.hp.skillatlas.client.ui;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** A labelled check box. {@link #value} may be set from outside without firing the callback. */
public class Checkbox extends Widget {
    private final Component label;
    private final Consumer<Boolean> onChange;
    public boolean value;

    /** Sized to fit box and label right away, so callers can align it. */
    public Checkbox(Component label, boolean value, Consumer<Boolean> onChange) {
        this.label = label;
        this.value = value;
        this.onChange = onChange;
        // 14 units is the 10-unit box plus a 4-unit gap before the label.
        this.w = 14 + Gfx.width(label);
        this.h = 12;
    }

    @Override
    public void render(float pt) {
        int tint = enabled ? 0xFFFFFFFF : 0xFF808080;
        Gfx.sprite(value ? Sprites.CHECK_ON : Sprites.CHECK_OFF, x, y + (h - 10) / 2, 10, 10, tint);
        int color = !enabled ? 0xFF5A6478 : hovered() ? 0xFFFFFFFF : 0xFFE8E2D0;
        Gfx.text(Gfx.ellipsize(label, w - 14).getVisualOrderText(), x + 14, y + (h - 8) / 2, color, true);
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        if (!enabled) return true;
        if (button != 0) return false;
        // The value flips before the callback runs, so the callback receives the new state.
        value = !value;
        Sounds.click();
        if (onChange != null) onChange.accept(value);
        return true;
    }
}
