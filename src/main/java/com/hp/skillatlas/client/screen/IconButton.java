package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.client.Icons;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.data.Icon;

/**
 * A button drawn as its {@link Icon}, centered on a hover or inset background, with no label.
 */
public final class IconButton extends Button {

    private final java.util.function.Supplier<Icon> icon;

    public IconButton(java.util.function.Supplier<Icon> icon, Runnable action) {
        // The null label leaves the icon as the only content.
        super(null, action);
        this.icon = icon;
    }

    @Override
    public void render(float pt) {
        if (hovered()) {
            Gfx.sprite(Sprites.BUTTON_HOVER, x, y, w, h);
        } else {
            Gfx.sprite(Sprites.INSET, x, y, w, h);
        }
        // The icon is at most 16 and 2 smaller than the shorter side. For example, a 12×20 button
        // draws a 10-pixel icon.
        float s = Math.min(16f, Math.min(w, h) - 2f);
        Icons.draw(icon.get(), x + (w - s) / 2, y + (h - s) / 2, s);
    }
}
