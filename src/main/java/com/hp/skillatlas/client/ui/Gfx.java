/*
 * Batches 2D GUI drawing into quad geometry and hands it to the GUI renderer, alongside text,
 * items, scissor clipping and tooltips. A frame runs between begin, which binds the
 * GuiGraphicsExtractor and resets state, and end, which flushes and pops scissors left open; the
 * other drawing calls use the bound target. Fills, lines and triangles go into a colour batch, and
 * sprites and textures into a textured batch tied to one texture. Changing the batch kind or
 * texture, drawing text or items, clipping or clearing depth flushes the batch first, so on-screen
 * order follows call order. Vertices are transformed by the current pose as they are added, so
 * submitted geometry is already in screen space.
 */
package com.hp.skillatlas.client.ui;

import com.hp.skillatlas.SkillAtlas;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Immediate-mode 2D drawing for mod UIs.
 *
 * Solid geometry (fills, lines, sprites) is batched into quads whose coordinates are
 * transformed at emit time, and each batch is submitted as one GUI element. Text and
 * items flush the pending batch first.
 */
public final class Gfx {
    private Gfx() {}

    /**
     * Default texture for sprites and icons; uv() divides atlas pixel coordinates by 256, so the
     * atlas is addressed as a 256 by 256 pixel grid.
     */
    public static final Identifier ATLAS = SkillAtlas.id("textures/gui/atlas.png");

    /**
     * Untextured pipeline with culling off, so quads and triangles draw whichever way their
     * vertices wind.
     */
    public static final RenderPipeline COLOR_PIPELINE = RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
            .withLocation(SkillAtlas.id("pipeline/gui"))
            .withCull(false)
            .build();

    /**
     * Textured counterpart of COLOR_PIPELINE; Geometry.buildVertices compares against this exact
     * constant to decide whether to write UVs.
     */
    public static final RenderPipeline TEXTURE_PIPELINE = RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
            .withLocation(SkillAtlas.id("pipeline/gui_textured"))
            .withCull(false)
            .build();

    /**
     * Batch kinds: NONE means nothing is pending, COLOR holds untextured quads, TEX holds quads
     * sampling the current texture.
     */
    private static final int NONE = 0, COLOR = 1, TEX = 2;

    /**
     * Pending vertices of the current batch, four per quad, already in screen space; cleared on
     * each flush.
     */
    private static final List<Vertex> VERTICES = new ArrayList<>();

    /** Scissors pushed and not yet popped; end() pops any left over. */
    private static int clipDepth;

    /**
     * Target of the current frame, set by begin and cleared by end; drawing calls are valid only
     * between the two.
     */
    private static GuiGraphicsExtractor g;
    /**
     * Stored for callers through scale(); none of the drawing methods here read it.
     */
    private static double scale = 1;
    private static int mode = NONE;
    /**
     * Texture of the pending TEX batch; only meaningful while mode is TEX.
     */
    private static Identifier texture = ATLAS;

    /**
     * Screen-space position after the pose transform, UV in 0..1 texture space, and ARGB colour.
     */
    private record Vertex(float x, float y, float u, float v, int color) {}

    /**
     * Starts a frame: binds the target and resets the batch mode and scissor count; call before
     * any drawing.
     */
    public static void begin(GuiGraphicsExtractor graphics, double uiScale) {
        g = graphics;
        scale = uiScale;
        mode = NONE;
        clipDepth = 0;
    }

    /**
     * Flushes before popping scissors so the last batch is submitted under the clip it was drawn
     * with, then pops each scissor pushClip left open.
     */
    public static void end() {
        flush();
        while (clipDepth > 0) {
            g.disableScissor();
            clipDepth--;
        }
        g = null;
    }

    public static GuiGraphicsExtractor graphics() {
        return g;
    }

    /**
     * Pose transforms set here apply to vertices added afterwards, because vertex() transforms
     * when a vertex is added.
     */
    public static Matrix3x2fStack pose() {
        return g.pose();
    }

    public static Font font() {
        return Minecraft.getInstance().font;
    }

    public static double scale() {
        return scale;
    }

    /**
     * Flushes only when the batch kind changes or, for TEX, when the texture differs; two atlas
     * sprites in a row share one batch, but an atlas sprite followed by a fill starts a new one.
     * tex is ignored for COLOR.
     */
    private static void ensure(int m, Identifier tex) {
        if (mode == m && (m != TEX || texture.equals(tex))) return;
        flush();
        mode = m;
        if (m == TEX) texture = tex;
    }

