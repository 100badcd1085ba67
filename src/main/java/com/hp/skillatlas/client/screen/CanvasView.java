/*
 * Draws the active category's canvas each frame and turns mouse and keyboard input into view
 * changes, selection changes and edit requests. Positions convert between world and screen through
 * sx/sy and wx/wy, which use the pan and zoom stored per category in ClientAtlas. The node list is
 * cached and rebuilt when the atlas version, the progress version, edit mode or the category
 * changes, and its id map is shared by line drawing and link hit testing. Input is a small state
 * machine: mouseDown picks a Mode from the button, modifiers, edit mode and what lies under the
 * pointer; mouseDrag updates live positions; mouseUp commits through EditActions or by saving the
 * whole category. A render pass draws the background, images, the edit grid, prerequisite arrows,
 * nodes in layered passes and then gesture overlays, so each layer sits on top of the one before.
 */
package com.hp.skillatlas.client.screen;

import com.google.gson.JsonArray;
import com.hp.skillatlas.AtlasConfig;
import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Icons;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.SearchIndex;
import com.hp.skillatlas.client.ui.ContextMenu;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.AtlasLogic;
import com.hp.skillatlas.data.CanvasImage;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.NodeShape;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.data.Prerequisite;
import com.hp.skillatlas.data.SkillNode;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Util;

/**
 * The infinite canvas: renders background, images, connection lines and nodes for the active
 * category with a pan/zoom view. In player mode nodes can be examined or learned; in edit mode the
 * canvas handles editing (marquee and click selection, drag, link, copy/paste, create / edit /
 * delete via keyboard and context menus, hidden nodes shown as ghosts, canvas images).
 */
public final class CanvasView extends Widget {
    /**
     * Bounds enforced by zoomAt for scroll and key zooming; fit uses MIN_ZOOM as its floor but
     * caps at 1.5 rather than MAX_ZOOM.
     */
    public static final float MIN_ZOOM = 0.25F;
    public static final float MAX_ZOOM = 3.0F;
    /**
     * World-unit grid step for snapping and arrow-key nudges; snap rounds to the nearest multiple,
     * e.g. 13 / 8 = 1.625 rounds to 2, giving 16.
     */
    public static final int SNAP = 8;

    /**
     * Gesture chosen in mouseDown and read by mouseDrag, renderDrag and mouseUp; RIGHT_PENDING and
     * CLICK_PENDING become PAN once the pointer passes the 3-pixel drag threshold.
     */
    private enum Mode { NONE, PAN, BOX, MOVE, LINK, RIGHT_PENDING, CLICK_PENDING, IMAGE_MOVE, IMAGE_RESIZE }

    /**
     * One prerequisite edge: the child owns pre and parent is the node pre points at; hover
     * highlighting compares pre by identity.
     */
    private record Link(SkillNode child, SkillNode parent, Prerequisite pre) {}

    /**
     * Per-frame snapshot used by renderNodes so its several passes share one state and match
     * computation; sx, sy and size are in screen pixels.
     */
    private record Drawn(SkillNode node, float sx, float sy, float size, AtlasLogic.State state, boolean match,
            boolean ghost) {}

    /**
     * Shape atlas: SHAPE_* values are column indices of SHAPE_CELL-sized cells, and rows are
     * NodeShape ordinals, as read by shape().
     */
    public static final Identifier SHAPES = SkillAtlas.id("textures/gui/shapes.png");
    public static final int SHAPE_CELL = 34;
    public static final int SHAPE_LOCKED = 0;
    public static final int SHAPE_AVAILABLE = 1;
    public static final int SHAPE_LEARNED = 2;
    public static final int SHAPE_MAXED = 3;
    public static final int SHAPE_SELECT = 4;
    public static final int SHAPE_GLOW = 5;
    public static final int SHAPE_MASK = 6;
    /**
     * World spacing of edit-mode grid lines; every fourth line is drawn brighter.
     */
    private static final float GRID = 32.0F;
    private static final Identifier DEFAULT_BACKGROUND = SkillAtlas.id("textures/gui/canvas.png");

    /**
     * Owning layer, used for the search query, error messages, the dialog stack and category
     * selection.
     */
    private final MainLayer main;
    // --- interaction state ---
    private Mode mode = Mode.NONE;
    /**
     * pressX/pressY hold the press position in screen pixels; lastX/lastY follow the pointer and
     * drive incremental panning, the marquee and the link rubber band.
     */
    private double pressX, pressY, lastX, lastY;
    /**
     * Set once the pointer has moved more than 3 pixels on either axis from the press, and never
     * reset until the next press; it separates clicks from drags.
     */
    private boolean dragged;
    private SkillNode pressNode;
    private Link pressLink;
    private CanvasImage pressImage;
    /**
     * The selected image is stored as category plus id and looked up again each time, so replaced
     * Category or CanvasImage objects are still found.
     */
    private String selectedImageCategory = "";
    private String selectedImageId = "";
    /**
     * Image x, y, width and height at press time; drags compute from these totals, so rounding
     * never accumulates across frames.
     */
    private int[] imageOrigin;
    /**
     * Whether the pressed node was already selected; a plain click on it without moving then
     * narrows the selection to that node on release.
     */
    private boolean wasSelected;
    /**
     * Marquee keeps the existing selection when shift or ctrl was held at press.
     */
    private boolean additive;
    /**
     * Start positions of every selected node in the current category when a MOVE begins; the same
     * offset is applied to each, and insertion order is kept for the list passed to
     * EditActions.move.
     */
    private final Map<String, int[]> origins = new LinkedHashMap<>();
    /**
     * Width and height per texture, including {0, 0} for a missing or unreadable one, so a failed
     * lookup is not retried every frame.
     */
    private final Map<Identifier, int[]> textureSizes = new HashMap<>();
    /**
     * True only when the current drag actually changed a position or size; mouseUp saves nothing
     * otherwise.
     */
    private boolean moved;

    /**
     * lastClickNode is null when the previous left click landed on empty canvas; double clicks
     * need the same target within 300 ms.
     */
    private String lastClickNode;
    private long lastClickTime;
    private double lastClickX, lastClickY;

    /**
     * Node id to start time in milliseconds; renderNodes draws a growing, fading glow for 900 ms
     * and then drops the entry.
     */
    private final Map<String, Long> pulses = new HashMap<>();

    /**
     * Ids of nodes hit by the search; while searching is false, every node counts as a match.
     */
    private final Set<String> matches = new HashSet<>();
    private boolean searching;

    // --- caches (rebuilt lazily when version/progress/edit-mode change or on category switch) ---
    private List<SkillNode> cache = new ArrayList<>();
    /**
     * Id map of the cached node list; lines and link hits look parents up only here, so a parent
     * outside the list draws and hits nothing.
     */
    private final Map<String, SkillNode> visible = new HashMap<>();
    /**
     * MIN_VALUE sentinels make the first nodes() call rebuild.
     */
    private int cacheVersion = Integer.MIN_VALUE, cacheProgress = Integer.MIN_VALUE;
    private boolean cacheEdit;
    private String cacheCategory = "";
    /**
     * Recomputed at the start of every render, then read by renderLines and tooltip.
     */
    private Link hoverLink;

    public CanvasView(MainLayer main) {
        this.main = main;
    }

    // --- transforms / view ---

    private ClientAtlas.View view() {
        // Each category keeps its own pan and zoom, so switching categories restores that
        // category's view.
        return ClientAtlas.view(ClientAtlas.category);
    }

    public float zoom() { return view().zoom; }

