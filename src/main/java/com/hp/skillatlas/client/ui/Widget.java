package com.hp.skillatlas.client.ui;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** The root of the UI tree: a box in virtual units with no-op input handlers to override. */
public abstract class Widget {
    /**
     * Position and size in virtual units. bounds sets all four, and move shifts the box without
     * resizing it.
     */
    public float x, y, w, h;
    /** Invisible widgets are neither rendered nor hit. */
    public boolean visible = true;
    /** Disabled widgets ignore input but are still hit, so their tooltip still shows. */
    public boolean enabled = true;

    private Supplier<List<Component>> tipLines;

    public void bounds(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public boolean contains(double mx, double my) {
        // Half-open box: the left and top edges are inside, the right and bottom edges are not.
        // With x = 10 and w = 20, 10 hits and 30 misses, so widgets sharing an edge never both
        // contain a point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /** True while this widget owns the mouse (topmost under it, or capturing it). */
    public boolean hovered() {
        return Ui.hoverOwner == this;
    }

    /** Whether a click on this widget keeps or takes keyboard focus. */
    public boolean focusable() {
        return false;
    }

    /** The widget under the mouse, or null. */
    public Widget hit(double mx, double my) {
        // Ignores enabled, so a disabled widget is still returned and its tooltip can show.
        return visible && contains(mx, my) ? this : null;
    }

    public abstract void render(float pt);

    public boolean mouseDown(double mx, double my, int button) {
        return false;
    }

    /** Only called while this widget is {@link Ui#capture}. */
    public void mouseDrag(double mx, double my, int button) {
    }

    /** Only called while this widget is {@link Ui#capture}. */
    public void mouseUp(double mx, double my, int button) {
    }

    public boolean scroll(double mx, double my, double delta) {
        return false;
    }

    public boolean key(int key, int scan, int mods) {
        return false;
    }

    public boolean chr(char c, int mods) {
        return false;
    }

    public boolean codepoint(int codepoint, int mods) {
        // chr takes a single char, so code points outside the BMP never reach it and are reported
        // as unhandled.
        return Character.isBmpCodePoint(codepoint) && chr((char) codepoint, mods);
    }

    public void tick() {
    }

    /** Tooltip lines for the mouse position, or null for none. */
    public List<Component> tooltip(double mx, double my) {
        // The supplier runs on every call, and its result, null included, is returned as it is.
        return tipLines == null ? null : tipLines.get();
    }

    /** A one-line tooltip. */
    public void tip(Component line) {
        // List.of rejects null, so a null line fails only when the tooltip is first asked for, not
        // here.
        tipLines = () -> List.of(line);
    }

    /** A tooltip computed each time it is shown. */
    public void tip(Supplier<List<Component>> lines) {
        tipLines = lines;
    }
}
