package com.hp.skillatlas.client.ui;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A centred modal panel: a title bar, a content rectangle that subclasses fill in {@link #build},
 * and a footer row holding the buttons on the right and a status line on the left.
 */
public abstract class Dialog extends Layer {
    private final Component title;
    /** Preferred size; the dialog shrinks to fit the screen. */
    public float prefW, prefH;

    private Component status;
    private int statusColor;
    /** Left edge of the leftmost footer button; the status line stops before it. */
    private float footerLeft;

    public Dialog(Component title, float prefW, float prefH) {
        this.title = title;
        this.prefW = prefW;
        this.prefH = prefH;
    }

    /** Adds the widgets; called on every layout, after the children were cleared. */
    protected abstract void build();

    /** Sizes and centres the dialog, then rebuilds its content. The status line is kept. */
    @Override
    public void layout(float screenW, float screenH) {
        // The dialog keeps an 8-unit margin on each side of the screen. prefW and prefH are only
        // upper bounds.
        w = Math.min(prefW, screenW - 16);
        h = Math.min(prefH, screenH - 16);
        // Flooring keeps the dialog's edges on whole units.
        x = (float) Math.floor((screenW - w) / 2);
        y = (float) Math.floor((screenH - h) / 2);
        // This resets the footer edge to the right margin. Only a footer() call made during build
        // narrows it, so a dialog without buttons gives the status line the full width.
        footerLeft = x + w - 8;
        // Clearing before build keeps repeated layouts from stacking duplicate widgets.
        clear();
        build();
    }

    protected float contentX() {
        return x + 8;
    }

    protected float contentY() {
        return y + 24;
    }

    protected float contentW() {
        return w - 16;
    }

    /** Leaves room for the title bar and the 32-unit footer. */
    protected float contentH() {
        // 56 is the 24-unit top band plus the 32-unit footer.
        return h - 56;
    }

    /** Adds the buttons right-aligned in the footer, in the order given. */
    protected void footer(Button... buttons) {
        float bx = x + w - 8;
        // Buttons are placed from right to left, so the last one given sits at the right edge,
        // with 4-unit gaps between them.
        for (int i = buttons.length - 1; i >= 0; i--) {
            float bw = buttons[i].preferredWidth();
            bx -= bw;
            buttons[i].bounds(bx, y + h - 24, bw, 16);
            bx -= 4;
        }
        // Adding 4 back undoes the gap subtracted after the leftmost button.
        footerLeft = bx + 4;
        for (Button b : buttons) add(b);
    }

    /** Shows a line in the footer; null clears it. */
    protected void setStatus(Component text, int color) {
        status = text;
        statusColor = color;
    }

    @Override
    public void render(float pt) {
        Gfx.sprite(Sprites.DIALOG, x, y, w, h);
        Gfx.text(Gfx.ellipsize(title, w - 16).getVisualOrderText(), x + 8, y + 8, 0xFFECC873, true);
        Gfx.fill(x + 6, y + 19, w - 12, 1, 0x30FFFFFF);
        super.render(pt);
        // The status line runs from the content edge to 6 units before the first button. It is
        // hidden when less than 10 units remain.
        float room = footerLeft - 6 - (x + 8);
        if (status != null && room > 10) {
            Gfx.text(Gfx.ellipsize(status, room).getVisualOrderText(), x + 8, y + h - 20, statusColor, true);
        }
    }

    @Override
    public boolean key(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE) return escape();
        return super.key(key, scan, mods);
    }
}
