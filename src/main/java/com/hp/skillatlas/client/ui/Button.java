package com.hp.skillatlas.client.ui;

import java.util.function.BooleanSupplier;

import net.minecraft.network.chat.Component;

/** A push button with an optional icon before its label. */
public class Button extends Widget {

    /** The sprite set a button is drawn with. */
    public enum Style {
        NORMAL, PRIMARY, DANGER
    }

    private final Component label;
    public final Runnable action;
    /** An icon index from {@link Sprites}, drawn before the label; -1 for none. */
    public int icon = -1;
    private Style style = Style.NORMAL;
    private BooleanSupplier active;

    /** {@code label} may be null for a button that draws itself. */
    public Button(Component label, Runnable action) {
        this.label = label;
        this.action = action;
        this.w = 56;
        this.h = 16;
    }

    /** An icon-only button; {@code tip} becomes its tooltip. */
    public static Button icon(int icon, Component tip, Runnable action) {
        Button b = new Button(null, action);
        b.icon = icon;
        b.w = 16;
        b.tip(tip);
        return b;
    }

    public Button style(Style style) {
        this.style = style;
        return this;
    }

    /** Drawn pressed while {@code active} holds (toggles, selected tabs). */
    public Button active(BooleanSupplier active) {
        this.active = active;
        return this;
    }

    /** The label shown this frame. */
    protected Component label() {
        return label;
    }

    /** A comfortable width for the current label, for footers. */
    float preferredWidth() {
        Component l = label();
        // 15 units cover a 12-unit icon plus a 3-unit gap, and 16 is the side padding. A 40-unit
        // label with an icon gives 71; any result under 56 is raised to the default width.
        float tw = (l == null ? 0 : Gfx.width(l)) + (icon >= 0 ? 15 : 0);
        return Math.max(56, tw + 16);
    }

    @Override
    public void render(float pt) {
        boolean on = active != null && active.getAsBoolean();
        Sprites.Sprite sprite = switch (style) {
            case NORMAL -> on ? Sprites.BUTTON_PRESSED : hovered() ? Sprites.BUTTON_HOVER : Sprites.BUTTON;
            case PRIMARY -> on ? Sprites.PRIMARY_PRESSED : hovered() ? Sprites.PRIMARY_HOVER : Sprites.PRIMARY;
            case DANGER -> on ? Sprites.DANGER_PRESSED : hovered() ? Sprites.DANGER_HOVER : Sprites.DANGER;
        };
        // The disabled look overrides both the style and the pressed state.
        if (!enabled) sprite = Sprites.BUTTON_DISABLED;
        Gfx.sprite(sprite, x, y, w, h);

        // Colour precedence is disabled, then pressed, then hovered, then normal.
        int color = !enabled ? 0xFF5A6478 : on ? 0xFFECC873 : hovered() ? 0xFFFFFFFF : 0xFFE8E2D0;
        Component l = label();
        if (l == null) {
            // With no label, the 12-unit icon is centred. On a 16-unit icon button it sits 2 units
            // in from each edge.
            if (icon >= 0) Gfx.icon(icon, x + (w - 12) / 2, y + (h - 12) / 2, color);
            return;
        }
        float iw = icon >= 0 ? 15 : 0;
        // The label keeps 4 units of padding on each side, after the icon's share.
        Component shown = Gfx.ellipsize(l, w - 8 - iw);
        // The icon and the label are centred together as one block.
        float tx = x + (w - iw - Gfx.width(shown)) / 2;
        if (icon >= 0) Gfx.icon(icon, tx, y + (h - 12) / 2, color);
        Gfx.text(shown.getVisualOrderText(), tx + iw, y + (h - 8) / 2, color, true);
    }

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        // A disabled button still swallows the click.
        if (!enabled) return true;
        // Only the left button runs the action. Other buttons are not consumed, so they can reach
        // other handlers.
        if (button != 0) return false;
        Sounds.click();
        // The action may be null; CycleButton passes null and handles clicks itself.
        if (action != null) action.run();
        return true;
    }
}