    /**
     * Rebuilds when any of the four keys differs from the cached copy. Player mode keeps only
     * nodes AtlasLogic.visible allows; edit mode keeps every node of the category so hidden ones
     * can be drawn as ghosts. Order follows definition.nodes, and hit tests walk it backwards so
     * the node drawn last wins.
     */
    public List<SkillNode> nodes() {
        if (cacheVersion != ClientAtlas.version || cacheProgress != ClientAtlas.progressVersion
                || cacheEdit != ClientAtlas.editMode || !cacheCategory.equals(ClientAtlas.category)) {
            cacheVersion = ClientAtlas.version;
            cacheProgress = ClientAtlas.progressVersion;
            cacheEdit = ClientAtlas.editMode;
            cacheCategory = ClientAtlas.category;
            List<SkillNode> out = new ArrayList<>();
            visible.clear();
            AtlasDefinition d = ClientAtlas.definition;
            for (SkillNode n : d.nodes.values()) {
                if (!n.category.equals(ClientAtlas.category)
                        || (!ClientAtlas.editMode && !AtlasLogic.visible(d, n, ClientAtlas.progress))) continue;
                out.add(n);
                visible.put(n.id, n);
            }
            cache = out;
        }
        return cache;
    }

    /**
     * Goes through nodes(), so it may trigger a rebuild.
     */
    public int nodeCount() {
        return nodes().size();
    }

    /**
     * Empty when the active category is missing; otherwise the category's own list, whose order is
     * draw order with later images in front.
     */
    private List<CanvasImage> images() {
        Category category = ClientAtlas.definition.categories.get(ClientAtlas.category);
        return category == null ? List.of() : category.images;
    }

    /**
     * Returns null when the stored selection belongs to another category, so a category switch
     * hides it without clearing it.
     */
    private CanvasImage selectedImage() {
        if (!selectedImageCategory.equals(ClientAtlas.category)) return null;
        for (CanvasImage image : images()) if (image.id.equals(selectedImageId)) return image;
        return null;
    }

    /**
     * Image and node selection are kept exclusive: choosing an image clears the node selection.
     */
    public void selectImage(String category, String id) {
        selectedImageCategory = category;
        selectedImageId = id;
        ClientAtlas.SELECTION.clear();
    }

    /** Whether the point is on the resize handle at the bottom-right corner of the image. */
    private boolean imageHandleAt(CanvasImage image, double mx, double my) {
        // Image x and y are its centre, so the handle is the bottom-right corner; the hit area is
        // 6 screen pixels each way at any zoom.
        return Math.abs(mx - sx(image.x + image.width / 2.0)) <= 6
                && Math.abs(my - sy(image.y + image.height / 2.0)) <= 6;
    }

    /**
     * The selected image's handle is tested first so it can be grabbed even where another image
     * overlaps it; then the topmost image, the last in the list, whose world rectangle holds the
     * point.
     */
    private CanvasImage imageAt(double mx, double my) {
        CanvasImage selected = selectedImage();
        if (selected != null && imageHandleAt(selected, mx, my)) return selected;
        List<CanvasImage> images = images();
        for (int i = images.size() - 1; i >= 0; i--) {
            CanvasImage image = images.get(i);
            if (Math.abs(wx(mx) - image.x) <= image.width / 2.0 && Math.abs(wy(my) - image.y) <= image.height / 2.0)
                return image;
        }
        return null;
    }

    /**
     * Widget centre in screen pixels; the view's pan is the world point shown here.
     */
    private float cx() { return x + w / 2f; }

    private float cy() { return y + h / 2f; }

    /**
     * screen = centre + (world - pan) * zoom; with centre 200, pan 100 and zoom 2, world 110 maps
     * to 220, and wx maps 220 back to 100 + 20 / 2 = 110.
     */
    public float sx(double wx) {
        ClientAtlas.View v = view();
        return (float) (cx() + (wx - v.panX) * v.zoom);
    }

    public float sy(double wy) {
        ClientAtlas.View v = view();
        return (float) (cy() + (wy - v.panY) * v.zoom);
    }

    public double wx(double screenX) {
        ClientAtlas.View v = view();
        return v.panX + (screenX - cx()) / v.zoom;
    }

    public double wy(double screenY) {
        ClientAtlas.View v = view();
        return v.panY + (screenY - cy()) / v.zoom;
    }

    /**
     * Node diameter in world units: 26 times the node's size factor.
     */
    public static float size(SkillNode n) { return (float) (26.0 * n.size); }

    public static int snap(double v) { return (int) Math.round(v / SNAP) * SNAP; }

    /** Snapped canvas point under the mouse, or the view centre when the mouse is outside. */
    public int[] pastePoint() {
        // Falls back to the widget centre when the pointer is outside, so keyboard paste always
        // has a target.
        double px = Ui.mouseX, py = Ui.mouseY;
        if (!contains(px, py)) { px = cx(); py = cy(); }
        return new int[]{snap(wx(px)), snap(wy(py))};
    }

    public void fit() { fit(true); }

    /** The canvas-space cursor position while hovering, or {@code null}. */
    public int[] cursor() {
        // Rounded to whole world units for display.
        if (!hovered()) return null;
        return new int[]{(int) Math.round(wx(Ui.mouseX)), (int) Math.round(wy(Ui.mouseY))};
    }

    /**
     * Centres the view on the bounding box of all nodes, with 12 extra units below each for its
     * label, and all images. With zoom set, it picks the largest zoom leaving 20 pixels of margin
     * per side, clamped to MIN_ZOOM..1.5. Example: content 400 by 200 in a 440 by 240 widget gives
     * zx = zy = 1, so zoom 1. Empty content or a zero-size widget resets pan to the origin
     * instead. initialized is set on every path so render does not refit.
     */
    private void fit(boolean zoom) {
        ClientAtlas.View v = view();
        v.initialized = true;
        List<SkillNode> list = nodes();
        if ((list.isEmpty() && images().isEmpty()) || w <= 0 || h <= 0) { v.panX = 0; v.panY = 0; if (zoom) v.zoom = 1; return; }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (SkillNode n : list) {
            float half = size(n) / 2;
            minX = Math.min(minX, n.x - half); minY = Math.min(minY, n.y - half);
            maxX = Math.max(maxX, n.x + half); maxY = Math.max(maxY, n.y + half + 12); // text label
        }
        for (CanvasImage image : images()) {
            minX = Math.min(minX, image.x - image.width / 2f); minY = Math.min(minY, image.y - image.height / 2f);
            maxX = Math.max(maxX, image.x + image.width / 2f); maxY = Math.max(maxY, image.y + image.height / 2f);
        }
        v.panX = (minX + maxX) / 2;
        v.panY = (minY + maxY) / 2;
        if (!zoom) return;
        // The max with 1 avoids dividing by zero when all content sits on one point.
        float zx = (w - 40f) / Math.max(1f, maxX - minX);
        float zy = (h - 40f) / Math.max(1f, maxY - minY);
        v.zoom = Math.max(MIN_ZOOM, Math.min(1.5f, Math.min(zx, zy)));
    }

    /** Centre one node in its own category view and flash it briefly. */
    public void focusNode(SkillNode n) {
        // Changes the view of the node's own category, which need not be the active one; zoom is
        // raised to 1 only when below 0.8.
        ClientAtlas.View v = ClientAtlas.view(n.category);
        v.panX = n.x; v.panY = n.y;
        if (v.zoom < 0.8f) v.zoom = 1f;
        v.initialized = true;
        pulse(n.id);
    }

    public void pulse(String id) {
        pulses.put(id, Util.getMillis());
    }

    /** Refresh the current search match set against the current query. */
    public void searchChanged() {
        // No filter and no result limit; the match set feeds the fading in renderLines and the
        // glows and masks in renderNodes.
        String q = main.query();
        matches.clear();
        searching = !q.isBlank();
        if (searching) for (SearchIndex.Hit hit : SearchIndex.search(q, n -> true, Integer.MAX_VALUE)) matches.add(hit.node().id);
    }

