// Stand-in for Minecraft's GuiGraphicsExtractor: a pose stack and a real scissor stack; drawing calls are inert, text drawn is kept.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();
    public final List<DrawnText> texts = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Draws nothing here; Minecraft fills the rectangle.
     */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        int left = (int) Math.floor(Math.min(a.x, b.x));
        int top = (int) Math.floor(Math.min(a.y, b.y));
        int right = (int) Math.ceil(Math.max(a.x, b.x));
        int bottom = (int) Math.ceil(Math.max(a.y, b.y));
        ScreenRectangle rect = new ScreenRectangle(left, top, right - left, bottom - top);
        ScreenRectangle outer = scissors.peek();
        if (outer != null) {
            ScreenRectangle inside = rect.intersection(outer);
            rect = inside != null ? inside : new ScreenRectangle(left, top, 0, 0);
        }
        scissors.push(rect);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public ScreenRectangle peekScissorStack() {
        return scissors.peek();
    }

    public void submitGuiElementRenderState(GuiElementRenderState state) {
    }

    public void nextStratum() {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        // Nothing is drawn here, unlike Minecraft; only the string, colour and transformed start
        // are kept, and the font and shadow flag are ignored.
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new DrawnText(text.text(), color, at.x, at.y));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    // x, y: where the text starts, in GUI-scaled coordinates.
    public record DrawnText(String text, int color, float x, float y) {
    }
}
