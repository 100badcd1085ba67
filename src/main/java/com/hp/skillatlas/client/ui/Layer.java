package com.hp.skillatlas.client.ui;

/** A modal layer: follows the screen size, closes on Escape, and eats all clicks and scrolls beneath it. */
public abstract class Layer extends Group {
    public LayerStack stack;
    public boolean dim = true;
    /** Clicking outside the layer dismisses it (popups). */
    public boolean outsideCloses;

    public abstract void layout(float width, float height);

    /** Escape. Return true if handled. Defaults to closing. */
    public boolean escape() {
        close();
        return true;
    }

    public void close() {
        // No-op when not on a stack. pop ignores layers already removed.
        if (stack != null) stack.pop(this);
    }

    /** Drawn right after this layer's own content. */
    public void renderOverlay(float pt) {}

    /** Invoked when this layer is popped. */
    public void onClosed() {}

    public boolean isOpen() {
        return stack != null && stack.layers.contains(this);
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        // Children still get the click, but their result is ignored so nothing leaks to lower
        // layers.
        super.mouseDown(mx, my, button);
        // Modal: swallow clicks that hit nothing.
        return true;
    }

    @Override
    public boolean scroll(double mx, double my, double delta) {
        // Same as mouseDown: scrolls never pass beneath a layer.
        super.scroll(mx, my, delta);
        return true;
    }
}
