package com.hp.skillatlas.client.ui;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/** Shared input state of the interface: mouse position, focus, capture and hover. */
public final class Ui {

    /**
     * Lower-cased with Locale.ROOT so the check does not depend on the default locale. A missing
     * os.name gives "", which never counts as macOS.
     */
    private static final boolean MAC = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");

    /** Mouse position in virtual units. */
    public static double mouseX, mouseY;
    /** Receives drag and release until the button goes up. */
    public static Widget capture;
    /** Receives keys and typed characters first. */
    public static Widget focus;
    /** The widget under the mouse this frame (or the capturing one). */
    public static Widget hoverOwner;

    private Ui() {
    }

    /** Focuses {@code w}; null blurs. */
    public static void focus(Widget w) {
        focus = w;
    }

    public static boolean focused(Widget w) {
        return w != null && focus == w;
    }

    /** Control, or Command on macOS. */
    public static boolean hasControlDown() {
        // && binds tighter than ||, so the Super keys count only on macOS. Elsewhere only the two
        // Control keys do.
        return down(GLFW.GLFW_KEY_LEFT_CONTROL) || down(GLFW.GLFW_KEY_RIGHT_CONTROL)
                || MAC && (down(GLFW.GLFW_KEY_LEFT_SUPER) || down(GLFW.GLFW_KEY_RIGHT_SUPER));
    }

    public static boolean hasShiftDown() {
        return down(GLFW.GLFW_KEY_LEFT_SHIFT) || down(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasAltDown() {
        return down(GLFW.GLFW_KEY_LEFT_ALT) || down(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    private static boolean down(int key) {
        // Reads the key's current state from the game window, not the modifier bits of an input
        // event.
        return InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), key);
    }

    /** Forgets focus, capture and hover, when the screen closes. */
    public static void reset() {
        focus = null;
        capture = null;
        hoverOwner = null;
    }
}
