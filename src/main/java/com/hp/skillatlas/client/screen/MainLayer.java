/*
 * Lays out and draws the main browser panel: a centred panel sized from config fractions, a
 * right-to-left row of icon buttons, a search box with a floating results dropdown, a category
 * sidebar, a canvas and a footer status line. layout discards and recreates every child on each
 * call, carrying over only the search text, so it must run before render, key or refreshResults
 * use search, results or canvas. Shared state lives in ClientAtlas static fields (category,
 * editMode, SELECTION, version counters). The layer reads them every frame and writes them on
 * jumps, category changes and edit toggles. Server replies arrive through onResult and appear as a
 * timed footer message.
 */
package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.AtlasConfig;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Icons;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.SearchIndex;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Layer;
import com.hp.skillatlas.client.ui.ListView;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.AtlasLogic;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.network.ResultPacket;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * The browser panel itself - title bar buttons, search, category sidebar, canvas and footer.
 */
public final class MainLayer extends Layer {
    /**
     * Owning screen; its onClose backs the close button.
     */
    private final AtlasScreen screen;

    public CanvasView canvas;
    private CategoryBar sidebar;
    private TextInput search;
    private ListView<SearchIndex.Hit> results;
    private Button editButton;

    /**
     * Footer message, shown in statusColor until the Util.getMillis() time in statusUntil passes.
     */
    private Component status;
    private int statusColor = 0xFF8A93A8;
    private long statusUntil;

    /**
     * Inputs the dropdown was last built from, compared by refreshResults. They hold placeholders
     * until the first rebuild records real values.
     */
    private int resultsVersion = Integer.MIN_VALUE, resultsProgress = Integer.MIN_VALUE;
    private boolean resultsEdit;
    private String resultsQuery = "";

    public MainLayer(AtlasScreen screen) {
        this.screen = screen;
        dim = false;
    }

    /**
     * Returns an empty string before the first layout has created the search box.
     */
    public String query() { return search == null ? "" : search.text(); }

    @Override
    public void layout(float sw, float sh) {
        float pw = (float) Math.floor(sw * AtlasConfig.PANEL_WIDTH.get());
        float ph = (float) Math.floor(sh * AtlasConfig.PANEL_HEIGHT.get());
        // Clamps the panel to a minimum but keeps a 2 px margin on each side. For example, sw 800
        // with a 0.3 fraction gives 240, raised to 360; on a 300-wide screen min(296, 360) gives
        // 296, so the margin wins.
        pw = Math.min(sw - 4, Math.max(360, pw));
        ph = Math.min(sh - 4, Math.max(220, ph));
        x = (float) Math.floor((sw - pw) / 2);
        y = (float) Math.floor((sh - ph) / 2);
        w = pw;
        h = ph;

        // Rebuild from scratch to cope with resize.
        String keep = "";
        // clear() drops the old TextInput, so its text is copied out first.
        if (search != null) keep = search.text();
        clear();

        // Title buttons are placed from the top-right corner leftwards, each 18 px square with a 3
        // px gap, and bx moves left after each one.
        float bx = x + w - 7, by = y + 6, s = 18;
        Button close = add(Button.icon(Sprites.CLOSE, Component.translatable("skill_atlas.ui.close"), screen::onClose));
        close.bounds(bx - s, by, s, s);
        bx -= s + 3;

        editButton = add(Button.icon(Sprites.EDIT, Component.translatable("skill_atlas.ui.edit_mode"), this::toggleEdit));
        editButton.active(() -> ClientAtlas.editMode);
        editButton.tip(() -> List.of(
                Component.translatable("skill_atlas.ui.edit_mode"),
                Component.translatable("skill_atlas.ui.edit_mode.desc")
                        .withStyle(st -> st.withColor(0x8A93A8))));
        editButton.bounds(bx - s, by, s, s);
        bx -= s + 3;

        Button points = add(Button.icon(Sprites.STAR, Component.translatable("skill_atlas.ui.points"),
                () -> stack.push(new PointsDialog())));
        points.bounds(bx - s, by, s, s);
        bx -= s + 3;

        Button help = add(Button.icon(Sprites.INFO, Component.translatable("skill_atlas.ui.help"),
                () -> stack.push(MessageDialog.help())));
        help.bounds(bx - s, by, s, s);
        bx -= s + 4;

        // Search width is 60% of what remains after reserving 120 px for the title, capped at 160.
        // For example, bx - x = 400 gives 280 * 0.6 = 168, which is capped to 160.
        float searchW = Math.min(160, (bx - (x) - 120) * 0.6f);
        search = add(new TextInput(keep));
        search.max(64).placeholder(Component.translatable("skill_atlas.ui.search"));
        search.bounds(bx - searchW, by + 1, searchW, 16);
        // Every edit forces a rebuild, even if the cached inputs still match.
        search.onChange = v -> refreshResults(true);
        search.onEnter = () -> {
            // Enter jumps to the top hit and does nothing when the list is empty.
            if (!results.items().isEmpty()) jumpTo(results.items().get(0).node());
        };

        // Category sidebar starts just under the title bar; CanvasView gets the rest.
        sidebar = add(new CategoryBar(this));
        // Leaves 28 px for the title bar and 24 px for the footer.
        sidebar.bounds(x + 6, y + 28, 100, h - 28 - 24);

        canvas = add(new CanvasView(this));
        // The canvas spans from 4 px right of the sidebar to 6 px inside the panel's right edge.
        canvas.bounds(sidebar.x + sidebar.w + 4, y + 28, x + w - 6 - (sidebar.x + sidebar.w + 4), h - 28 - 24);

        results = add(new ListView<>(this::renderHit));
        results.rowHeight = 18;
        results.empty = Component.translatable("skill_atlas.ui.no_results");
        results.onClick = (hit, b) -> jumpTo(hit.node());
        results.tooltips = hit -> NodeTooltip.lines(hit.node());
        // Must come after canvas and results exist, because refreshResults uses both.
        refreshResults(true);
    }

