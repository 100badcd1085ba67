// Stand-in for Minecraft's Screen: a titled GUI screen with its size and the input and lifecycle hooks subclasses override.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    public int width;
    public int height;

    protected Screen(Component title) {
    }

    /**
     * The title is not kept here, unlike Minecraft's Screen, which stores it and returns it from
     * getTitle.
     */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape closes every screen here, while Minecraft first asks shouldCloseOnEsc.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void removed() {
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
