package com.hp.skillatlas.client.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget holding children. The last child added is on top: it is hit and receives clicks first.
 * The group does not clip its children to its own box.
 */
public class Group extends Widget {
    public final List<Widget> children = new ArrayList<>();

    public <T extends Widget> T add(T w) {
        children.add(w);
        return w;
    }

    public void clear() {
        children.clear();
    }

    /** The lowest child edge, or the group's own top when empty. */
    public float bottom() {
        if (children.isEmpty()) return y;
        // Starting at negative infinity lets children placed above the group's top still decide
        // the bottom.
        float b = Float.NEGATIVE_INFINITY;
        for (Widget c : children) b = Math.max(b, c.y + c.h);
        return b;
    }

    @Override
    public Widget hit(double mx, double my) {
        if (!visible) return null;
        // Children are searched from last to first, so the topmost child wins.
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget c = children.get(i);
            if (!c.visible) continue;
            Widget hit = c.hit(mx, my);
            if (hit != null) return hit;
        }
        // The group itself is hit only where no visible child is.
        return contains(mx, my) ? this : null;
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        // Return straight after the handler: actions may rebuild this group.
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget c = children.get(i);
            // The topmost child under the mouse gets the click even if it returns false. Children
            // below it are never tried.
            if (c.visible && c.hit(mx, my) != null) return c.mouseDown(mx, my, button);
        }
        return false;
    }

    @Override
    public boolean scroll(double mx, double my, double delta) {
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget c = children.get(i);
            // Unlike clicks, a scroll the topmost child declines falls through to the children
            // below it.
            if (c.visible && c.hit(mx, my) != null && c.scroll(mx, my, delta)) return true;
        }
        return false;
    }

    @Override
    public void render(float pt) {
        // By index, so a child that rebuilds the group mid-frame cannot break the loop.
        for (int i = 0; i < children.size(); i++) {
            Widget c = children.get(i);
            if (c.visible) c.render(pt);
        }
    }

    @Override
    public void tick() {
        // Ticking a copy lets a child add or remove children without a
        // ConcurrentModificationException.
        for (Widget c : new ArrayList<>(children)) c.tick();
    }

    @Override
    public void move(float dx, float dy) {
        super.move(dx, dy);
        // Children hold absolute coordinates, so they are shifted along with the group.
        for (Widget c : children) c.move(dx, dy);
    }
}