    private void refreshResults(boolean force) {
        String query = search.text();
        // Skips the rebuild unless the query, definition version, progress version or edit mode
        // changed since the last one.
        if (!force && query.equals(resultsQuery) && resultsVersion == ClientAtlas.version
                && resultsProgress == ClientAtlas.progressVersion && resultsEdit == ClientAtlas.editMode) {
            return;
        }
        resultsQuery = query;
        resultsVersion = ClientAtlas.version;
        resultsProgress = ClientAtlas.progressVersion;
        resultsEdit = ClientAtlas.editMode;
        // Edit mode searches all nodes, not only the visible ones.
        List<SearchIndex.Hit> hits = SearchIndex.search(query,
                n -> ClientAtlas.editMode || AtlasLogic.visible(ClientAtlas.definition, n,
                        ClientAtlas.progress),
                200);
        // At most 200 hits are kept.
        results.setItems(hits);
        results.resetScroll();
        // The dropdown shows 1 to 8 rows and is right-aligned under the search box, at least 180
        // wide. For example, 3 hits give 3 * 18 + 4 = 58 px; 0 hits still reserve one row for the
        // empty message.
        float rows = Math.max(1, Math.min(8, hits.size()));
        float rw = Math.max(search.w + 60, 180);
        results.bounds(search.x + search.w - rw, search.y + 18, rw, rows * results.rowHeight + 4);
        canvas.searchChanged();
    }

    /**
     * Each row has the icon at the left, the category name right-aligned within 35% of the width,
     * and the node name in the remaining space.
     */
    private void renderHit(SearchIndex.Hit hit, float rx, float ry, float rw, float rh, boolean over) {
        SkillNode n = hit.node();
        Icons.draw(n.icon, rx + 2, ry + 2, 14);
        Category cat = ClientAtlas.definition.categories.get(n.category);
        float cw = 0;
        if (cat != null) {
            Component c = Gfx.ellipsize(Names.category(cat), rw * 0.35f);
            cw = Gfx.width(c);
            Gfx.text(c.getVisualOrderText(), rx + rw - cw - 3, ry + 5, 0xFF8A93A8, true);
        }
        // 26 covers the 20 px icon offset plus padding on both sides.
        Component name = Gfx.ellipsize(Names.node(n), rw - cw - 26);
        int col = over ? 0xFFFFFFFF : 0xFFE8E2D0;
        Gfx.text(name.getVisualOrderText(), rx + 20, ry + 5, col, true);
    }