    /**
     * Keeps the world point under the pointer fixed: it reads that point before changing zoom,
     * then solves pan from it. With the pointer 100 pixels right of centre over world 50, zooming
     * to 2 sets panX to 50 - 100 / 2 = 0.
     */
    private void zoomAt(double mx, double my, float target) {
        ClientAtlas.View v = view();
        float z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, target));
        double worldX = wx(mx), worldY = wy(my);
        v.zoom = z;
        v.panX = (float) (worldX - (mx - cx()) / z);
        v.panY = (float) (worldY - (my - cy()) / z);
    }

    // --- hit testing ---

    public SkillNode nodeAt(double mx, double my) {
        List<SkillNode> list = nodes();
        float z = zoom();
        for (int i = list.size() - 1; i >= 0; i--) {
            SkillNode n = list.get(i);
            float half = size(n) * z / 2;
            if (Math.abs(mx - sx(n.x)) <= half && Math.abs(my - sy(n.y)) <= half) return n;
        }
        return null;
    }

    /** The link line closest to the point within 4 pixels (edit mode only). */
    private Link linkAt(double mx, double my) {
        if (!ClientAtlas.editMode) return null;
        Link best = null;
        double bestDist = 4;
        for (SkillNode n : nodes()) {
            for (Prerequisite pre : n.prerequisites) {
                SkillNode parent = visible.get(pre.node);
                if (parent == null) continue;
                double d = segmentDistance(mx, my, sx(parent.x), sy(parent.y), sx(n.x), sy(n.y));
                if (d < bestDist) { bestDist = d; best = new Link(n, parent, pre); }
            }
        }
        return best;
    }

    /**
     * Projects the point onto the segment with t clamped to 0..1; a zero-length segment keeps t at
     * 0 and measures to that endpoint.
     */
    private static double segmentDistance(double px, double py, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1, dy = y2 - y1;
        double len = dx * dx + dy * dy;
        double t = 0;
        if (len > 0) t = Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len));
        double qx = x1 + t * dx - px, qy = y1 + t * dy - py;
        return Math.sqrt(qx * qx + qy * qy);
    }

    /**
     * Resolves ids against the whole definition, so nodes of other categories may be returned; ids
     * no longer in the definition are skipped.
     */
    public List<SkillNode> selectedNodes() {
        List<SkillNode> out = new ArrayList<>();
        for (String id : ClientAtlas.SELECTION) {
            SkillNode n = ClientAtlas.definition.nodes.get(id);
            if (n != null) out.add(n);
        }
        return out;
    }

    // --- rendering ---

    @Override
    public void render(float pt) {
        // The first frame of a category's view fits it to its content.
        ClientAtlas.View v = view();
        if (!v.initialized) fit();
        Gfx.sprite(Sprites.INSET, x, y, w, h);
        // Clipped one pixel inside the inset frame so nothing drawn below spills over its border.
        Gfx.pushClip(x + 1, y + 1, w - 2, h - 2);

        renderBackground();
        renderImages();
        if (ClientAtlas.editMode) renderGrid();

        List<SkillNode> list = nodes();
        // Link hover is only looked for while idle, hovering and not over a node, so nodes take
        // priority over lines.
        hoverLink = null;
        if (mode == Mode.NONE && hovered() && nodeAt(Ui.mouseX, Ui.mouseY) == null)
            hoverLink = linkAt(Ui.mouseX, Ui.mouseY);
        renderLines(list);
        renderNodes(list);
        renderDrag();
        renderImageSelection();

        // Missing categories are reported before an empty category, and each message has its own
        // edit-mode wording.
        if (ClientAtlas.definition.categories.isEmpty()) {
            String key = ClientAtlas.editMode ? "skill_atlas.ui.no_categories.edit" : "skill_atlas.ui.no_categories";
            Gfx.textCentered(Component.translatable(key), cx(), cy() - 4, 0xFF8A93A8);
        } else if (list.isEmpty() && images().isEmpty()) {
            String key = ClientAtlas.editMode ? "skill_atlas.ui.empty_edit" : "skill_atlas.ui.empty_view";
            Gfx.textCentered(Component.translatable(key), cx(), cy() - 4, 0xFF8A93A8);
        }
        Gfx.popClip();
    }

    /**
     * Reads the image once per identifier through the resource manager; a null id, a missing
     * resource or a read failure all give {0, 0}, which callers treat as unusable.
     */
    int[] textureSize(Identifier tex) {
        if (tex == null) return new int[]{0, 0};
        return textureSizes.computeIfAbsent(tex, k -> {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(k);
            if (res.isEmpty()) {
                SkillAtlas.LOGGER.warn("Skill atlas background texture not found: {}", k);
                return new int[]{0, 0};
            }
            try (InputStream in = res.get().open(); NativeImage img = NativeImage.read(in)) {
                return new int[]{img.getWidth(), img.getHeight()};
            } catch (IOException e) {
                SkillAtlas.LOGGER.warn("Failed to read skill atlas background texture {}: {}", k, e.getMessage());
                return new int[]{0, 0};
            }
        });
    }

    /**
     * Images lying wholly outside the widget are skipped; one whose texture cannot be used is
     * drawn only as an outline, and only in edit mode.
     */
    private void renderImages() {
        for (CanvasImage image : images()) {
            float width = image.width * zoom(), height = image.height * zoom();
            float left = sx(image.x) - width / 2, top = sy(image.y) - height / 2;
            if (left + width < x || top + height < y || left > x + w || top > y + h) continue;
            Identifier texture = Identifier.tryParse(image.texture);
            if (textureSize(texture)[0] > 0) Gfx.texture(texture, left, top, width, height, 0xFFFFFFFF);
            else if (ClientAtlas.editMode) { Gfx.outline(left, top, width, height, 1, 0xFFE0685A); }
        }
    }

    /**
     * Draws the selection frame and a 7-pixel square over the bottom-right resize handle.
     */
    private void renderImageSelection() {
        CanvasImage image = selectedImage();
        if (!ClientAtlas.editMode || image == null) return;
        float width = image.width * zoom(), height = image.height * zoom();
        float left = sx(image.x) - width / 2, top = sy(image.y) - height / 2;
        Gfx.outline(left, top, width, height, 1, 0xFFECC873);
        Gfx.outline(left + width - 3, top + height - 3, 7, 7, 2, 0xFFECC873);
    }

    /**
     * A custom background is used only when it parses and loads; otherwise the default is drawn
     * untiled, whatever the category's tile flag.
     */
    private void renderBackground() {
        Identifier tex = DEFAULT_BACKGROUND;
        boolean tile = false;
        Category c = ClientAtlas.definition.categories.get(ClientAtlas.category);
        if (c != null && !c.background.isEmpty()) {
            Identifier custom = Identifier.tryParse(c.background);
            if (custom != null && textureSize(custom)[0] > 0) {
                tex = custom;
                tile = c.tile;
            }
        }
        int[] size = textureSize(tex);
        if (size[0] <= 0 || size[1] <= 0) return;
        float bx = x + 1, by = y + 1, bw = w - 2, bh = h - 2;
        if (tile) {
            // Tiles are drawn at twice the texture size scaled by the zoom, anchored at the world origin;
            // the size is doubled until a tile is at least 16 pixels on screen.
            float tw = size[0] * 2 * zoom(), th = size[1] * 2 * zoom();
            // Example: a 16-pixel texture at zoom 0.25 gives 8-pixel tiles, doubled once to 16.
            while (tw < 16 || th < 16) { tw *= 2; th *= 2; }
            float ox = sx(0), oy = sy(0);
            // Steps back from the world origin by whole tiles to the first tile at or before the
            // left edge: origin at 100, edge at 10, tile 40 gives ceil(90 / 40) = 3 tiles back, so
            // -20.
            float startX = ox - (float) Math.ceil((ox - bx) / tw) * tw;
            float startY = oy - (float) Math.ceil((oy - by) / th) * th;
            for (float tx = startX; tx < bx + bw; tx += tw)
                for (float ty = startY; ty < by + bh; ty += th) Gfx.texture(tex, tx, ty, tw, th, 0xFFFFFFFF);
            return;
        }
        // Non-tiled: scale-to-cover, centre-cropped to the viewport aspect.
        float scale = Math.max(bw / size[0], bh / size[1]);
        float uw = bw / scale / size[0], vh = bh / scale / size[1];
        float u0 = (1 - uw) / 2, v0 = (1 - vh) / 2;
        Gfx.texture(tex, bx, by, bw, bh, u0, v0, u0 + uw, v0 + vh, 0xFFFFFFFF);
    }

    /**
     * Grid lines are skipped when closer than 5 pixels; each loop starts at the grid index at or
     * before the widget edge, and floorMod keeps the every-fourth brighter line consistent for
     * negative indices.
     */
    private void renderGrid() {
        float z = zoom();
        float step = GRID * z;
        if (step < 5) return;
        long i0 = (long) Math.floor(wx(x) / GRID);
        for (long i = i0; ; i++) {
            float gx = sx(i * GRID);
            if (gx > x + w) break;
            int c = Math.floorMod(i, 4) == 0 ? 0x38FFFFFF : 0x22FFFFFF;
            Gfx.fill(gx, y, 1, h, c);
        }
        long j0 = (long) Math.floor(wy(y) / GRID);
        for (long j = j0; ; j++) {
            float gy = sy(j * GRID);
            if (gy > y + h) break;
            int c = Math.floorMod(j, 4) == 0 ? 0x38FFFFFF : 0x22FFFFFF;
            Gfx.fill(x, gy, w, 1, c);
        }
    }

    /**
     * Scales only the alpha byte and keeps RGB; 0xFF at 0.35 becomes round(89.25) = 89.
     */
    private static int fade(int argb, float alpha) {
        int a = Math.round((argb >>> 24) * alpha);
        return a << 24 | argb & 0xFFFFFF;
    }

    /**
     * Arrows run from parent to child. A prerequisite with line off is skipped in player mode and
     * drawn dashed in a faded colour in edit mode; otherwise the colour shows both ends learned,
     * only the parent learned, or neither. A segment whose bounding box misses the widget is
     * culled.
     */
    private void renderLines(List<SkillNode> list) {
        PlayerProgress p = ClientAtlas.progress;
        float z = zoom();
        for (SkillNode n : list) {
            for (Prerequisite pre : n.prerequisites) {
                SkillNode parent = visible.get(pre.node);
                if (parent == null || (!pre.line && !ClientAtlas.editMode)) continue;
                float x1 = sx(parent.x), y1 = sy(parent.y), x2 = sx(n.x), y2 = sy(n.y);
                if (Math.max(x1, x2) < x || Math.min(x1, x2) > x + w
                        || Math.max(y1, y2) < y || Math.min(y1, y2) > y + h) continue;
                // A level above zero counts as learned.
                boolean parentDone = p.level(parent.id) > 0;
                int color;
                if (!pre.line) color = 0x804A5468;
                else if (parentDone && p.level(n.id) > 0) color = 0xFFECC873;
                else if (parentDone) color = 0xFF5FD6C8;
                else color = 0xFF4A5468;
                // While searching, a line fades unless one of its ends matches.
                if (searching && !matches.contains(n.id) && !matches.contains(parent.id)) color = fade(color, 0.35f);
                if (hoverLink != null && hoverLink.pre == pre) color = 0xFFFFFFFF;
                arrow(x1, y1, size(parent) * z / 2, x2, y2, size(n) * z / 2, color, !pre.line);
            }
        }
    }

    /** A line from the edge of the first circle to an arrow head at the edge of the second. */
    private void arrow(float x1, float y1, float r1, float x2, float y2, float r2, int color, boolean dashed) {
        float z = zoom();
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float al = Math.max(4f, 6f * z), aw = Math.max(2.5f, 3.5f * z);
        // r2 is 0 for a rubber band ending at the pointer, so only the pointer's distance from the
        // first node matters.
        if (len < r1 + r2 + al + 1) return;
        float ux = dx / len, uy = dy / len;
        float sxs = x1 + ux * r1, sys = y1 + uy * r1;
        float tipX = x2 - ux * (r2 + 1), tipY = y2 - uy * (r2 + 1);
        float bx = tipX - ux * al, by = tipY - uy * al;
        float width = Math.max(1.2f, 2f * z);
        if (dashed) {
            float total = (float) Math.sqrt((bx - sxs) * (bx - sxs) + (by - sys) * (by - sys));
            float dash = Math.max(3f, 6f * z), gap = Math.max(2f, 4f * z);
            // Dashes stop at the base of the head; the last dash is cut short at the total length.
            for (float t = 0; t < total; t += dash + gap) {
                float e = Math.min(t + dash, total);
                Gfx.line(sxs + ux * t, sys + uy * t, sxs + ux * e, sys + uy * e, width, color);
            }
        } else {
            // The solid line runs half a pixel past the head's base so the two overlap.
            Gfx.line(sxs, sys, bx + ux * 0.5f, by + uy * 0.5f, width, color);
        }
        Gfx.triangle(tipX, tipY, bx - uy * aw, by + ux * aw, bx + uy * aw, by - ux * aw, color);
    }

    /** Frame layer in the shape atlas for a node state. */
    private static int frame(AtlasLogic.State s) {
        if (s == AtlasLogic.State.LOCKED) return SHAPE_LOCKED;
        if (s == AtlasLogic.State.LEARNED || s == AtlasLogic.State.UPGRADABLE) return SHAPE_LEARNED;
        if (s == AtlasLogic.State.MAXED) return SHAPE_MAXED;
        return SHAPE_AVAILABLE;
    }

    /** Draws one layer of the shape atlas (columns are layers, rows are shapes) centred on a point. */
    public static void shape(NodeShape shape, int layer, float cx, float cy, float size, int argb) {
        float full = size * SHAPE_CELL / 26f;
        float u = layer * SHAPE_CELL / 256f;
        float v = shape.ordinal() * SHAPE_CELL / 512f;
        Gfx.texture(SHAPES, cx - full / 2, cy - full / 2, full, full, u, v, u + SHAPE_CELL / 256f, v + SHAPE_CELL / 512f, argb);
    }

    /**
     * Collects on-screen nodes once, then draws pass by pass so every frame lies under every icon,
     * masks cover icons, and text comes last. Culling leaves 14 extra pixels below for the name.
     */
    private void renderNodes(List<SkillNode> list) {
        AtlasDefinition d = ClientAtlas.definition;
        PlayerProgress p = ClientAtlas.progress;
        float z = zoom();
        List<Drawn> drawn = new ArrayList<>();
        for (SkillNode n : list) {
            float s = size(n) * z;
            float px = sx(n.x), py = sy(n.y);
            if (px + s < x || px - s > x + w || py + s < y || py - s > y + h + 14) continue;
            // A ghost is an edit-mode node that AtlasLogic.visible would hide for the current
            // progress.
            boolean ghost = ClientAtlas.editMode && !AtlasLogic.visible(d, n, p);
            drawn.add(new Drawn(n, px, py, s,
                    AtlasLogic.state(d, n, p, ClientAtlas::hasItems, ClientAtlas.experiencePoints()),
                    !searching || matches.contains(n.id), ghost));
        }
        long now = Util.getMillis();
        // Pulse factor in 0..1 with a period of 2π × 320 ms, about two seconds.
        float wave = (float) (0.5 + 0.5 * Math.sin(now / 320.0));
        // Expired pulses are removed before drawing, so the map does not keep ids forever.
        pulses.values().removeIf(started -> now - started > 900L);
        // glows, selection and frames
        for (Drawn dn : drawn) {
            SkillNode n = dn.node;
            Long pulse = pulses.get(n.id);
            if (pulse != null) {
                // t runs 0..1 over 900 ms; the glow grows to 1.8 times the node and fades out.
                float t = (now - pulse) / 900f;
                shape(n.shape, SHAPE_GLOW, dn.sx, dn.sy, dn.size * (1 + t * 0.8f), fade(0xFFFFFFFF, 1 - t));
            }
            // Search matches get a steady glow; outside a search every node matches, so available
            // and upgradable nodes pulse with the wave.
            if (searching && dn.match) {
                shape(n.shape, SHAPE_GLOW, dn.sx, dn.sy, dn.size, 0xFFECC873);
            } else if (dn.match && (dn.state == AtlasLogic.State.AVAILABLE || dn.state == AtlasLogic.State.UPGRADABLE)) {
                shape(n.shape, SHAPE_GLOW, dn.sx, dn.sy, dn.size, fade(0xFFFFFFFF, 0.3f + 0.5f * wave));
            }
            if (ClientAtlas.editMode && ClientAtlas.SELECTION.contains(n.id))
                shape(n.shape, SHAPE_SELECT, dn.sx, dn.sy, dn.size, 0xFFFFFFFF);
            int tint = 0xFFFFFFFF;
            // Ghost tint wins over the unaffordable grey.
            if (dn.ghost) tint = 0x90FFFFFF;
            else if (dn.state == AtlasLogic.State.UNAFFORDABLE) tint = 0xFFB4B4B4;
            shape(n.shape, frame(dn.state), dn.sx, dn.sy, dn.size, tint);
        }
        // icons
        for (Drawn dn : drawn) {
            // Icons fill 16/26 of the node size.
            float is = dn.size * 16f / 26f;
            Icons.draw(dn.node.icon, dn.sx - is / 2, dn.sy - is / 2, is);
        }
        // darkening masks for non-matches, locked and ghost nodes
        for (Drawn dn : drawn) {
            // Non-matches get a full-size dark mask and skip the smaller mask locked and ghost
            // nodes receive.
            if (!dn.match) {
                shape(dn.node.shape, SHAPE_MASK, dn.sx, dn.sy, dn.size, 0xB0101218);
                continue;
            }
            if (dn.state == AtlasLogic.State.LOCKED || dn.ghost)
                shape(dn.node.shape, SHAPE_MASK, dn.sx, dn.sy, dn.size * 0.72f, 0x80101418);
        }
        // Lock, hidden and level-badge details are drawn only at 50% zoom and above.
        boolean details = z >= 0.5f;
        // lock / hidden icons and level badges
        for (Drawn dn : drawn) {
            float half = dn.size / 2;
            if (dn.state == AtlasLogic.State.LOCKED && details)
                Gfx.icon(Sprites.LOCK, dn.sx + half - 9, dn.sy + half - 9, 9, 0xD0FFFFFF);
            if (ClientAtlas.editMode && dn.node.hidden && details)
                Gfx.icon(Sprites.EYE_OFF, dn.sx - half - 1, dn.sy - half - 1, 9, 0xE0C493FF);
            if (dn.node.maxLevel() > 1 && details) {
                // Shown level is clamped to maxLevel.
                String text = Math.min(ClientAtlas.progress.level(dn.node.id), dn.node.maxLevel()) + "/" + dn.node.maxLevel();
                float bw = Gfx.width(text) + 5;
                Gfx.sprite(Sprites.BADGE, dn.sx + half - bw + 4, dn.sy + half - 6, bw, 10);
            }
        }
        // Names need both the config option and at least 60% zoom.
        boolean names = AtlasConfig.SHOW_NODE_NAMES.get() && z >= 0.6f;
        // level text and names
        for (Drawn dn : drawn) {
            float half = dn.size / 2;
            if (dn.node.maxLevel() > 1 && details) {
                int level = Math.min(ClientAtlas.progress.level(dn.node.id), dn.node.maxLevel());
                String text = level + "/" + dn.node.maxLevel();
                float bw = Gfx.width(text) + 5;
                int color = 0xFFE8E2D0;
                if (dn.state == AtlasLogic.State.MAXED) color = 0xFFC493FF;
                else if (level > 0) color = 0xFFECC873;
                // Text sits 2.5 pixels inside the badge drawn in the previous pass at the same
                // width.
                Gfx.text(text, dn.sx + half - bw + 6.5f, dn.sy + half - 5, color);
            }
            if (names) {
                // Name width scales with zoom but never drops below 60 pixels.
                Component name = Gfx.ellipsize(Names.node(dn.node), Math.max(60f, 92f * z));
                int color = 0xFFE8E2D0;
                if (!dn.match) color = 0xFF5A6478;
                else if (dn.state == AtlasLogic.State.LOCKED || dn.ghost) color = 0xFF8A93A8;
                float tw = Gfx.width(name);
                Gfx.text(name.getVisualOrderText(), dn.sx - tw / 2, dn.sy + half + 3, color, true);
            }
        }
    }

    /** In-progress gestures: selection marquee and link rubber band. */
    private void renderDrag() {
        if (mode == Mode.BOX && dragged) {
            float bx = (float) Math.min(pressX, lastX), by = (float) Math.min(pressY, lastY);
            float bw = (float) Math.abs(lastX - pressX), bh = (float) Math.abs(lastY - pressY);
            Gfx.fill(bx, by, bw, bh, 0x305FD6C8);
            Gfx.outline(bx, by, bw, bh, 1, 0xC05FD6C8);
        }
        if (mode == Mode.LINK && pressNode != null && dragged) {
            float x1 = sx(pressNode.x), y1 = sy(pressNode.y), r1 = size(pressNode) * zoom() / 2;
            SkillNode target = nodeAt(lastX, lastY);
            float x2 = (float) lastX, y2 = (float) lastY, r2 = 0;
            int color = 0xFF5FD6C8;
            if (target != null && target != pressNode) {
                x2 = sx(target.x);
                y2 = sy(target.y);
                r2 = size(target) * zoom() / 2;
                if (EditActions.linkProblem(pressNode, target) != null) color = 0xFFE0685A;
            }
            arrow(x1, y1, r1, x2, y2, r2, color, false);
        }
    }

    // --- mouse ---

    @Override
    public boolean mouseDown(double mx, double my, int button) {
        Ui.capture = this;
        pressX = mx; pressY = my; lastX = mx; lastY = my;
        dragged = false;
        moved = false;
        origins.clear();
        pressNode = nodeAt(mx, my);
        pressLink = null;
        if (pressNode == null) pressLink = linkAt(mx, my);
        pressImage = ClientAtlas.editMode && pressNode == null && pressLink == null ? imageAt(mx, my) : null;

        if (button == 2) { mode = Mode.PAN; return true; }
        if (button == 1) { mode = Mode.RIGHT_PENDING; return true; }
        if (button != 0) { mode = Mode.NONE; return true; }

        long now = Util.getMillis();
        boolean shift = Ui.hasShiftDown(), ctrl = Ui.hasControlDown();

        // In player mode a left press on a node waits for release to learn or show info; anywhere
        // else it pans.
        if (!ClientAtlas.editMode) {
            if (pressNode != null) { mode = Mode.CLICK_PENDING; return true; }
            mode = Mode.PAN;
            return true;
        }

        // An image press is refused while the atlas is locked; otherwise it selects the image,
        // records its origin and resizes when the handle was hit.
        if (pressImage != null) {
            if (ClientAtlas.locked) {
                main.error(Component.translatable("skill_atlas.ui.locked"));
                mode = Mode.NONE;
                return true;
            }
            selectImage(ClientAtlas.category, pressImage.id);
            imageOrigin = new int[] {pressImage.x, pressImage.y, pressImage.width, pressImage.height};
            mode = imageHandleAt(pressImage, mx, my) ? Mode.IMAGE_RESIZE : Mode.IMAGE_MOVE;
            // Cleared so the next click cannot count as a double click.
            lastClickTime = 0;
            return true;
        }
        // Any other left press in edit mode clears the image selection.
        selectedImageId = "";

        if (pressNode == null) {
            // An empty-canvas double click needs the previous click on empty canvas within 300 ms
            // and 4 pixels, and creates a node at the snapped point; otherwise a marquee starts.
            boolean dbl = lastClickNode == null && now - lastClickTime < 300
                    && Math.abs(mx - lastClickX) < 4 && Math.abs(my - lastClickY) < 4;
            lastClickNode = null; lastClickTime = now; lastClickX = mx; lastClickY = my;
            if (dbl && !shift && !ctrl) {
                mode = Mode.NONE;
                lastClickTime = 0;
                EditActions.create(main, snap(wx(mx)), snap(wy(my)));
                return true;
            }
            mode = Mode.BOX;
            additive = shift || ctrl;
            return true;
        }

        // A node double click needs the same node within 300 ms, with no distance check; it
        // narrows the selection to that node and opens its editor.
        boolean dbl = pressNode.id.equals(lastClickNode) && now - lastClickTime < 300;
        lastClickNode = pressNode.id;
        lastClickTime = now;
        if (dbl && !shift && !ctrl) {
            mode = Mode.NONE;
            lastClickTime = 0;
            ClientAtlas.SELECTION.clear();
            ClientAtlas.SELECTION.add(pressNode.id);
            NodeEditorDialog.edit(main, pressNode);
            return true;
        }
        // Shift drags a link; ctrl toggles membership in the selection and starts no drag.
        if (shift) { mode = Mode.LINK; return true; }
        if (ctrl) {
            if (!ClientAtlas.SELECTION.remove(pressNode.id)) ClientAtlas.SELECTION.add(pressNode.id);
            mode = Mode.NONE;
            return true;
        }
        // A plain press selects the node unless it already is; only selected nodes in the current
        // category get origins, so only they move.
        wasSelected = ClientAtlas.SELECTION.contains(pressNode.id);
        if (!wasSelected) { ClientAtlas.SELECTION.clear(); ClientAtlas.SELECTION.add(pressNode.id); }
        for (SkillNode n : selectedNodes()) if (n.category.equals(ClientAtlas.category)) origins.put(n.id, new int[]{n.x, n.y});
        mode = Mode.MOVE;
        return true;
    }

    @Override
    public void mouseDrag(double mx, double my, int button) {
        double ddx = mx - lastX, ddy = my - lastY;
        lastX = mx; lastY = my;
        if (!dragged && (Math.abs(mx - pressX) > 3 || Math.abs(my - pressY) > 3)) dragged = true;
        ClientAtlas.View v = view();
        switch (mode) {
            // Dividing by zoom converts screen pixels to world units.
            case PAN -> { v.panX -= ddx / v.zoom; v.panY -= ddy / v.zoom; }
            case MOVE -> {
                // Moves wait for the threshold so a plain click never nudges nodes.
                if (!dragged || pressNode == null) return;
                int[] o = origins.get(pressNode.id);
                if (o == null) return;
                // Snaps the pressed node's new position unless alt is held, then shifts every node
                // by that same offset: origin (16, 16) dragged 30 pixels right at zoom 2 gives 31,
                // snapped to 32, so offset (16, 0) and a node at (40, 8) goes to (56, 8).
                int nx = (int) Math.round(o[0] + (mx - pressX) / v.zoom);
                int ny = (int) Math.round(o[1] + (my - pressY) / v.zoom);
                if (!Ui.hasAltDown()) { nx = snap(nx); ny = snap(ny); }
                int offX = nx - o[0], offY = ny - o[1]; // uniform delta keeps group formation intact
                for (Map.Entry<String, int[]> e : origins.entrySet()) {
                    SkillNode n = ClientAtlas.definition.nodes.get(e.getKey());
                    if (n != null) {
                        n.x = clampCoord(e.getValue()[0] + offX);
                        n.y = clampCoord(e.getValue()[1] + offY);
                    }
                }
                // Dragging back to the start clears moved, so nothing is saved.
                moved = offX != 0 || offY != 0;
            }
            // The pending press switches to panning and applies the whole offset since the press,
            // since the first 3 pixels were not applied while waiting.
            case RIGHT_PENDING -> { if (dragged) { mode = Mode.PAN; v.panX -= (mx - pressX) / v.zoom; v.panY -= (my - pressY) / v.zoom; } }
            case CLICK_PENDING -> { if (dragged) { mode = Mode.PAN; v.panX -= (mx - pressX) / v.zoom; v.panY -= (my - pressY) / v.zoom; } }
            case IMAGE_MOVE -> {
                if (dragged && pressImage != null) {
                    // Position comes from the recorded origin plus the total drag; alt turns off
                    // snapping.
                    int nx = (int) Math.round(imageOrigin[0] + (mx - pressX) / v.zoom);
                    int ny = (int) Math.round(imageOrigin[1] + (my - pressY) / v.zoom);
                    pressImage.x = clampCoord(Ui.hasAltDown() ? nx : snap(nx));
                    pressImage.y = clampCoord(Ui.hasAltDown() ? ny : snap(ny));
                    moved = pressImage.x != imageOrigin[0] || pressImage.y != imageOrigin[1];
                }
            }
            case IMAGE_RESIZE -> {
                if (dragged && pressImage != null) {
                    // x and y are the centre, so shifting the centre by half the size change keeps
                    // the top-left corner fixed: width 100 to 140 moves x by 20. With shift, one
                    // scale comes from the axis moved further, capped so the larger side stays
                    // within MAX_SIZE.
                    double dw = (mx - pressX) / v.zoom, dh = (my - pressY) / v.zoom;
                    int width = Math.max(1, Math.min(CanvasImage.MAX_SIZE, (int) Math.round(imageOrigin[2] + dw)));
                    int height = Math.max(1, Math.min(CanvasImage.MAX_SIZE, (int) Math.round(imageOrigin[3] + dh)));
                    if (Ui.hasShiftDown()) {
                        double scale = Math.abs(dw) >= Math.abs(dh) ? width / (double) imageOrigin[2] : height / (double) imageOrigin[3];
                        scale = Math.min(scale, (double) CanvasImage.MAX_SIZE / Math.max(imageOrigin[2], imageOrigin[3]));
                        width = Math.max(1, (int) Math.round(imageOrigin[2] * scale));
                        height = Math.max(1, (int) Math.round(imageOrigin[3] * scale));
                    }
                    pressImage.width = width;
                    pressImage.height = height;
                    pressImage.x = clampCoord((int) Math.round(imageOrigin[0] + (width - imageOrigin[2]) / 2d));
                    pressImage.y = clampCoord((int) Math.round(imageOrigin[1] + (height - imageOrigin[3]) / 2d));
                    moved = width != imageOrigin[2] || height != imageOrigin[3];
                }
            }
            default -> { }
        }
    }

    /**
     * Keeps coordinates within ±SkillNode.MAX_COORD.
     */
    private static int clampCoord(int v) {
        return Math.max(-SkillNode.MAX_COORD, Math.min(SkillNode.MAX_COORD, v));
    }

    @Override
    public void mouseUp(double mx, double my, int button) {
        Mode m = mode;
        mode = Mode.NONE;
        switch (m) {
            case RIGHT_PENDING -> openMenu(mx, my);
            // A player click on a node without dragging learns it when shift or ctrl is held, and
            // otherwise opens its info dialog.
            case CLICK_PENDING -> { if (pressNode != null && !dragged) { if (Ui.hasShiftDown() || Ui.hasControlDown()) ClientAtlas.learn(pressNode.id); else main.stack.push(new InfoDialog(pressNode.id)); } }
            // Image gestures save only when the size or position really changed.
            case IMAGE_MOVE, IMAGE_RESIZE -> { if (moved && pressImage != null) saveImage(pressImage); }
            // A non-additive marquee clears first, so a click on empty canvas deselects; a dragged
            // marquee adds nodes whose centre lies inside the rectangle.
            case BOX -> {
                if (!additive) ClientAtlas.SELECTION.clear();
                if (dragged) {
                    double x0 = Math.min(pressX, mx), x1 = Math.max(pressX, mx);
                    double y0 = Math.min(pressY, my), y1 = Math.max(pressY, my);
                    for (SkillNode n : nodes()) {
                        float px = sx(n.x), py = sy(n.y);
                        if (px >= x0 && px <= x1 && py >= y0 && py <= y1) ClientAtlas.SELECTION.add(n.id);
                    }
                }
            }
            // A real move is committed for every node that moved with the group; clicking an
            // already selected node without dragging narrows the selection to it.
            case MOVE -> {
                if (moved) {
                    List<SkillNode> list = new ArrayList<>();
                    for (String id : origins.keySet()) {
                        SkillNode n = ClientAtlas.definition.nodes.get(id);
                        if (n != null) list.add(n);
                    }
                    EditActions.move(main, list);
                } else if (!dragged && wasSelected && pressNode != null) {
                    ClientAtlas.SELECTION.clear();
                    ClientAtlas.SELECTION.add(pressNode.id);
                }
                origins.clear();
            }
            // The link is sent only when released on a node other than the pressed one.
            case LINK -> {
                SkillNode target = nodeAt(mx, my);
                if (pressNode != null && target != null && target != pressNode)
                    EditActions.link(main, List.of(pressNode), target);
            }
            default -> { }
        }
    }

    /**
     * Player mode offers fit, or details and learn for a node; edit mode chooses by what was
     * pressed, in the order node, image, link, empty canvas.
     */
    private void openMenu(double mx, double my) {
        ContextMenu menu = new ContextMenu((float) mx, (float) my);
        SkillNode n = pressNode;
        if (!ClientAtlas.editMode) {
            if (n == null) {
                menu.add(Component.translatable("skill_atlas.ui.menu.fit"), Sprites.TARGET, this::fit);
            } else {
                String id = n.id;
                menu.add(Component.translatable("skill_atlas.ui.menu.details"), Sprites.INFO, () -> main.stack.push(new InfoDialog(id)));
                // The learn entry is enabled only when the check passes, and reads as upgrade once
                // the node has a level.
                AtlasLogic.Check check = AtlasLogic.check(ClientAtlas.definition, n, ClientAtlas.progress, ClientAtlas::hasItems, ClientAtlas.experiencePoints());
                String key = ClientAtlas.progress.level(n.id) > 0 ? "skill_atlas.ui.upgrade" : "skill_atlas.ui.learn";
                menu.add(Component.translatable(key), Sprites.STAR, check == AtlasLogic.Check.OK, () -> ClientAtlas.learn(id));
            }
            main.stack.push(menu);
            return;
        }

        if (n != null) {
            List<SkillNode> targets = new ArrayList<>();
            List<SkillNode> others = new ArrayList<>();
            // Right-clicking a selected node acts on the whole selection; otherwise it acts on
            // that node alone, and the selection becomes the others offered by the link entries.
            if (ClientAtlas.SELECTION.contains(n.id)) targets.addAll(selectedNodes());
            else { targets.add(n); others.addAll(selectedNodes()); }

            if (targets.size() > 1) menu.add(Component.translatable("skill_atlas.ui.menu.batch_edit", targets.size()), Sprites.EDIT, () -> NodeEditorDialog.batch(main, targets));
            else menu.add(Component.translatable("skill_atlas.ui.menu.edit"), Sprites.EDIT, () -> NodeEditorDialog.edit(main, n));
            menu.separator();
            menu.add(Component.translatable("skill_atlas.ui.menu.copy"), Sprites.COPY, () -> EditActions.copy(main, targets));
            menu.add(Component.translatable("skill_atlas.ui.menu.cut"), Sprites.COPY, () -> EditActions.cut(main, targets));
            // Paste position is taken when the menu opens, not when the entry is chosen.
            int wxp = snap(wx(mx)), wyp = snap(wy(my));
            menu.add(Component.translatable("skill_atlas.ui.menu.paste"), Sprites.PASTE, EditActions.hasClipboard(), () -> EditActions.paste(main, wxp, wyp));
            menu.separator();
            boolean allHidden = true;
            // The toggle unhides only when every target is hidden; a mixed set is hidden.
            for (SkillNode t : targets) allHidden &= t.hidden;
            String hiddenKey = allHidden ? "skill_atlas.ui.menu.hidden_off" : "skill_atlas.ui.menu.hidden_on";
            boolean setHidden = !allHidden;
            menu.add(Component.translatable(hiddenKey), Sprites.EYE_OFF, () -> EditActions.setHidden(main, targets, setHidden));
            if (!others.isEmpty()) {
                List<SkillNode> self = List.of(n);
                menu.separator();
                menu.add(Component.translatable("skill_atlas.ui.menu.link_selected", others.size()), Sprites.LINK, () -> EditActions.link(main, others, self));
                menu.add(Component.translatable("skill_atlas.ui.menu.link_to_selected", others.size()), Sprites.LINK, () -> EditActions.link(main, self, others));
                menu.add(Component.translatable("skill_atlas.ui.menu.unlink_selected"), Sprites.TRASH, EditActions.linked(others, self), () -> EditActions.unlink(main, others, self));
                menu.add(Component.translatable("skill_atlas.ui.menu.unlink_from_selected"), Sprites.TRASH, EditActions.linked(self, others), () -> EditActions.unlink(main, self, others));
            }
            menu.separator();
            menu.add(Component.translatable("skill_atlas.ui.menu.copy_id"), Sprites.COPY, () -> EditActions.copyId(main, n));
            menu.danger(Component.translatable("skill_atlas.ui.menu.delete", targets.size()), Sprites.TRASH, () -> EditActions.delete(main, targets));
        } else if (pressImage != null) {
            CanvasImage image = pressImage;
            selectImage(ClientAtlas.category, image.id);
            menu.add(Component.translatable("skill_atlas.ui.image.edit"), Sprites.EDIT, () -> main.stack.push(new CanvasImageDialog(main, ClientAtlas.category, image, false)));
            menu.add(Component.translatable("skill_atlas.ui.image.front"), Sprites.UP, () -> reorderImage(image, true));
            menu.add(Component.translatable("skill_atlas.ui.image.back"), Sprites.DOWN, () -> reorderImage(image, false));
            menu.danger(Component.translatable("skill_atlas.ui.image.delete"), Sprites.TRASH, () -> deleteImage(image));
        } else if (pressLink != null) {
            Link link = pressLink;
            String key = link.pre.line ? "skill_atlas.ui.menu.line_hide" : "skill_atlas.ui.menu.line_show";
            boolean nextLine = !link.pre.line;
            menu.add(Component.translatable(key), Sprites.LINK, () -> EditActions.setLine(main, link.child, link.parent.id, nextLine));
            menu.danger(Component.translatable("skill_atlas.ui.menu.unlink"), Sprites.TRASH, () -> EditActions.unlink(main, link.child, link.parent.id));
        } else {
            int wxp = snap(wx(mx)), wyp = snap(wy(my));
            menu.add(Component.translatable("skill_atlas.ui.menu.create"), Sprites.PLUS, !ClientAtlas.definition.categories.isEmpty(), () -> EditActions.create(main, wxp, wyp));
            menu.add(Component.translatable("skill_atlas.ui.image.add"), Sprites.PLUS, !ClientAtlas.definition.categories.isEmpty(), () -> CanvasImageDialog.create(main, wxp, wyp));
            menu.add(Component.translatable("skill_atlas.ui.menu.paste"), Sprites.PASTE, EditActions.hasClipboard(), () -> EditActions.paste(main, wxp, wyp));
            menu.add(Component.translatable("skill_atlas.ui.menu.paste_isolated"), Sprites.PASTE, EditActions.hasClipboard(), () -> EditActions.paste(main, wxp, wyp, false));
            menu.add(Component.translatable("skill_atlas.ui.menu.undo"), Sprites.LEFT, ClientAtlas.canUndo(), () -> EditActions.undo(main));
            menu.separator();
            menu.add(Component.translatable("skill_atlas.ui.menu.select_all"), Sprites.CHECK, !nodes().isEmpty(), this::selectAll);
            menu.add(Component.translatable("skill_atlas.ui.menu.fit"), Sprites.TARGET, this::fit);
        }
        main.stack.push(menu);
    }

    /**
     * Sends the whole category as a single edit op; when locked, or when the edit fails, it shows
     * an error and requests a resync.
     */
    private void saveCategoryImages(Category category) {
        if (ClientAtlas.locked) { main.error(Component.translatable("skill_atlas.ui.locked")); ClientAtlas.requestResync(); return; }
        JsonArray ops = new JsonArray();
        ops.add(EditOps.categoryOp(category, false));
        ClientAtlas.edit(ops, result -> { if (!result.ok()) { main.error(Names.error(result.key(), result.args())); ClientAtlas.requestResync(); } });
    }

    /**
     * Works on a copy of the category and replaces the matching image with a copy of the edited
     * one; when no image has that id, nothing is sent.
     */
    private void saveImage(CanvasImage image) {
        Category category = ClientAtlas.definition.categories.get(ClientAtlas.category);
        if (category == null) return;
        Category next = category.copy();
        for (int i = 0; i < next.images.size(); i++) if (next.images.get(i).id.equals(image.id)) {
            next.images.set(i, image.copy());
            saveCategoryImages(next);
            return;
        }
    }

    /**
     * Clears the image selection before sending the category without the image.
     */
    private void deleteImage(CanvasImage image) {
        Category category = ClientAtlas.definition.categories.get(ClientAtlas.category);
        if (category == null) return;
        Category next = category.copy();
        next.images.removeIf(picture -> picture.id.equals(image.id));
        selectedImageId = "";
        saveCategoryImages(next);
    }

    /**
     * Later images draw on top, so front means the end of the list and back means index 0.
     */
    private void reorderImage(CanvasImage image, boolean front) {
        Category category = ClientAtlas.definition.categories.get(ClientAtlas.category);
        if (category == null) return;
        Category next = category.copy();
        next.images.removeIf(picture -> picture.id.equals(image.id));
        next.images.add(front ? next.images.size() : 0, image.copy());
        saveCategoryImages(next);
    }

    /**
     * Selects only the current category's cached nodes and drops any image selection.
     */
    private void selectAll() {
        selectedImageId = "";
        ClientAtlas.SELECTION.clear();
        for (SkillNode n : nodes()) ClientAtlas.SELECTION.add(n.id);
    }

    @Override
    public boolean scroll(double mx, double my, double delta) {
        zoomAt(mx, my, (float) (zoom() * Math.pow(1.15, delta)));
        return true;
    }

    @Override
    public boolean key(int key, int scan, int mods) {
        if (key == InputConstants.KEY_HOME) { fit(); return true; }
        if (key == InputConstants.KEY_EQUALS || key == 334) { zoomAt(cx(), cy(), zoom() * 1.25f); return true; } // 334: keypad +
        if (key == InputConstants.KEY_MINUS || key == 333) { zoomAt(cx(), cy(), zoom() / 1.25f); return true; } // 333: keypad -
        if (key == InputConstants.KEY_SPACE) { fit(false); return true; } // reframe the content, keep the zoom
        boolean ctrl = Ui.hasControlDown();
        if (!ctrl && (key == InputConstants.KEY_0 || key == InputConstants.KEY_NUMPAD0)) { zoomAt(cx(), cy(), 1); return true; } // reset zoom to 100%
        // Categories: Tab / Shift+Tab cycles, 1-9 jumps to the Nth (works in player and edit mode)
        List<String> cats = new ArrayList<>(ClientAtlas.definition.categories.keySet());
        if (key == InputConstants.KEY_TAB && !cats.isEmpty()) {
            int step = Ui.hasShiftDown() ? -1 : 1;
            // indexOf gives -1 when the current category is gone: with three categories, Tab goes
            // to index 0 and Shift+Tab to floorMod(-2, 3) = 1.
            int index = Math.floorMod(cats.indexOf(ClientAtlas.category) + step, cats.size());
            main.selectCategory(cats.get(index));
            return true;
        }
        // Digit keys are consumed even when no category has that index.
        if (!ctrl && key >= InputConstants.KEY_1 && key <= InputConstants.KEY_9) {
            int index = key - InputConstants.KEY_1;
            if (index < cats.size()) main.selectCategory(cats.get(index));
            return true;
        }
        if (!ClientAtlas.editMode) return false;

        List<SkillNode> sel = selectedNodes();
        if (ctrl && key == InputConstants.KEY_A) { selectAll(); return true; }
        if (ctrl && key == InputConstants.KEY_D) { ClientAtlas.SELECTION.clear(); selectedImageId = ""; return true; }
        if (ctrl && key == InputConstants.KEY_C) { if (!sel.isEmpty()) EditActions.copy(main, sel); return true; }
        if (ctrl && key == InputConstants.KEY_X) { if (!sel.isEmpty()) EditActions.cut(main, sel); return true; }
        // With shift held the paste flag is false, the same value the paste-isolated menu entry
        // passes.
        if (ctrl && key == InputConstants.KEY_V) { int[] at = pastePoint(); EditActions.paste(main, at[0], at[1], !Ui.hasShiftDown()); return true; }
        if (ctrl && key == InputConstants.KEY_Z) { EditActions.undo(main); return true; }
        CanvasImage selectedImage = selectedImage();
        // While an image is selected, delete, edit and escape act on it; other keys fall through
        // to node handling.
        if (selectedImage != null && !ctrl) {
            if (key == InputConstants.KEY_DELETE || key == InputConstants.KEY_BACKSPACE) { deleteImage(selectedImage); return true; }
            if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER || key == InputConstants.KEY_F2) { main.stack.push(new CanvasImageDialog(main, ClientAtlas.category, selectedImage, false)); return true; }
            if (key == InputConstants.KEY_ESCAPE) { selectedImageId = ""; return true; }
        }
        if (key == InputConstants.KEY_DELETE || key == InputConstants.KEY_BACKSPACE) {
            // Delete is consumed even when nothing is selected; shift passes false as the second
            // argument.
            if (!sel.isEmpty()) EditActions.delete(main, sel, !Ui.hasShiftDown());
            return true;
        }
        if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER || key == InputConstants.KEY_F2) {
            if (sel.size() == 1) NodeEditorDialog.edit(main, sel.get(0));
            else if (sel.size() > 1) NodeEditorDialog.batch(main, sel);
            return true;
        }
        // Arrow keys nudge by SNAP, or 1 with shift; an image is saved at once, while nodes are
        // shifted in place and then sent through EditActions.move.
        int dx = 0, dy = 0;
        if (key == InputConstants.KEY_LEFT) dx = -1;
        else if (key == InputConstants.KEY_RIGHT) dx = 1;
        else if (key == InputConstants.KEY_UP) dy = -1;
        else if (key == InputConstants.KEY_DOWN) dy = 1;
        if (dx != 0 || dy != 0) {
            if (selectedImage != null) {
                int step = Ui.hasShiftDown() ? 1 : SNAP;
                selectedImage.x = clampCoord(selectedImage.x + dx * step);
                selectedImage.y = clampCoord(selectedImage.y + dy * step);
                saveImage(selectedImage);
                return true;
            }
            if (sel.isEmpty()) return false;
            int step = Ui.hasShiftDown() ? 1 : SNAP;
            for (SkillNode n : sel) { n.x = clampCoord(n.x + dx * step); n.y = clampCoord(n.y + dy * step); }
            EditActions.move(main, sel);
            return true;
        }
        return false;
    }

    @Override
    public List<Component> tooltip(double mx, double my) {
        if (mode != Mode.NONE) return null;
        SkillNode n = nodeAt(mx, my);
        if (n != null) {
            // The list is copied before debug lines are added, so the returned original is left as
            // it was.
            List<Component> lines = NodeTooltip.lines(n);
            // Debug lines (id and position) while F1 is held in edit mode.
            if (ClientAtlas.editMode && InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), InputConstants.KEY_F1)) {
                lines = new ArrayList<>(lines);
                lines.add(Component.translatable("skill_atlas.ui.debug.id", n.id).withStyle(s -> s.withColor(0x8A93A8)));
                lines.add(Component.translatable("skill_atlas.ui.debug.pos", n.x, n.y).withStyle(s -> s.withColor(0x8A93A8)));
            }
            return lines;
        }
        if (hoverLink != null) {
            List<Component> out = new ArrayList<>();
            out.add(Component.translatable("skill_atlas.ui.link", Names.node(hoverLink.parent), Names.node(hoverLink.child)));
            out.add(Component.translatable(hoverLink.pre.line ? "skill_atlas.ui.link.visible" : "skill_atlas.ui.link.hidden").withStyle(s -> s.withColor(0x8A93A8)));
            out.add(Component.translatable("skill_atlas.ui.link.hint").withStyle(s -> s.withColor(0x8A93A8)));
            return out;
        }
        if (ClientAtlas.editMode && imageAt(mx, my) != null) return List.of(Component.translatable("skill_atlas.ui.image.controls"));
        return null;
    }
}
