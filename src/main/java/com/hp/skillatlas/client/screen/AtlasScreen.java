package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.AtlasConfig;
import com.hp.skillatlas.client.ClientEvents;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.LayerStack;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.network.ResultPacket;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Root screen. Layout and mouse coordinates are in virtual units, scaled to
 * fit the window.
 */
public final class AtlasScreen extends Screen {

    public final LayerStack stack = new LayerStack();
    private MainLayer main;
    private double uiScale = 1;
    private double pixelScale = 1;

    /**
     * Last window size and virtual height that computeScale laid out for. Unchanged values make it
     * return false without reflowing.
     */
    private int lastW, lastH, lastVirtual;

    public AtlasScreen() {
        super(Component.translatable("skill_atlas.title"));
    }

    public static AtlasScreen current() {
        return Minecraft.getInstance().screen instanceof AtlasScreen s ? s : null;
    }

    public MainLayer main() {
        return main;
    }

    /** True if the window size or the configured virtual height changed since the last call. */
    private boolean computeScale() {
        Window win = Minecraft.getInstance().getWindow();
        // Clamped to 1 so a minimized (zero-size) window never divides by zero below.
        int fbWidth = Math.max(1, win.getWidth());
        int fbHeight = Math.max(1, win.getHeight());
        int virtual = AtlasConfig.VIRTUAL_HEIGHT.get();
        if (fbWidth == lastW && fbHeight == lastH && virtual == lastVirtual && main != null) {
            return false;
        }
        lastW = fbWidth;
        lastH = fbHeight;
        lastVirtual = virtual;

        // Height normally decides the scale. With a 1920x1080 window and a virtual height of 360,
        // the scale is 3 and the layout is 640x360 units. At 800x1080 the width would be 266
        // units, so the scale drops to 2 and the layout becomes 400x540.
        uiScale = (double) fbHeight / virtual;
        // Narrow windows: never go below 400 virtual units — let the width hold instead.
        if (fbWidth / uiScale < 400) {
            uiScale = fbWidth / 400.0;
        }
        // Pose scale that maps virtual units onto GUI-scaled coordinates.
        pixelScale = uiScale / win.getGuiScale();
        stack.width = (float) (fbWidth / uiScale);
        stack.height = (float) (fbHeight / uiScale);
        return true;
    }

    @Override
    protected void init() {
        // -1 never equals a clamped width, so the next computeScale always recomputes, even for an
        // unchanged window.
        lastW = -1;
        computeScale();
        if (main == null) {
            main = new MainLayer(this);
            stack.push(main);
        } else {
            // Re-init after a resize keeps the existing MainLayer and its state, and only reflows
            // it.
            stack.resize(stack.width, stack.height);
        }
    }

    private void updateMouse() {
        Minecraft mc = Minecraft.getInstance();
        Window win = mc.getWindow();
        // Converts the raw window-pixel mouse position to GUI-scaled units. Dividing by pixelScale
        // then gives virtual units.
        double gx = mc.mouseHandler.xpos() * win.getGuiScaledWidth() / Math.max(1, win.getScreenWidth());
        double gy = mc.mouseHandler.ypos() * win.getGuiScaledHeight() / Math.max(1, win.getScreenHeight());
        Ui.mouseX = gx / pixelScale;
        Ui.mouseY = gy / pixelScale;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float pt) {
        // Resize (or scale change) between init and render would leave the layout
        // built for the old dimensions for a frame — reflow before updateMouse so
        // hovering uses the new coordinates.
        if (computeScale()) {
            stack.resize(stack.width, stack.height);
        }
        updateMouse();

        // Dims the world behind the screen in GUI coordinates, before the virtual-unit scale is
        // applied.
        g.fill(0, 0, width, height, 0x70000000);

        g.pose().pushMatrix();
        g.pose().scale((float) pixelScale, (float) pixelScale);
        Gfx.begin(g, uiScale);
        stack.render(pt);
        Gfx.end();
        g.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        updateMouse();
        return stack.mouseDown(Ui.mouseX, Ui.mouseY, event.button());
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        updateMouse();
        stack.mouseUp(Ui.mouseX, Ui.mouseY, event.button());
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        updateMouse();
        stack.mouseDrag(Ui.mouseX, Ui.mouseY, event.button());
        return true;
    }

    @Override
    public void mouseMoved(double mx, double my) {
        updateMouse();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double delta) {
        updateMouse();
        return stack.scroll(Ui.mouseX, Ui.mouseY, delta);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Layers see keys first, so Escape and the open binding only close the screen when no
        // layer consumed them.
        if (stack.key(key, event.scancode(), event.modifiers())) {
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // The open binding also closes the atlas, unless a widget has focus
        // or another layer is on top.
        if (Ui.focus == null && stack.top() == main && ClientEvents.OPEN.matches(event)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return stack.codepoint(event.codepoint(), 0);
    }

    @Override
    public void tick() {
        stack.tick();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Ui keeps static focus and mouse state, which would otherwise outlive this screen.
        Ui.reset();
    }

    /** Passes a server result on to the main layer. */
    public void onResult(ResultPacket packet) {
        if (main != null) {
            main.onResult(packet);
        }
    }
}
