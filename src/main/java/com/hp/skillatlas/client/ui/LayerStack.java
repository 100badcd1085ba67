/*
 * Holds open modal layers in push order and routes rendering, input and ticks to them through the
 * shared Ui focus, capture and hover state. Only the top layer receives clicks, scrolls and keys
 * the focused widget leaves unhandled. A widget holding Ui.capture receives drags and the next
 * mouse up, and typed characters go only to the focused widget. Pushing or popping clears focus
 * and capture, so no widget on a covered or closed layer keeps input.
 */
package com.hp.skillatlas.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The modal layer stack; only the top layer receives input. */
public class LayerStack {
    public final List<Layer> layers = new ArrayList<>();
    /**
     * Last size from resize, given to layers pushed later.
     */
    public float width, height;

    public void push(Layer l) {
        l.stack = this;
        layers.add(l);
        Ui.focus(null);
        Ui.capture = null;
        l.layout(width, height);
    }

    public void pop(Layer l) {
        // A layer not on the stack is ignored, so onClosed runs only on an actual removal.
        if (layers.remove(l)) {
            Ui.focus(null);
            Ui.capture = null;
            l.onClosed();
        }
    }

    public Layer top() {
        return layers.isEmpty() ? null : layers.get(layers.size() - 1);
    }

    public void resize(float w, float h) {
        width = w;
        height = h;
        Ui.focus(null);
        // Layers may change the stack when laid out, so relayout a snapshot.
        for (Layer l : new ArrayList<>(layers)) l.layout(w, h);
    }

    public void render(float pt) {
        Layer top = top();
        if (top == null) return;
        Widget owner = null;
        // While a widget holds capture it stays the hover owner even off its bounds; otherwise the
        // top layer's hit test decides, falling back to the layer itself.
        if (Ui.capture == null) {
            owner = top.hit(Ui.mouseX, Ui.mouseY);
        } else {
            owner = Ui.capture;
        }
        Ui.hoverOwner = owner == null ? top : owner;
        // Renders bottom to top from a snapshot, so layers pushed or popped during rendering don't
        // disturb this loop.
        List<Layer> snapshot = new ArrayList<>(layers);
        for (int i = 0; i < snapshot.size(); i++) {
            Layer l = snapshot.get(i);
            // Each layer starts on a fresh stratum so earlier layers cannot render over it.
            Gfx.clearDepth();
            // The bottom layer is never dimmed; each higher layer with dim set darkens everything
            // beneath it.
            if (i > 0 && l.dim) Gfx.fill(0, 0, width, height, 0xB0080A10);
            l.render(pt);
            l.renderOverlay(pt);
        }
        // One tooltip per frame, for the hovered widget.
        if (Ui.capture == null && owner != null) {
            List<Component> tip = owner.tooltip(Ui.mouseX, Ui.mouseY);
            if (tip != null && !tip.isEmpty()) Gfx.tooltip(tip, (float) Ui.mouseX, (float) Ui.mouseY, width, height);
        }
    }

    public boolean mouseDown(double mx, double my, int button) {
        Layer top = top();
        if (top == null) return false;
        // An outside click that closes a popup is consumed, so nothing beneath reacts to it.
        if (top.outsideCloses && !top.contains(mx, my)) {
            pop(top);
            return true;
        }
        Widget hit = top.hit(mx, my);
        // Clicking nothing, or something not focusable, drops focus; capture is cleared before
        // dispatch so the clicked widget can claim it.
        if (hit == null || !hit.focusable()) Ui.focus(null);
        Ui.capture = null;
        return top.mouseDown(mx, my, button);
    }

    public void mouseDrag(double mx, double my, int button) {
        if (Ui.capture != null) Ui.capture.mouseDrag(mx, my, button);
    }

    public void mouseUp(double mx, double my, int button) {
        Widget c = Ui.capture;
        // Capture is cleared before the callback, so mouseUp runs with no capture set.
        Ui.capture = null;
        if (c != null) c.mouseUp(mx, my, button);
    }

    public boolean scroll(double mx, double my, double delta) {
        Layer top = top();
        if (top == null) return false;
        // Scrolling outside a popup is swallowed without closing it.
        if (top.outsideCloses && !top.contains(mx, my)) return true;
        return top.scroll(mx, my, delta);
    }

    public boolean key(int key, int scan, int mods) {
        // The focused widget sees keys first; only keys it leaves unhandled reach the top layer.
        if (Ui.focus != null && Ui.focus.key(key, scan, mods)) return true;
        Layer top = top();
        return top != null && top.key(key, scan, mods);
    }

    public boolean chr(char c, int mods) {
        return Ui.focus != null && Ui.focus.chr(c, mods);
    }

    public boolean codepoint(int codepoint, int mods) {
        return Ui.focus != null && Ui.focus.codepoint(codepoint, mods);
    }

    public void tick() {
        // Tick a snapshot of the stack.
        for (Layer l : new ArrayList<>(layers)) l.tick();
    }
}