    /** Emit the pending batch as one GUI element. */
    public static void flush() {
        // Nothing to submit, so only the mode is reset.
        if (mode == NONE || VERTICES.isEmpty()) {
            mode = NONE;
            return;
        }
        // Bounding box of all vertices, used as the element's screen bounds.
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        for (Vertex v : VERTICES) {
            minX = Math.min(minX, v.x);
            minY = Math.min(minY, v.y);
            maxX = Math.max(maxX, v.x);
            maxY = Math.max(maxY, v.y);
        }
        // The current scissor, possibly null, travels with the element and also trims its bounds.
        ScreenRectangle clip = g.peekScissorStack();
        // Floors the minimum and ceils the maximum to whole pixels, keeping width and height at
        // least 1; x from 2.5 to 7.2 gives x=2 and width 8-2=6.
        ScreenRectangle bounds = new ScreenRectangle(
                (int) Math.floor(minX), (int) Math.floor(minY),
                Math.max(1, (int) Math.ceil(maxX) - (int) Math.floor(minX)),
                Math.max(1, (int) Math.ceil(maxY) - (int) Math.floor(minY)));
        if (clip != null) bounds = bounds.intersection(clip);
        // TEX batches look up their texture by identifier; COLOR batches use no texture.
        TextureSetup setup = TextureSetup.noTexture();
        if (mode == TEX) {
            AbstractTexture image = Minecraft.getInstance().getTextureManager().getTexture(texture);
            setup = TextureSetup.singleTexture(image.getTextureView(), image.getSampler());
        }
        // Submits a copy, so clearing VERTICES below leaves the submitted element intact.
        g.submitGuiElementRenderState(new Geometry(List.copyOf(VERTICES),
                mode == TEX ? TEXTURE_PIPELINE : COLOR_PIPELINE, setup, clip, bounds));
        VERTICES.clear();
        mode = NONE;
    }

