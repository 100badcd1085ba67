package com.hp.skillatlas.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A popup list of actions at the mouse; closes on a click outside it, on Escape, or once an action runs. */
public class ContextMenu extends Layer {
    private static final float ROW = 14, SEPARATOR = 5, PAD = 3;

    /** One row; a null label is a separator. */
    private record Entry(Component label, int icon, boolean enabled, boolean danger, Runnable action) {
        float height() {
            return label == null ? SEPARATOR : ROW;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final float anchorX, anchorY;

    public ContextMenu(float x, float y) {
        anchorX = x;
        anchorY = y;
        outsideCloses = true;
        dim = false;
    }

    public void add(Component label, int icon, Runnable action) {
        add(label, icon, true, action);
    }

    public void add(Component label, int icon, boolean enabled, Runnable action) {
        entries.add(new Entry(label, icon, enabled, false, action));
    }

    /** A destructive action, drawn in red. */
    public void danger(Component label, int icon, Runnable action) {
        entries.add(new Entry(label, icon, true, true, action));
    }

    public void separator() {
        entries.add(new Entry(null, -1, false, false, null));
    }

    /** Sized to the widest row and kept on screen, flipping to the other side of the anchor if needed. */
    @Override
    public void layout(float width, float height) {
        float mw = 100, mh = PAD * 2;
        for (Entry e : entries) {
            // Text starts 21 units in and gets 8 units on the right. The menu is never narrower
            // than 100.
            if (e.label != null) mw = Math.max(mw, 21 + Gfx.width(e.label) + 8);
            mh += e.height();
        }
        w = mw;
        h = mh;
        // If the menu would cross the 2-unit screen margin, it opens on the other side of the
        // anchor. An anchor at 390 on a 400-wide screen puts a 100-wide menu at 290.
        x = anchorX + w > width - 2 ? anchorX - w : anchorX;
        y = anchorY + h > height - 2 ? anchorY - h : anchorY;
        // After flipping, the menu is clamped onto the screen. If it is wider than the screen, the
        // outer max wins and pins its left edge at 2.
        x = Math.max(2, Math.min(x, width - 2 - w));
        y = Math.max(2, Math.min(y, height - 2 - h));
    }

    private Entry entryAt(double mx, double my) {
        if (!contains(mx, my)) return null;
        float ry = y + PAD;
        for (Entry e : entries) {
            // Separators are found here too; mouseDown then ignores them because they are disabled
            // and have no action.
            if (my >= ry && my < ry + e.height()) return e;
            ry += e.height();
        }
        return null;
    }

    @Override
    public void render(float pt) {
        Gfx.sprite(Sprites.TOOLTIP, x, y, w, h);
        Entry hover = entryAt(Ui.mouseX, Ui.mouseY);
        float ry = y + PAD;
        for (Entry e : entries) {
            if (e.label == null) {
                Gfx.fill(x + 4, ry + 2, w - 8, 1, 0x40FFFFFF);
            } else {
                // Disabled rows get no hover highlight.
                if (e == hover && e.enabled) Gfx.fill(x + 2, ry, w - 4, ROW, e.danger ? 0x40E0685A : 0x30FFFFFF);
                int color = !e.enabled ? 0xFF5A6478 : e.danger ? 0xFFE0685A : 0xFFE8E2D0;
                if (e.icon >= 0) Gfx.icon(e.icon, x + 5, ry + 1, color);
                // The label is ellipsized to the space between its 21-unit start and a 5-unit
                // right margin.
                Gfx.text(Gfx.ellipsize(e.label, w - 26).getVisualOrderText(), x + 21, ry + 3, color, true);
            }
            ry += e.height();
        }
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        Entry e = entryAt(mx, my);
        // Clicks on separators or disabled rows, clicks outside the rows, and buttons other than
        // left and right are consumed without closing the menu. Left and right clicks both run the
        // action.
        if (e == null || !e.enabled || e.action == null || button > 1) return true;
        // Close first: the action may push a dialog, which must not be blurred by popping this menu.
        close();
        Sounds.click();
        e.action.run();
        return true;
    }

    @Override
    public boolean key(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            escape();
            return true;
        }
        return super.key(key, scan, mods);
    }
}