    /** Switches to the node's category and focuses the node on the canvas. */
    public void jumpTo(SkillNode n) {
        // The selection is cleared whenever the active category changes.
        if (!n.category.equals(ClientAtlas.category)) {
            ClientAtlas.category = n.category;
            ClientAtlas.SELECTION.clear();
        }
        // In edit mode the jumped-to node becomes the only selected node.
        if (ClientAtlas.editMode) {
            ClientAtlas.SELECTION.clear();
            ClientAtlas.SELECTION.add(n.id);
        }
        canvas.focusNode(n);
        // Dropping focus also hides the dropdown unless the mouse is over it, since render
        // requires focus or hover.
        Ui.focus(null);
    }

    public void selectCategory(String id) {
        if (id.equals(ClientAtlas.category)) return;
        ClientAtlas.category = id;
        ClientAtlas.SELECTION.clear();
        canvas.searchChanged();
    }

    private void toggleEdit() {
        // Ignored for users who cannot edit, or while the atlas is locked.
        if (!ClientAtlas.canEdit || ClientAtlas.locked) return;
        ClientAtlas.editMode = !ClientAtlas.editMode;
        ClientAtlas.SELECTION.clear();
        if (ClientAtlas.editMode) status(Component.translatable("skill_atlas.ui.edit_on"), 0xFF5FD6C8);
        else status(Component.translatable("skill_atlas.ui.edit_off"), 0xFF8A93A8);
    }

    // === Status line =================================================================

    public void status(Component text, int color) {
        status = text;
        statusColor = color;
        // Messages stay visible for 5 seconds.
        statusUntil = Util.getMillis() + 5000;
    }

    public void error(Component text) {
        status(text, 0xFFE0685A);
        Sounds.error();
    }

    public void onResult(ResultPacket r) {
        // For LEARN, args[0] is the node id and, on success, args[1] is the level. Missing
        // arguments become empty strings.
        if (r.request() == ResultPacket.LEARN) {
            String node = r.args().isEmpty() ? "" : r.args().get(0);
            if (r.ok()) {
                String level = r.args().size() > 1 ? r.args().get(1) : "";
                status(Component.translatable(r.key(), Names.nodeById(node), level), 0xFFECC873);
                Sounds.learn();
                canvas.pulse(node);
            } else {
                error(Component.translatable(r.key(), Names.nodeById(node)));
            }
        } else if (r.request() == 0 && !r.ok()) {
            error(Names.error(r.key(), r.args()));
        }
    }

    // === Frame =======================================================================

    @Override
    public void render(float pt) {
        Gfx.sprite(Sprites.PANEL, x, y, w, h);

        Gfx.icon(Sprites.BOOK, x + 9, y + 9, 0xFFECC873);
        Component title = Component.translatable("skill_atlas.title");
        Category cat = ClientAtlas.definition.categories.get(ClientAtlas.category);
        if (cat != null)
            title = Component.translatable("skill_atlas.title.category", Names.category(cat));
        // The title is clipped to the gap between the book icon and the search box.
        Gfx.text(Gfx.ellipsize(title, search.x - x - 36), x + 25, y + 11, 0xFFECC873);

        editButton.visible = ClientAtlas.canEdit;
        editButton.enabled = !ClientAtlas.locked;

        // Runs each frame but rebuilds only when its inputs changed.
        refreshResults(false);
        // Requires a non-empty query, plus focus or hover. Hover keeps the list open while the
        // mouse moves onto it to click.
        results.visible = !search.text().isEmpty() && (Ui.focused(search) || results.contains(Ui.mouseX, Ui.mouseY));

        for (Widget c : children) {
            // The dropdown is skipped here and drawn last so it lies on top.
            if (c != results && c.visible) c.render(pt);
        }
        renderFooter();
        // The dropdown floats over the canvas.
        if (results.visible) {
            // Clears depth so the dropdown is not hidden behind canvas content.
            Gfx.clearDepth();
            results.render(pt);
        }
    }

