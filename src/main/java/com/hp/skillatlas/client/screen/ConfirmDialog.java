/*
 * Shows message lines above Cancel and a danger-styled confirm button, where both the button and
 * Enter or keypad Enter close the dialog and then run the action. layout() sizes the height from
 * the wrapped lines before the base layout runs, and build() stacks the labels from the top of the
 * content area.
 */
package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Label;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A small confirmation modal: message lines, Cancel + one action button.
 * {@code Enter} confirms.
 */
public final class ConfirmDialog extends Dialog {

    private final List<Component> message;
    private final Component confirm;
    private final Runnable action;

    public ConfirmDialog(Component title, List<Component> message, Component confirm, Runnable action) {
        super(title, 280, 120);
        this.message = message;
        this.confirm = confirm;
        this.action = action;
    }

    // Size the dialog height to the wrapped message lines.
    @Override
    public void layout(float screenW, float screenH) {
        float total = 0;
        for (Component c : message) {
            // Each line counts at least 10 pixels plus a 4 pixel gap, wrapped at prefW - 16; e.g.
            // two 9 pixel lines give 2 × (10 + 4) = 28, so prefH = 46 + 28 + 14 = 88.
            total += Math.max(10, new Label(c, 0xFFE8E2D0).wrapped(prefW - 16).h) + 4;
        }
        prefH = 46 + total + 14;
        super.layout(screenW, screenH);
    }

    @Override
    protected void build() {
        float cy = contentY() + 4;
        int color = 0xFFE8E2D0;
        for (Component c : message) {
            Label l = new Label(c, color).wrapped(contentW());
            l.bounds(contentX(), cy, contentW(), l.h);
            add(l);
            cy += l.h + 4;
            // Only the first line uses the bright colour; every later line is drawn dimmer.
            color = 0xFF8A93A8;
        }
        Button cancel = new Button(Component.translatable("skill_atlas.ui.cancel"), this::close);
        Button ok = new Button(confirm, () -> {
            close();
            action.run();
        }).style(Button.Style.DANGER);
        footer(cancel, ok);
    }

    @Override
    public boolean key(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            close();
            action.run();
            return true;
        }
        // Keys other than Enter get the base dialog's handling.
        return super.key(key, scan, mods);
    }
}
