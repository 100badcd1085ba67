// Stand-in for Minecraft's ScreenRectangle: an integer screen rectangle with intersection.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int x, int y, int width, int height) {
    public ScreenRectangle intersection(ScreenRectangle other) {
        int left = Math.max(x, other.x);
        int top = Math.max(y, other.y);
        int right = Math.min(x + width, other.x + other.width);
        int bottom = Math.min(y + height, other.y + other.height);
        if (left >= right || top >= bottom) {
            return null;
        }
        return new ScreenRectangle(left, top, right - left, bottom - top);
    }
}
