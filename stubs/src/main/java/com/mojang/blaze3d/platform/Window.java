// Stand-in for blaze3d's Window: framebuffer and screen size, GUI scale and the keys held down; no real window.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    /**
     * Keys are held down by adding them to this set for InputConstants.isKeyDown; the real Window
     * has no such set.
     */
    public final Set<Integer> pressedKeys = new HashSet<>();
    private int width = 1920;
    private int height = 1080;
    private int screenWidth = 1920;
    private int screenHeight = 1080;
    private double guiScale = 2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.screenWidth = width;
        this.screenHeight = height;
    }
}
