/*
 * Draws heading text in its colour, then a faint 1 px rule from 6 px after the text to the box's
 * right edge, left out when the text leaves no room.
 */
package com.hp.skillatlas.client.ui;

import net.minecraft.network.chat.Component;

/** A section heading with a trailing rule. */
public class Heading extends Widget {
    private final Component text;
    public int color = 0xFFECC873;

    public Heading(Component text) {
        this.text = text;
        this.h = 12;
    }

    @Override
    public void render(float pt) {
        float tw = Gfx.width(text);
        Gfx.text(text, x, y + 2, color);
        if (tw + 6 < w) Gfx.fill(x + tw + 6, y + 6, w - tw - 6, 1, 0x40FFFFFF);
    }
}
