/*
 * Keeps a list of items and, each frame, draws only the rows that the scroll offset brings into
 * view, working out the first and last index from the row height and the column count. The same
 * geometry helpers (columns, content, max, listWidth) feed both rendering and rowAt, so hover,
 * clicks and tooltips resolve to the cell that was drawn. The scroll offset is clamped when items
 * change and on every render. Pressing the right-hand strip starts a scrollbar drag that takes
 * mouse capture, and presses on cells are split into single and double clicks using the last
 * clicked item and its time.
 */
package com.hp.skillatlas.client.ui;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * A virtualised, scrollable collection that lays items out in a grid: one column when
 * {@link #cellWidth} is not positive (a plain list) and as many columns as fit otherwise (a tile grid).
 * Only the rows that are on screen are rendered.
 */
public class ListView<T> extends Widget {

    /** Draws one cell at the given position and size. */
    public interface RowRenderer<T> {
        void render(T item, float x, float y, float width, float height, boolean hovered);
    }

    /**
     * Starts as an empty immutable list; setItems keeps whatever list the caller passes in.
     */
    private List<T> items = List.of();

    /** Height of one row, in pixels. */
    public float rowHeight = 18;
    /**
     * Zero or negative gives a single full-width column; a positive value sets how many columns
     * fit.
     */
    public float cellWidth;
    public RowRenderer<T> renderer;

    /** Fired on press. The integer is the mouse button, so a screen can split primary/middle/secondary. */
    public BiConsumer<T, Integer> onClick;
    public Consumer<T> onDouble;

    /** Resolves a tooltip for the hovered item. */
    public Function<T, List<Component>> tooltips;

    /**
     * Centred in the widget when there are no items; if null, an empty list shows only the
     * background.
     */
    public Component empty;
    public boolean background = true;

    /**
     * Pixel offset of the content, kept within 0..max() by clamp.
     */
    private float scroll;
    private boolean dragging;
    /**
     * The pointer y and the scroll value at the moment of the press; a drag is measured from these
     * rather than added up step by step.
     */
    private double dragStart;
    private float dragScroll;

    /**
     * Used to detect a double click: the same item pressed again within 300 ms.
     */
    private T lastClicked;
    private long lastClickTime;

    public ListView(RowRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public List<T> items() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Clamping here stops a shorter list from leaving the view scrolled past its new end.
        clamp();
    }

    public void resetScroll() {
        scroll = 0;
    }

    private int columns() {
        if (cellWidth <= 0) return 1;
        // Divides the same width a grid's listWidth uses, and never returns fewer than 1 column.
        // For example, w = 200 and cellWidth = 40 give floor(189 / 40) = 4.
        return Math.max(1, (int) Math.floor((w - 6 - 5) / cellWidth));
    }

    private float content() {
        int cols = columns();
        // Rounds the row count up. For example, 10 items in 4 columns make 3 rows, which is 54 px
        // at a row height of 18.
        return ((items.size() + cols - 1) / cols) * rowHeight;
    }

    private float max() {
        // The visible content height is h - 4, a 2 px inset on each side as used by the clip; the
        // result is never negative.
        return Math.max(0, content() - (h - 4));
    }

    private void clamp() {
        scroll = Math.max(0, Math.min(max(), scroll));
    }

    private float listWidth() {
        // Grids always leave room for the scrollbar; plain lists only when there is something to scroll.
        return cellWidth > 0 || max() > 0 ? w - 6 - 5 : w - 4;
    }

    private int rowAt(double mx, double my) {
        // Returns -1 outside the widget and to the right of the cells, where the scrollbar sits.
        if (!contains(mx, my) || mx > x + 2 + listWidth()) return -1;
        // Counts rows from the inner top, with the scroll offset added back. For example, 30 px
        // below the inset with scroll 20 gives floor(50 / 18) = row 2.
        int row = (int) Math.floor((my - y - 2 + scroll) / rowHeight);
        int cols = columns();
        // Capped at the last column so that rounding at the right edge cannot give an index past
        // the row.
        int col = Math.min(cols - 1, (int) Math.floor((mx - x - 2) / (listWidth() / cols)));
        int i = row * cols + col;
        // Empty slots in a partly filled last row also give -1.
        return row >= 0 && col >= 0 && i < items.size() ? i : -1;
    }

    @Override
    public void render(float pt) {
        if (background) Gfx.sprite(Sprites.INSET, x, y, w, h);
        // Clamping each frame keeps scroll in range even if the size or the row height changed
        // since the last call.
        clamp();

        if (items.isEmpty()) {
            if (empty != null) Gfx.textCentered(empty, x + w / 2f, y + h / 2f - 4, 0xFF8A93A8);
            return;
        }

        int hoverRow = -1;
        // The hover index is only computed while the widget is hovered, so otherwise no row is
        // highlighted.
        if (hovered()) hoverRow = rowAt(Ui.mouseX, Ui.mouseY);

        Gfx.pushClip(x + 2, y + 2, w - 4, h - 4);
        int cols = columns();
        float lw = listWidth();
        float cw = lw / cols;
        int first = Math.max(0, (int) Math.floor(scroll / rowHeight)) * cols;
        // Adds one extra row beyond the visible bottom. For example, with scroll 20, h 100, row
        // height 18 and 1 column, first = 1 and last = ceil(120 / 18) + 1 - 1 = 7.
        int last = Math.min(items.size() - 1, ((int) Math.ceil((scroll + h) / rowHeight) + 1) * cols - 1);

        for (int i = first; i <= last; i++) {
            float rx = x + 2 + (i % cols) * cw;
            float ry = y + 2 + (i / cols) * rowHeight - scroll;
            // The highlight is filled before the renderer runs, so the cell's content draws on top
            // of it.
            if (i == hoverRow) Gfx.fill(rx, ry, cw, rowHeight, 0x30_FFFFFF);
            renderer.render(items.get(i), rx, ry, cw, rowHeight, i == hoverRow);
        }
        Gfx.popClip();

        if (max() > 0) {
            float bx = x + w - ScrollGroup.BAR - 2;
            // The thumb height is the visible fraction of the track, but at least 12 px. For
            // example, 96 visible out of 192 gives a 48 px thumb.
            float th = Math.max(12, (h - 4) * (h - 4) / content());
            float ty = y + 2 + (h - 4 - th) * (scroll / max());
            Gfx.sprite(Sprites.SCROLL_TRACK, bx, y + 2, ScrollGroup.BAR, h - 4);
            // The highlighted thumb appears only while it is being dragged, not when the pointer
            // merely hovers over it.
            if (dragging) Gfx.sprite(Sprites.SCROLL_THUMB_HOVER, bx, ty, ScrollGroup.BAR, th);
            else Gfx.sprite(Sprites.SCROLL_THUMB, bx, ty, ScrollGroup.BAR, th);
        }
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        // A primary press in the strip at the right edge grabs the scrollbar, but only when the
        // list can scroll; mouse capture then routes the drag and release events here.
        if (max() > 0 && button == 0 && mx >= x + w - ScrollGroup.BAR - 3) {
            dragging = true;
            dragStart = my;
            dragScroll = scroll;
            Ui.capture = this;
            return true;
        }
        int i = rowAt(mx, my);
        // A press on empty space is still consumed.
        if (i < 0) return true;
        T item = items.get(i);

        long now = Util.getMillis();
        // The second press of a double click goes only to onDouble, not to onClick; clearing
        // lastClicked makes a third quick press start a new pair.
        if (button == 0 && onDouble != null && item.equals(lastClicked) && now - lastClickTime < 300) {
            lastClicked = null;
            onDouble.accept(item);
            return true;
        }
        lastClicked = item;
        lastClickTime = now;
        // Every other press, with any button, reaches onClick, including the first press of a
        // double click.
        if (onClick != null) onClick.accept(item, button);
        return true;
    }

    @Override
    public void mouseDrag(double mx, double my, int button) {
        if (dragging) {
            float th = Math.max(12, (h - 4) * (h - 4) / content());
            float range = (h - 4) - th;
            // When the thumb fills the whole track, the range is zero, so this guard skips the
            // division.
            if (range > 0) {
                // Scales pointer travel by max over the free track. For example, with a range of
                // 48 and max 96, moving 24 px scrolls 48.
                scroll = dragScroll + (float) ((my - dragStart) / range * max());
                clamp();
            }
        }
    }

    @Override
    public void mouseUp(double mx, double my, int button) {
        // Any button release ends a drag.
        dragging = false;
    }

    @Override
    public boolean scroll(double mx, double my, double delta) {
        // Returns false when there is nothing to scroll, leaving the wheel event unhandled.
        if (max() <= 0) return false;
        // Each wheel unit moves two rows, and a positive delta scrolls toward the top.
        scroll -= (float) delta * rowHeight * 2;
        clamp();
        return true;
    }

    @Override
    public List<Component> tooltip(double mx, double my) {
        // With a tooltip function set, an empty spot returns null rather than the base tooltip.
        if (tooltips == null) return super.tooltip(mx, my);
        int i = rowAt(mx, my);
        return i < 0 ? null : tooltips.apply(items.get(i));
    }
}