    private void renderFooter() {
        float fy = y + h - 19;
        float fx = sidebar.x + 2;

        // Category gem and its point balance (experience when the category has no pool).
        Category cat = ClientAtlas.definition.categories.get(ClientAtlas.category);
        if (cat != null) {
            int color = Names.poolColor(cat.pool);
            Gfx.sprite(Sprites.GEM, fx, fy + 1, 9, 9, color);
            Component pts = cat.hasNoPool()
                    ? Component.translatable("skill_atlas.ui.experience_balance", ClientAtlas.experiencePoints())
                    : Component.translatable("skill_atlas.ui.points_value",
                            Names.pool(cat.pool), ClientAtlas.progress.points(cat.pool));
            Gfx.text(pts, fx + 13, fy + 2, 0xFFE8E2D0);
            fx += 13 + Gfx.width(pts);
        }

        // Right side - zoom, selection, cursor.
        float rx = x + w - 8;
        // Zoom is shown as a rounded percent, e.g. 1.25 gives "125%".
        Component zoom = Component.literal(Math.round(canvas.zoom() * 100) + "%");
        rx -= Gfx.width(zoom);
        Gfx.text(zoom, rx, fy + 2, 0xFF8A93A8);

        if (ClientAtlas.editMode) {
            Component sel = Component.translatable("skill_atlas.ui.selection",
                    ClientAtlas.SELECTION.size(), canvas.nodeCount());
            // Right-side items are stacked leftwards; rx ends at the leftmost one's start.
            rx -= Gfx.width(sel) + 10;
            Gfx.text(sel, rx, fy + 2, 0xFF5FD6C8);
            int[] c = canvas.cursor();
            if (c != null) {
                Component cs = Component.translatable("skill_atlas.ui.cursor", c[0], c[1]);
                rx -= Gfx.width(cs) + 10;
                Gfx.text(cs, rx, fy + 2, 0xFF8A93A8);
            }
        }

        // Middle - message or hint, clipped so it never runs under the right side.
        Component line;
        int color;
        // Priority order: an unexpired status, then the locked notice, then the mode hint.
        if (status != null && Util.getMillis() < statusUntil) {
            line = status;
            color = statusColor;
        } else if (ClientAtlas.locked) {
            line = Component.translatable("skill_atlas.ui.locked");
            color = 0xFFE0685A;
        } else {
            line = ClientAtlas.editMode
                    ? Component.translatable("skill_atlas.ui.edit_hint")
                    : Component.translatable("skill_atlas.ui.view_hint");
            color = 0xFF5A6478;
        }
        // Space between the left balance and the right-side items. The line is dropped entirely
        // when 30 px or less is free.
        float avail = rx - fx - 20;
        if (avail > 30) {
            Gfx.text(Gfx.ellipsize(line, avail).getVisualOrderText(), fx + 10, fy + 2, color, true);
        }
    }

    @Override
    public boolean key(int key, int scan, int mods) {
        // Ctrl+F moves focus to the search box.
        if (Ui.hasControlDown() && key == org.lwjgl.glfw.GLFW.GLFW_KEY_F) {
            Ui.focus(search);
            return true;
        }
        // Escape first drops focus, then clears an edit-mode selection. Otherwise it returns false
        // so the key is handled elsewhere.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            if (Ui.focus != null) {
                Ui.focus(null);
                return true;
            }
            if (ClientAtlas.editMode && !ClientAtlas.SELECTION.isEmpty()) {
                ClientAtlas.SELECTION.clear();
                return true;
            }
            return false;
        }
        // While any widget has focus, other keys are left to it; otherwise the canvas gets them.
        if (Ui.focus != null) return false;
        return canvas.key(key, scan, mods);
    }

    @Override
    public boolean escape() {
        return false;
    }
}