    /**
     * One submitted batch; the renderer calls buildVertices to stream its vertices at z 0, writing
     * UVs only for the textured pipeline.
     */
    private record Geometry(List<Vertex> vertices, RenderPipeline pipeline, TextureSetup textureSetup,
                            ScreenRectangle scissorArea, ScreenRectangle bounds) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer consumer) {
            for (Vertex v : vertices) {
                VertexConsumer vertex = consumer.addVertex(v.x, v.y, 0).setColor(v.color);
                if (pipeline == TEXTURE_PIPELINE) vertex.setUv(v.u, v.v);
            }
        }
    }

    /**
     * Transforms through the pose at add time, so later pose changes don't move vertices already
     * in the batch.
     */
    private static void vertex(float x, float y, float u, float v, int color) {
        Vector2f p = g.pose().transformPosition(x, y, new Vector2f());
        VERTICES.add(new Vertex(p.x, p.y, u, v, color));
    }

    /** Flush and advance to a fresh depth stratum. */
    public static void clearDepth() {
        // Flushes first so pending geometry lands in the old stratum, beneath whatever is drawn
        // next.
        flush();
        g.nextStratum();
    }

    public static void fill(float x, float y, float w, float h, int argb) {
        // Skips empty boxes and colours whose alpha byte is 0.
        if (w <= 0 || h <= 0 || (argb >>> 24) == 0) return;
        // Corners go top-left, bottom-left, bottom-right, top-right.
        quad(x, y, x, y + h, x + w, y + h, x + w, y, argb);
    }

    public static void outline(float x, float y, float w, float h, float t, int argb) {
        // Top and bottom strips span the full width, and the side strips cover only the height
        // between them, so no corner is drawn twice; if h < 2t the sides get non-positive height
        // and fill drops them.
        fill(x, y, w, t, argb);
        fill(x, y + h - t, w, t, argb);
        fill(x, y + t, t, h - 2 * t, argb);
        fill(x + w - t, y + t, t, h - 2 * t, argb);
    }

    /** A stroked line of the given width. */
    public static void line(float x1, float y1, float x2, float y2, float width, int argb) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A line with no length has no direction to build a normal from and is skipped, as are
        // transparent colours.
        if (len < 1e-4f || (argb >>> 24) == 0) return;
        // Unit normal (-dy, dx)/len scaled to half the width; from (0,0) to (10,0) with width 2 it
        // is (0,1), so the quad spans y=-1 to y=1.
        float nx = -dy / len * width / 2, ny = dx / len * width / 2;
        quad(x1 + nx, y1 + ny, x1 - nx, y1 - ny, x2 - nx, y2 - ny, x2 + nx, y2 + ny, argb);
    }

    public static void triangle(float x1, float y1, float x2, float y2, float x3, float y3, int argb) {
        // Emitted as a quad with the third corner repeated, so it fits the four-vertices-per-quad
        // batch.
        quad(x1, y1, x2, y2, x3, y3, x3, y3, argb);
    }

    /**
     * Every solid shape ends up here; the four corners are added in the given order as one quad of
     * the colour batch.
     */
    private static void quad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, int argb) {
        ensure(COLOR, null);
        vertex(x1, y1, 0, 0, argb);
        vertex(x2, y2, 0, 0, argb);
        vertex(x3, y3, 0, 0, argb);
        vertex(x4, y4, 0, 0, argb);
    }

    // ---- atlas ----

    public static void sprite(Sprites.Sprite s, float x, float y, float w, float h) {
        sprite(s, x, y, w, h, 0xFFFFFFFF);
    }

    /**
     * Natural size, which also takes the single-quad path below.
     */
    public static void sprite(Sprites.Sprite s, float x, float y) {
        sprite(s, x, y, s.w(), s.h(), 0xFFFFFFFF);
    }

    public static void sprite(Sprites.Sprite s, float x, float y, float w, float h, int argb) {
        if (w <= 0 || h <= 0) return;
        // Always batches against the atlas, whatever texture was pending.
        ensure(TEX, ATLAS);
        int bd = s.border();
        // No border, or drawn at natural size: one quad covering the sprite's whole atlas region.
        if (bd == 0 || (w == s.w() && h == s.h())) {
            uv(x, y, w, h, s.u(), s.v(), s.w(), s.h(), argb);
            return;
        }
        // Nine-slice: corners keep the border size (capped at half the box), edges and centre stretch.
        float bw = Math.min(bd, w / 2f), bh = Math.min(bd, h / 2f);
        float[] xs = {x, x + bw, x + w - bw, x + w};
        float[] ys = {y, y + bh, y + h - bh, y + h};
        // Atlas coordinates keep the full border even when the screen corners shrink, so squeezed
        // corners are scaled down, not cropped.
        int[] us = {s.u(), s.u() + bd, s.u() + s.w() - bd, s.u() + s.w()};
        int[] vs = {s.v(), s.v() + bd, s.v() + s.h() - bd, s.v() + s.h()};
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                float qw = xs[i + 1] - xs[i], qh = ys[j + 1] - ys[j];
                // Skips the empty cells left when a middle row or column collapses.
                if (qw <= 0 || qh <= 0) continue;
                uv(xs[i], ys[j], qw, qh, us[i], vs[j], us[i + 1] - us[i], vs[j + 1] - vs[j], argb);
            }
        }
    }

    public static void icon(int index, float x, float y, int argb) {
        // Icons default to 12 px square.
        sprite(Sprites.icon(index), x, y, 12, 12, argb);
    }

    public static void icon(int index, float x, float y, float size, int argb) {
        sprite(Sprites.icon(index), x, y, size, size, argb);
    }

    private static void uv(float x, float y, float w, float h, float u, float v, float uw, float vh, int argb) {
        // Divides atlas pixel coordinates by 256 to get 0..1 UVs and draws with the current
        // texture, which sprite() has just set to the atlas.
        texture(texture, x, y, w, h, u / 256f, v / 256f, (u + uw) / 256f, (v + vh) / 256f, argb);
    }

    // ---- arbitrary textures ----

    public static void texture(Identifier tex, float x, float y, float w, float h, int argb) {
        // Stretches the whole texture, UV 0 to 1, over the box.
        texture(tex, x, y, w, h, 0, 0, 1, 1, argb);
    }

    public static void texture(Identifier tex, float x, float y, float w, float h, float u0, float v0, float u1, float v1, int argb) {
        // Same corner order as quad(), with v0 on the top edge and v1 on the bottom.
        ensure(TEX, tex);
        vertex(x, y, u0, v0, argb);
        vertex(x, y + h, u0, v1, argb);
        vertex(x + w, y + h, u1, v1, argb);
        vertex(x + w, y, u1, v0, argb);
    }

    // ---- items ----

    public static void item(ItemStack stack, float x, float y, float size) {
        if (stack.isEmpty()) return;
        // The target draws items itself, so pending geometry is flushed first to stay underneath.
        flush();
        Matrix3x2fStack p = g.pose();
        p.pushMatrix();
        p.translate(x, y);
        // The item draws at 16 px, so scaling by size/16 fits it to size; size 24 scales by 1.5.
        p.scale(size / 16f, size / 16f);
        g.item(stack, 0, 0);
        p.popMatrix();
    }

    // ---- text ----

    public static int text(FormattedCharSequence s, float x, float y, int color, boolean shadow) {
        // Text is drawn by the target directly, so the batch is flushed first to keep draw order.
        flush();
        Matrix3x2fStack p = g.pose();
        p.pushMatrix();
        p.translate(x, y);
        g.text(font(), s, 0, 0, color, shadow);
        p.popMatrix();
        // Returns the text's right edge: x plus the string width, plus 1 with a shadow; x=10,
        // width 30 and shadow give 41.
        return (int) (x + font().getSplitter().stringWidth(s)) + (shadow ? 1 : 0);
    }

    public static int text(String s, float x, float y, int color) {
        // The String and Component overloads always draw with a shadow.
        return text(Component.literal(s).getVisualOrderText(), x, y, color, true);
    }

    public static int text(Component c, float x, float y, int color) {
        return text(c.getVisualOrderText(), x, y, color, true);
    }

    public static void textScaled(Component c, float x, float y, float s, int color) {
        flush();
        Matrix3x2fStack p = g.pose();
        p.pushMatrix();
        p.translate(x, y);
        // Scales around (x, y), then draws at the local origin; the nested text call applies its
        // own translate inside this pose.
        p.scale(s, s);
        text(c.getVisualOrderText(), 0, 0, color, true);
        p.popMatrix();
    }

    public static void textCentered(Component c, float cx, float y, int color) {
        // Shifts left by half the measured width; an odd width centres on a half pixel.
        text(c, cx - width(c) / 2f, y, color);
    }

    public static int width(Component c) {
        return font().width(c);
    }

    public static int width(String s) {
        return font().width(s);
    }

    /** Truncate with an ellipsis if it does not fit. */
    public static Component ellipsize(Component c, float maxWidth) {
        if (width(c) <= maxWidth) return c;
        // Keeps as many characters as fit in maxWidth minus the width of the dots, never below 0,
        // then appends the dots. The result carries only the root style, so styles on sibling
        // parts are dropped.
        String s = font().plainSubstrByWidth(c.getString(), Math.max(0, (int) maxWidth - width("...")));
        return Component.literal(s + "...").withStyle(c.getStyle());
    }

    /** Word-wrapped lines. */
    public static List<FormattedCharSequence> wrap(Component c, float width) {
        // Widths below 10 are raised to 10, so tiny or negative widths still yield lines.
        return font().split(c, Math.max(10, (int) width));
    }

    // ---- clipping ----

    public static void pushClip(float x, float y, float w, float h) {
        flush();
        // Flooring the start and ceiling the end widens the box to whole pixels; the call takes
        // corners, not width and height.
        g.enableScissor((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + w), (int) Math.ceil(y + h));
        clipDepth++;
    }

    public static void popClip() {
        // Pairs with pushClip; flushing first submits the pending batch under the clip being
        // removed.
        flush();
        g.disableScissor();
        clipDepth--;
    }

    // ---- tooltips ----

    /** Tooltip box beside the mouse, word-wrapped to at most 240 px or 45% of the screen, kept on screen. */
    public static void tooltip(List<Component> lines, float mx, float my, float screenW, float screenH) {
        // Nothing is drawn for null or empty input.
        if (lines == null || lines.isEmpty()) return;
        // A 400 px wide screen gives min(240, 180) = 180 px.
        float maxW = Math.min(240, screenW * 0.45f);
        List<FormattedCharSequence> rows = new ArrayList<>();
        for (Component c : lines) {
            // Empty lines become blank rows, kept as spacers.
            if (c.getString().isEmpty()) rows.add(FormattedCharSequence.EMPTY);
            else rows.addAll(wrap(c, maxW));
        }
        int w = 0;
        for (FormattedCharSequence r : rows) w = Math.max(w, font().width(r));
        // Pads 5 px on each side and gives 10 px per row plus 7; three rows with a widest width of
        // 100 make a 110 by 37 box.
        float bw = w + 10, bh = rows.size() * 10 + 7;
        // Starts right of and slightly above the cursor, flips to the left side past the right
        // margin, then clamps to a 2 px margin, with top and left winning when the box is larger
        // than the screen.
        float x = mx + 10, y = my - 6;
        if (x + bw > screenW - 2) x = mx - 10 - bw;
        if (x < 2) x = 2;
        if (y + bh > screenH - 2) y = screenH - 2 - bh;
        if (y < 2) y = 2;
        // A new stratum puts the tooltip above everything drawn earlier this frame.
        Gfx.clearDepth();
        sprite(Sprites.TOOLTIP, x, y, bw, bh);
        float ty = y + 4;
        for (int i = 0; i < rows.size(); i++) {
            // First row is drawn in white, the rest in a dimmer colour.
            int color = i == 0 ? 0xFFFFFFFF : 0xFFE8E2D0;
            text(rows.get(i), x + 5, ty, color, true);
            ty += 10;
        }
    }
}
