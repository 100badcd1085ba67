/*
 * Draws the supplier's text each frame, either ellipsized on one vertically centred line or
 * word-wrapped into 10 px rows, optionally centred across the width. Wrapped lines are cached by
 * plain text and width, so wrapping reruns only when either changes.
 */
package com.hp.skillatlas.client.ui;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Text, ellipsized to its width or optionally wrapped to it. Re-reads the supplier each frame. */
public class Label extends Widget {
    private final Supplier<Component> text;
    public int color;
    public boolean wrap;
    public boolean center;

    private List<FormattedCharSequence> lines;
    /**
     * Key of the last wrap: the plain string, a bar, then the width; a change of style alone keeps
     * the old lines.
     */
    private String cached;

    public Label(Component text, int color) {
        this(() -> text, color);
    }

    public Label(Supplier<Component> text, int color) {
        this.text = text;
        this.color = color;
        this.h = 10;
    }

    /** Grow the box to fit the wrapped text at the current width. */
    public Label wrapped(float width) {
        this.wrap = true;
        this.w = width;
        layoutLines();
        // Ten px per line, with one line's height as the minimum; three lines give 30.
        h = Math.max(10, lines.size() * 10);
        return this;
    }

    public Label centered() {
        center = true;
        return this;
    }

    private void layoutLines() {
        Component c = text.get();
        String key = c.getString() + "|" + w;
        if (!key.equals(cached)) {
            cached = key;
            lines = Gfx.wrap(c, w);
        }
    }

    @Override
    public void render(float pt) {
        if (wrap) {
            layoutLines();
            float ty = y;
            for (var line : lines) {
                float tx = x;
                // Centres each wrapped line on its own measured width.
                if (center) tx = x + (w - Gfx.font().width(line)) / 2f;
                Gfx.text(line, tx, ty, color, true);
                ty += 10;
            }
            return;
        }
        Component c = Gfx.ellipsize(text.get(), w);
        float tx = x;
        if (center) tx = x + (w - Gfx.width(c)) / 2f;
        // Centres the 8 px glyph height in the box; with the default h of 10 the text sits at y +
        // 1.
        Gfx.text(c.getVisualOrderText(), tx, y + (h - 8) / 2f, color, true);
    }
}
