package com.hp.skillatlas.client.ui;

/**
 * A panel with its own built-in scrollbar.
 *
 * <p>Scrolling works by moving the children, so hit-testing and rendering both see where things
 * actually are.
 */
public class ScrollGroup extends Group {

    public static final float BAR = 6;

    private float scroll;
    private float applied;
    private float content;
    private boolean dragging;
    private double dragStart;
    private float dragScroll;

    /** Re-measures the content after the children were rebuilt and reapplies the scroll offset. */
    public void rebuilt() {
        // Rebuilt children sit at unscrolled positions, so the applied offset restarts at zero
        // before sync moves them by -scroll.
        applied = 0;
        // Content height runs from the top to the lowest child, plus 4 pixels of padding.
        content = bottom() - y + 4;
        clamp();
        sync();
    }

    public float scrollOffset() {
        return scroll;
    }

    public void scrollTo(float value) {
        scroll = value;
        clamp();
        sync();
    }

    private float max() {
        return Math.max(0, content - h);
    }

    private void clamp() {
        scroll = Math.max(0, Math.min(max(), scroll));
    }

    /** Moves the children by the scroll delta since the last sync. This is what actually scrolls. */
    private void sync() {
        float target = -scroll;
        // Only the change since the last sync is applied, so calling sync again without a new
        // scroll does not move anything.
        if (target != applied) {
            float d = target - applied;
            for (Widget c : children) c.move(0, d);
            applied = target;
        }
    }

    /** The width a row gets to use, once any scrollbar has been accounted for. */
    public float innerWidth() {
        // Always reserves the bar plus a 3-pixel gap, whether or not the content scrolls.
        return w - BAR - 2 - 1;
    }

    @Override
    public void render(float pt) {
        // Picks up any scroll change before drawing.
        sync();
        Gfx.pushClip(x, y, w, h);
        for (Widget c : children)
            if (c.visible && c.y + c.h >= y && c.y <= y + h) c.render(pt);
        Gfx.popClip();

        if (max() <= 0) return;

        float bx = x + w - BAR;
        Gfx.sprite(Sprites.SCROLL_TRACK, bx, y, BAR, h);
        float th = Math.max(12, h * h / content);
        float ty = y + (h - th) * (scroll / max());
        boolean hot = dragging || (Ui.mouseX >= bx && Ui.mouseX < bx + BAR && Ui.mouseY >= ty && Ui.mouseY < ty + th);
        Gfx.sprite(hot ? Sprites.SCROLL_THUMB_HOVER : Sprites.SCROLL_THUMB, bx, ty, BAR, th);
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        if (max() > 0 && button == 0 && mx >= x + w - BAR) {
            dragging = true;
            dragStart = my;
            dragScroll = scroll;
            Ui.capture = this;
            return true;
        }
        return super.mouseDown(mx, my, button);
    }

    @Override
    public void mouseDrag(double mx, double my, int button) {
        if (!dragging) return;
        float th = Math.max(12, h * h / content);
        float range = h - th;
        if (range > 0) {
            scroll = dragScroll + (float) ((my - dragStart) / range * max());
            clamp();
            sync();
        }
    }

    @Override
    public void mouseUp(double mx, double my, int button) {
        dragging = false;
    }

    @Override
    public boolean scroll(double mx, double my, double delta) {
        // Children get the wheel first, so a nested list scrolls before this panel does.
        if (!super.scroll(mx, my, delta)) {
            if (max() <= 0) return false;
            // One wheel notch moves the panel 24 pixels.
            scroll -= (float) delta * 24;
            clamp();
            sync();
        }
        return true;
    }

    @Override
    public Widget hit(double mx, double my) {
        // Children have been moved, so the base class's geometric test already sees them.
        if (!contains(mx, my)) return null;
        return super.hit(mx, my);
    }
}
