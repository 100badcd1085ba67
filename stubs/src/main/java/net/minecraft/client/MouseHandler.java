// Stand-in for Minecraft's MouseHandler: the cursor position in window (screen) coordinates, set by the launcher or a test.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
