/*
 * Holds fixed rectangles in one interface atlas as u, v, width and height, plus a border value.
 * The border is 0 for the fixed-size pieces: checkboxes, the gem, node frames and icons. Named
 * constants cover the surfaces, button and tab states and node frames. Icons are instead built
 * once in a static block from a grid formula and are looked up by integer index through icon.
 */
package com.hp.skillatlas.client.ui;

/**
 * Rectangles of the interface sprites in the UI atlas.
 */
public final class Sprites {

    private Sprites() {
    }

    /**
     * u and v are the top-left corner in the atlas, w and h are the size in texels, and border is
     * a per-sprite edge width.
     */
    public record Sprite(int u, int v, int w, int h, int border) {
    }

    // --- surfaces --------------------------------------------------------------------------------
    public static final Sprite PANEL = new Sprite(0, 0, 32, 32, 8);
    /**
     * Surfaces share the top row, v = 0, each placed just after the previous one with a 2 texel
     * gap. For example, PANEL spans 0..31 and DIALOG starts at 34.
     */
    public static final Sprite DIALOG = new Sprite(34, 0, 32, 32, 8);
    public static final Sprite INSET = new Sprite(68, 0, 16, 16, 4);
    public static final Sprite TOOLTIP = new Sprite(86, 0, 16, 16, 4);
    public static final Sprite INPUT = new Sprite(104, 0, 16, 16, 3);
    public static final Sprite INPUT_FOCUS = new Sprite(122, 0, 16, 16, 3);
    public static final Sprite BADGE = new Sprite(140, 0, 8, 8, 3);
    public static final Sprite CHECK_OFF = new Sprite(150, 0, 10, 10, 0);
    public static final Sprite CHECK_ON = new Sprite(162, 0, 10, 10, 0);
    public static final Sprite GEM = new Sprite(174, 0, 9, 9, 0);
    public static final Sprite SCROLL_TRACK = new Sprite(186, 0, 6, 16, 2);
    public static final Sprite SCROLL_THUMB = new Sprite(194, 0, 6, 16, 2);
    public static final Sprite SCROLL_THUMB_HOVER = new Sprite(202, 0, 6, 16, 2);

    // --- states ----------------------------------------------------------------------------------
    public static final Sprite BUTTON = new Sprite(0, 34, 16, 16, 4);
    /**
     * The state sprites form the row at v = 34, and each 16-wide sprite starts 18 texels after the
     * previous one.
     */
    public static final Sprite BUTTON_HOVER = new Sprite(18, 34, 16, 16, 4);
    public static final Sprite BUTTON_PRESSED = new Sprite(36, 34, 16, 16, 4);
    public static final Sprite BUTTON_DISABLED = new Sprite(54, 34, 16, 16, 4);
    public static final Sprite PRIMARY = new Sprite(72, 34, 16, 16, 4);
    public static final Sprite PRIMARY_HOVER = new Sprite(90, 34, 16, 16, 4);
    public static final Sprite PRIMARY_PRESSED = new Sprite(108, 34, 16, 16, 4);
    public static final Sprite DANGER = new Sprite(126, 34, 16, 16, 4);
    public static final Sprite DANGER_HOVER = new Sprite(144, 34, 16, 16, 4);
    public static final Sprite DANGER_PRESSED = new Sprite(162, 34, 16, 16, 4);
    public static final Sprite TAB = new Sprite(180, 34, 24, 20, 4);
    public static final Sprite TAB_HOVER = new Sprite(206, 34, 24, 20, 4);
    public static final Sprite TAB_SELECTED = new Sprite(232, 34, 24, 20, 4);

    // --- node frames -----------------------------------------------------------------------------
    public static final Sprite NODE_LOCKED = new Sprite(0, 56, 26, 26, 0);
    /**
     * Node frames sit in the row at v = 56, each 26 texels square and 28 apart.
     */
    public static final Sprite NODE_AVAILABLE = new Sprite(28, 56, 26, 26, 0);
    public static final Sprite NODE_LEARNED = new Sprite(56, 56, 26, 26, 0);
    public static final Sprite NODE_MAXED = new Sprite(84, 56, 26, 26, 0);

    // --- icons -----------------------------------------------------------------------------------
    // 12x12 each, addressed as cells 14 apart on both axes, 18 cells to a row.
    public static final int SEARCH = 0, EDIT = 1, PLUS = 2, MINUS = 3, CLOSE = 4, GEAR = 5;
    /**
     * These constants are indices into ICONS and run from 0 to 23.
     */
    public static final int TRASH = 6, COPY = 7, PASTE = 8, LINK = 9, EYE = 10, EYE_OFF = 11;
    public static final int LOCK = 12, CHECK = 13, LEFT = 14, RIGHT = 15, UP = 16, DOWN = 17;
    public static final int HAND = 18, INFO = 19, BOOK = 20, TARGET = 21, STAR = 22, FOLDER = 23;

    /**
     * Sized 24, one entry per icon constant, 0 through 23.
     */
    private static final Sprite[] ICONS = new Sprite[24];

    static {
        for (int i = 0; i < ICONS.length; i++) {
            // Wraps every 18 icons onto a new row. For example, BOOK = 20 lands in column 2, row
            // 1, giving u = 28 and v = 150.
            ICONS[i] = new Sprite((i % 18) * 14, 136 + (i / 18) * 14, 12, 12, 0);
        }
    }

    /**
     * There is no range check, so an index outside 0..23 throws ArrayIndexOutOfBoundsException.
     */
    public static Sprite icon(int index) {
        return ICONS[index];
    }
}
