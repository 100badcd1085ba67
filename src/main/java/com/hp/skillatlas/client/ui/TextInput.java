/*
 * An editable text box that stores its content as one string, with a caret index and an anchor
 * index and the selection lying between them. Typing, pasting, cutting and deleting all pass
 * through insert or delete into commit, which applies the filter, places the caret, restarts the
 * blink and fires onChange. A cached list of visual lines from lines() is the shared model: key
 * movement, mouse hit testing, wheel scrolling and drawing all map between char indices and pixels
 * through it, using lineOf and column. Rendering also moves the scroll offsets so the caret stays
 * visible.
 */
package com.hp.skillatlas.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

/**
 * An editable text field, single-line or wrapped multiline, with a selection, the clipboard keys
 * and an optional input filter. Printable characters arrive through {@link #codepoint}.
 */
public class TextInput extends Widget {
    /**
     * Height of one visual line; wrapping, vertical scrolling, hit testing and the caret all step
     * by it.
     */
    private static final float LINE = 10;

    private String text;
    /**
     * Char indices into text, kept within 0 to text.length() by moveTo and commit; when they are
     * equal there is no selection.
     */
    private int cursor, anchor;
    /**
     * A cap on the length in chars, enforced only by insert.
     */
    private int max = Integer.MAX_VALUE;
    private Predicate<String> filter;
    private Component placeholder;
    private boolean multiline;

    /** Fired after every edit by the user. */
    public Consumer<String> onChange;
    /** Fired by Enter in a single-line field. */
    public Runnable onEnter;
    /** Null means always valid; while it fails the field has a red border. */
    public Predicate<String> valid;

    private float scrollX, scrollY;
    /**
     * The caret as of the previous frame; render pulls the vertical scroll to the caret only when
     * the caret has moved since then, so wheel scrolling is not undone on the next frame.
     */
    private int shownCursor;
    /**
     * Time of the last edit or caret move; the caret shows for 500 ms after it, then blinks at
     * that rate.
     */
    private long lastEdit;

    /**
     * Visual lines cached for the text and width they were built from; lines() rebuilds them when
     * either differs.
     */
    private List<int[]> lines;
    private String linesText;
    private float linesWidth;

    public TextInput(String text) {
        this.text = text == null ? "" : text;
        this.cursor = this.anchor = this.shownCursor = this.text.length();
        this.h = 16;
    }

    /** Limits typing and pasting; the initial text is not cut. */
    public TextInput max(int max) {
        this.max = max;
        return this;
    }

    /** Edits whose resulting text fails {@code filter} are refused. */
    public TextInput filter(Predicate<String> filter) {
        this.filter = filter;
        return this;
    }

