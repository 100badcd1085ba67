// Stand-in for blaze3d's InputConstants: GLFW key codes, the key type, and key-held queries against the Window.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_0 = GLFW.GLFW_KEY_0;
    public static final int KEY_1 = GLFW.GLFW_KEY_1;
    public static final int KEY_9 = GLFW.GLFW_KEY_9;
    public static final int KEY_A = GLFW.GLFW_KEY_A;
    public static final int KEY_C = GLFW.GLFW_KEY_C;
    public static final int KEY_D = GLFW.GLFW_KEY_D;
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final int KEY_X = GLFW.GLFW_KEY_X;
    public static final int KEY_Z = GLFW.GLFW_KEY_Z;
    public static final int KEY_F1 = GLFW.GLFW_KEY_F1;
    public static final int KEY_F2 = GLFW.GLFW_KEY_F2;
    public static final int KEY_NUMPAD0 = GLFW.GLFW_KEY_KP_0;
    public static final int KEY_NUMPADENTER = GLFW.GLFW_KEY_KP_ENTER;
    public static final int KEY_EQUALS = GLFW.GLFW_KEY_EQUAL;
    public static final int KEY_MINUS = GLFW.GLFW_KEY_MINUS;
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
    public static final int KEY_TAB = GLFW.GLFW_KEY_TAB;
    public static final int KEY_HOME = GLFW.GLFW_KEY_HOME;
    public static final int KEY_DELETE = GLFW.GLFW_KEY_DELETE;
    public static final int KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE;
    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;

    public static boolean isKeyDown(Window window, int key) {
        // Reads the pressedKeys set of this Window, whereas the real method asks GLFW for the key
        // state.
        return window.pressedKeys.contains(key);
    }

    public enum Type {
        /**
         * Only KEYSYM exists here; the real enum also has SCANCODE and MOUSE.
         */
        KEYSYM
    }
}