    public TextInput placeholder(Component placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** Wraps the text; Enter inserts a line break. */
    public TextInput multiline() {
        this.multiline = true;
        // The cached layout was built as a single line, so it is dropped.
        this.lines = null;
        return this;
    }

    public String text() {
        return text;
    }

    /** Replaces the text without firing {@link #onChange}. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        // The new text is neither cut to max nor checked by the filter, and the caret goes to its
        // end.
        cursor = anchor = this.text.length();
    }

    @Override
    public boolean focusable() {
        return enabled;
    }

    private void commit(String next, int caret) {
        // A refused edit leaves the text, caret and selection exactly as they were.
        if (filter != null && !filter.test(next)) return;
        text = next;
        cursor = anchor = caret;
        lastEdit = Util.getMillis();
        if (onChange != null) onChange.accept(text);
    }

    private void insert(String s) {
        int a = Math.min(cursor, anchor), b = Math.max(cursor, anchor);
        // Free space once the selection is replaced, e.g. max 10, length 8 and 2 chars selected
        // give 10 - 6 = 4.
        int room = max - (text.length() - (b - a));
        // When the cut would end on a high surrogate, one char fewer is kept so a surrogate pair
        // is never split.
        if (s.length() > room) s = room <= 0 ? "" : s.substring(0, Character.isHighSurrogate(s.charAt(room - 1)) ? room - 1 : room);
        if (s.isEmpty()) return;
        commit(text.substring(0, a) + s + text.substring(b), a + s.length());
    }

    /** Deletes the selection, or one code point before or after the cursor. */
    private void delete(boolean forward) {
        int a = Math.min(cursor, anchor), b = Math.max(cursor, anchor);
        if (a == b) {
            // With no selection the range grows by one code point, so a surrogate pair goes as a
            // whole; at either end of the text nothing is deleted.
            if (forward && b < text.length()) b += Character.charCount(text.codePointAt(b));
            else if (!forward && a > 0) a -= Character.charCount(text.codePointBefore(a));
        }
        if (a != b) commit(text.substring(0, a) + text.substring(b), a);
    }

    /** Drops control characters; single-line fields turn line breaks and tabs into spaces. */
    private String clean(String s) {
        StringBuilder b = new StringBuilder();
        // CRLF becomes one newline first, so a pasted line break yields one newline or one space,
        // not two.
        s.replace("\r\n", "\n").codePoints().forEach(cp -> {
            if (cp == '\n' && multiline) b.append('\n');
            else if (cp == '\n' || cp == '\t') b.append(' ');
            else if (!Character.isISOControl(cp)) b.appendCodePoint(cp);
        });
        return b.toString();
    }

    private void moveTo(int index, boolean select) {
        cursor = Math.max(0, Math.min(text.length(), index));
        if (!select) anchor = cursor;
        lastEdit = Util.getMillis();
    }

    @Override
    public boolean codepoint(int codepoint, int mods) {
        // Control characters are refused and reported as unhandled; Enter, Backspace and the like
        // are handled in key().
        if (!enabled || Character.isISOControl(codepoint)) return false;
        insert(Character.toString(codepoint));
        return true;
    }

    @Override
    public boolean chr(char c, int mods) {
        return codepoint(c, mods);
    }

    @Override
    public boolean key(int key, int scan, int mods) {
        if (!enabled) return false;
        boolean shift = Ui.hasShiftDown();
        // Ctrl with any other key falls through to the plain handling below.
        if (Ui.hasControlDown()) {
            switch (key) {
                case GLFW.GLFW_KEY_A -> {
                    anchor = 0;
                    cursor = text.length();
                    return true;
                }
                case GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_X -> {
                    if (cursor != anchor) {
                        String selected = text.substring(Math.min(cursor, anchor), Math.max(cursor, anchor));
                        Minecraft.getInstance().keyboardHandler.setClipboard(selected);
                        // The selection is non-empty here, so delete(false) removes exactly the
                        // copied text.
                        if (key == GLFW.GLFW_KEY_X) delete(false);
                    }
                    return true;
                }
                case GLFW.GLFW_KEY_V -> {
                    String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
                    if (clip != null) insert(clean(clip));
                    return true;
                }
                default -> {
                }
            }
        }
        // The layout and the caret's line are read before any edit and are used only by the
        // movement cases.
        List<int[]> ls = lines();
        int li = lineOf(cursor);
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> delete(false);
            case GLFW.GLFW_KEY_DELETE -> delete(true);
            case GLFW.GLFW_KEY_LEFT -> moveTo(cursor > 0 ? cursor - Character.charCount(text.codePointBefore(cursor)) : 0, shift);
            case GLFW.GLFW_KEY_RIGHT -> moveTo(cursor < text.length() ? cursor + Character.charCount(text.codePointAt(cursor)) : cursor, shift);
            case GLFW.GLFW_KEY_HOME -> moveTo(ls.get(li)[0], shift);
            // lineEnd keeps the caret on a wrapped line rather than at the start of the next.
            case GLFW.GLFW_KEY_END -> moveTo(lineEnd(li), shift);
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN -> {
                if (!multiline) return false;
                // Moves to the same pixel offset on the neighbouring line; going past the first or
                // last line jumps to the start or end of the text.
                int target = li + (key == GLFW.GLFW_KEY_UP ? -1 : 1);
                if (target < 0) moveTo(0, shift);
                else if (target >= ls.size()) moveTo(text.length(), shift);
                else moveTo(column(target, Gfx.width(text.substring(ls.get(li)[0], cursor))), shift);
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (multiline) insert("\n");
                else if (onEnter != null) onEnter.run();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        if (!enabled) return true;
        Ui.focus(this);
        Ui.capture = this;
        // With Shift held the anchor stays, so the click extends the selection.
        moveTo(indexAt(mx, my), Ui.hasShiftDown());
        return true;
    }

    @Override
    public void mouseDrag(double mx, double my, int button) {
        // Dragging moves only the caret, so the selection runs from the click point to the mouse.
        if (Ui.focused(this)) moveTo(indexAt(mx, my), true);
    }

    @Override
    public boolean scroll(double mx, double my, double delta) {
        if (!multiline) return false;
        // Content height beyond the view, e.g. 5 lines in a 36-high field give 50 - 28 = 22.
        float limit = Math.max(0, lines().size() * LINE - (h - 8));
        float next = Math.max(0, Math.min(limit, scrollY - (float) delta * LINE));
        // No change reports the scroll as unhandled, so the wheel passes on at either end.
        if (next == scrollY) return false;
        scrollY = next;
        return true;
    }

    /** Visual lines as {start, end} indices; a single-line field has exactly one. */
    private List<int[]> lines() {
        if (lines != null && text.equals(linesText) && w == linesWidth) return lines;
        List<int[]> out = new ArrayList<>();
        if (!multiline) {
            out.add(new int[]{0, text.length()});
        } else {
            // Wrap width inside the 4-unit padding on each side, never below 10.
            int limit = (int) Math.max(10, w - 8);
            int start = 0;
            while (true) {
                int nl = text.indexOf('\n', start);
                int end = nl < 0 ? text.length() : nl;
                int ls = start;
                // Splits off the longest prefix that fits until the rest of this hard line fits
                // the width.
                while (ls < end && Gfx.width(text.substring(ls, end)) > limit) {
                    int le = ls + Gfx.font().plainSubstrByWidth(text.substring(ls, end), limit).length();
                    // If nothing fits, one code point is taken so the loop always advances; a
                    // break that falls inside a surrogate pair is moved one char back.
                    if (le <= ls) le = ls + Character.charCount(text.codePointAt(ls));
                    else if (Character.isLowSurrogate(text.charAt(le))) le--;
                    // Break after the last space that fits, if there is one.
                    int sp = text.lastIndexOf(' ', le - 1);
                    // A space at the very start of the piece is not used, so a wrapped line is
                    // never just that space; the space stays at the end of the earlier line.
                    if (sp >= ls + 1) le = sp + 1;
                    out.add(new int[]{ls, le});
                    ls = le;
                }
                // The last piece can be empty, e.g. for a blank line or after a trailing newline,
                // so the caret has a line to sit on there.
                out.add(new int[]{ls, end});
                if (nl < 0) break;
                start = nl + 1;
            }
        }
        lines = out;
        linesText = text;
        linesWidth = w;
        return out;
    }

    /**
     * Searches from the last line backwards for the first line starting at or before index, so an
     * index on a wrap boundary belongs to the later line.
     */
    private int lineOf(int index) {
        List<int[]> ls = lines();
        int i = ls.size() - 1;
        while (i > 0 && ls.get(i)[0] > index) i--;
        return i;
    }

    /** Where a caret can go at the end of a line: before the break when the line was wrapped. */
    private int lineEnd(int li) {
        List<int[]> ls = lines();
        int s = ls.get(li)[0], e = ls.get(li)[1];
        // A wrapped line ends where the next one starts and that index belongs to the next line,
        // so the caret stops one code point earlier; lines ended by a newline keep their end.
        if (li + 1 < ls.size() && ls.get(li + 1)[0] == e && e > s) e -= Character.charCount(text.codePointBefore(e));
        return e;
    }

    /** The index in line {@code li} nearest to {@code px} units from the line start. */
    private int column(int li, double px) {
        int s = lines().get(li)[0], i = s, end = lineEnd(li);
        while (i < end) {
            int n = i + Character.charCount(text.codePointAt(i));
            float a = Gfx.width(text.substring(s, i)), b = Gfx.width(text.substring(s, n));
            // Stops at the nearer edge of each code point, e.g. a glyph spanning 0 to 6 with px 2
            // keeps the caret before it.
            if (px < (a + b) / 2) break;
            i = n;
        }
        return i;
    }

    private float textTop() {
        return multiline ? y + 4 - scrollY : y + (h - 8) / 2;
    }

    private int indexAt(double mx, double my) {
        List<int[]> ls = lines();
        // The line under the mouse, clamped so clicks above or below the text land on the first or
        // last line.
        int li = (int) Math.floor((my - textTop()) / LINE);
        return column(Math.max(0, Math.min(ls.size() - 1, li)), mx - (x + 4) + scrollX);
    }

    @Override
    public void render(float pt) {
        boolean focused = Ui.focused(this);
        Gfx.sprite(focused ? Sprites.INPUT_FOCUS : Sprites.INPUT, x, y, w, h);
        if (enabled && valid != null && !valid.test(text)) Gfx.outline(x, y, w, h, 1, 0xFFE0685A);

        List<int[]> ls = lines();
        int li = lineOf(cursor);
        float caretX = Gfx.width(text.substring(ls.get(li)[0], cursor));
        float viewW = w - 8, viewH = h - 8;
        if (multiline) {
            scrollX = 0;
            if (cursor != shownCursor) {
                // Scrolls just enough to bring the caret's line fully into view.
                scrollY = Math.min(scrollY, li * LINE);
                scrollY = Math.max(scrollY, (li + 1) * LINE - viewH);
            }
            // Clamped to the content, which gives 0 when all lines fit.
            scrollY = Math.max(0, Math.min(scrollY, ls.size() * LINE - viewH));
        } else {
            // Keeps the caret in view with 1 unit to spare for its width, e.g. text 200 wide, view
            // 100, caret at 150 gives scrollX of at least 51.
            scrollX = Math.max(Math.min(scrollX, caretX), caretX - viewW + 1);
            scrollX = Math.max(0, Math.min(scrollX, Gfx.width(text) - viewW + 1));
        }
        shownCursor = cursor;

        Gfx.pushClip(x + 2, y + 2, w - 4, h - 4);
        float tx = x + 4 - scrollX, top = textTop();
        if (text.isEmpty() && placeholder != null) {
            Gfx.text(Gfx.ellipsize(placeholder, viewW).getVisualOrderText(), x + 4, top, 0xFF5A6478, true);
        }
        int a = Math.min(cursor, anchor), b = Math.max(cursor, anchor);
        int color = enabled ? 0xFFE8E2D0 : 0xFF8A93A8;
        for (int i = 0; i < ls.size(); i++) {
            float ly = top + i * LINE;
            if (ly + LINE < y || ly > y + h) continue;
            int s = ls.get(i)[0], e = ls.get(i)[1];
            // Tests overlap with this line; the s + 1 lets an empty line inside the selection show
            // a 2-unit mark.
            if (a != b && b > s && a < Math.max(e, s + 1)) {
                float sx = Gfx.width(text.substring(s, Math.max(a, s))), ex = Gfx.width(text.substring(s, Math.min(b, e)));
                Gfx.fill(tx + sx, ly - 1, Math.max(2, ex - sx), LINE, 0x605FD6C8);
            }
            if (e > s) Gfx.text(text.substring(s, e), tx, ly, color);
        }
        // The caret shows in even 500 ms slots counted from the last edit or move.
        if (focused && (Util.getMillis() - lastEdit) / 500 % 2 == 0) {
            Gfx.fill(tx + caretX, top + li * LINE - 1, 1, LINE, 0xFFE8E2D0);
        }
        Gfx.popClip();
    }
}
