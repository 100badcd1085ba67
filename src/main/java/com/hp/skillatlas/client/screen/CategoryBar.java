/*
 * Draws the categories as stacked fixed-height tabs, scrolled and clipped above an edit-mode
 * footer, and turns clicks, right clicks and wheel input into category selection or edit
 * operations. Each query rebuilds the list from the definition's category map in its iteration
 * order, so tab index i is the i-th category in that order at the moment of the call. Selection is
 * handed to the main layer; creating and editing open a category dialog, while reordering and
 * deletion are sent as edit operations through EditActions, deletion after a confirm dialog.
 */
package com.hp.skillatlas.client.screen;

import com.google.gson.JsonArray;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Icons;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.ContextMenu;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Group;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.PointPool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Category tabs. In edit mode a footer below the tab scroll hosts the create
 * button. Right-click edits, deletes or reorders a category.
 */
public final class CategoryBar extends Group {

    /**
     * Height of one tab row in virtual units; each tab sprite is drawn 2 units shorter, leaving a
     * gap between rows.
     */
    private static final float TAB = 22f;

    private final MainLayer main;
    private final Button create;
    /**
     * Distance the tab list is scrolled down, kept within [0, maxScroll()] by render and scroll.
     */
    private float scroll;

    public CategoryBar(MainLayer main) {
        this.main = main;
        create = add(new Button(Component.translatable("skill_atlas.ui.new_category"),
                () -> main.stack.push(new CategoryDialog(main, null))));
        create.icon = Sprites.PLUS;
    }

    private List<Category> categories() {
        return new ArrayList<>(ClientAtlas.definition.categories.values());
    }

    private float tabsBottom() {
        // In edit mode the bottom 20 units are kept for the create button, even when a lock hides
        // that button.
        return y + h - (ClientAtlas.editMode ? 20 : 0);
    }

    private float maxScroll() {
        // Content height minus visible height, never negative: 10 tabs (220 units) in a 150-unit
        // area give 70.
        return Math.max(0, categories().size() * TAB - (tabsBottom() - y));
    }

    private int tabAt(double mx, double my) {
        if (mx < x || mx >= x + w || my < y || my >= tabsBottom()) return -1;
        // Adds the scroll offset before dividing by the row height: a pointer 30 units below the
        // top with scroll 15 gives 45 / 22, row 2.
        int i = (int) Math.floor((my - y + scroll) / TAB);
        return i >= 0 && i < categories().size() ? i : -1;
    }

    @Override public void render(float pt) {
        // Clamped here too because the category count or bar size can shrink between scroll
        // events.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        List<Category> cats = categories();
        float bottom = tabsBottom();
        // Hover is shown only while this bar is hovered or owns the hover.
        int hover = hovered() || Ui.hoverOwner == this ? tabAt(Ui.mouseX, Ui.mouseY) : -1;

        Gfx.pushClip(x, y, w, bottom - y);
        // Drawn in three passes, backgrounds then icons then labels, each skipping rows wholly
        // outside the clipped tab area.
        for (int i = 0; i < cats.size(); i++) {
            float ty = y + i * TAB - scroll;
            if (ty + TAB < y || ty > bottom) continue;
            Category c = cats.get(i);
            boolean selected = c.id.equals(ClientAtlas.category);
            var sprite = selected ? Sprites.TAB_SELECTED : i == hover ? Sprites.TAB_HOVER : Sprites.TAB;
            Gfx.sprite(sprite, x, ty, w, TAB - 2);
        }
        for (int i = 0; i < cats.size(); i++) {
            float ty = y + i * TAB - scroll;
            if (ty + TAB < y || ty > bottom) continue;
            Icons.draw(cats.get(i).icon, x + 4, ty + 2, 16);
        }
        for (int i = 0; i < cats.size(); i++) {
            float ty = y + i * TAB - scroll;
            if (ty + TAB < y || ty > bottom) continue;
            Category c = cats.get(i);
            int color = c.id.equals(ClientAtlas.category) ? 0xFFECC873
                    : i == hover ? 0xFFE8E2D0 : 0xFF8A93A8;
            Gfx.text(Gfx.ellipsize(Names.category(c), w - 28).getVisualOrderText(),
                    x + 24, ty + 6, color, true);
        }
        Gfx.popClip();

        // The create button sits below the clip, in the footer space kept by tabsBottom.
        create.visible = ClientAtlas.editMode && !ClientAtlas.locked;
        create.bounds(x, bottom + 2, w, 16);
        if (create.visible) create.render(pt);
    }

    @Override public boolean mouseDown(double mx, double my, int button) {
        // The footer button is tested first because it lies outside the tab area that tabAt
        // accepts.
        if (create.visible && create.contains(mx, my)) return create.mouseDown(mx, my, button);
        int i = tabAt(mx, my);
        // Clicks on empty space are still consumed.
        if (i < 0) return true;
        Category c = categories().get(i);
        if (button == 0) {
            // Only switching to another category clicks.
            if (!c.id.equals(ClientAtlas.category)) Sounds.click();
            main.selectCategory(c.id);
            return true;
        }
        // Right click opens the menu only in unlocked edit mode; other buttons are consumed
        // without effect.
        if (button == 1 && ClientAtlas.editMode && !ClientAtlas.locked) openMenu(c, i, mx, my);
        return true;
    }

    private void openMenu(Category c, int index, double mx, double my) {
        List<Category> cats = categories();
        ContextMenu menu = new ContextMenu((float) mx, (float) my);
        menu.add(Component.translatable("skill_atlas.ui.menu.edit"), Sprites.EDIT,
                () -> main.stack.push(new CategoryDialog(main, c)));
        // Move up and move down are disabled at the first and last tab.
        menu.add(Component.translatable("skill_atlas.ui.menu.move_up"), Sprites.UP, index > 0,
                () -> reorder(c.id, index - 1));
        menu.add(Component.translatable("skill_atlas.ui.menu.move_down"), Sprites.DOWN, index < cats.size() - 1,
                () -> reorder(c.id, index + 1));
        menu.separator();
        menu.danger(Component.translatable("skill_atlas.ui.menu.delete_category"), Sprites.TRASH,
                () -> confirmDelete(c));
        main.stack.push(menu);
    }

    private void reorder(String id, int target) {
        // Removes the id and reinserts it at the clamped target: moving index 2 up gives target 1,
        // so [a, b, c] becomes [a, c, b].
        List<String> ids = new ArrayList<>(ClientAtlas.definition.categories.keySet());
        ids.remove(id);
        ids.add(Math.max(0, Math.min(ids.size(), target)), id);
        JsonArray ops = new JsonArray();
        ops.add(EditOps.orderCategoriesOp(ids));
        // Sends the whole new order as one operation, with no follow-up action.
        EditActions.send(main, ops, null);
    }

    private void confirmDelete(Category c) {
        int count = 0;
        // Counts the category's nodes for the confirm text.
        for (var node : ClientAtlas.definition.nodes.values()) if (node.category.equals(c.id)) count++;
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("skill_atlas.ui.confirm_delete_category", Names.category(c), count));
        lines.add(Component.translatable("skill_atlas.ui.confirm_delete.refund"));
        main.stack.push(new ConfirmDialog(Component.translatable("skill_atlas.ui.menu.delete_category"),
                lines, Component.translatable("skill_atlas.ui.delete"), () -> {
                    JsonArray ops = new JsonArray();
                    ops.add(EditOps.deleteOp("delete_category", c.id));
                    EditActions.send(main, ops, () -> main.status(
                            Component.translatable("skill_atlas.ui.category_deleted"), 0xFF8A93A8));
                }));
    }

    @Override public boolean scroll(double mx, double my, double delta) {
        // Wheel input is consumed even when the list cannot scroll.
        if (maxScroll() <= 0) return true;
        // One wheel step moves one tab; a positive delta lowers the offset, scrolling toward the
        // first tab.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (float) delta * TAB));
        return true;
    }

    @Override public Widget hit(double mx, double my) {
        // The footer button is returned as its own widget; anywhere else inside the bar resolves
        // to the bar.
        if (create.visible && create.contains(mx, my)) return create;
        return contains(mx, my) ? this : null;
    }

    @Override public List<Component> tooltip(double mx, double my) {
        int i = tabAt(mx, my);
        if (i < 0) return null;
        Category c = categories().get(i);
        List<Component> out = new ArrayList<>();
        out.add(Names.category(c));
        int count = 0, learned = 0;
        // A node counts as learned when its progress level is above zero.
        for (var node : ClientAtlas.definition.nodes.values()) if (node.category.equals(c.id)) {
            count++;
            if (ClientAtlas.progress.level(node.id) > 0) learned++;
        }
        out.add(Component.translatable("skill_atlas.ui.category_progress", learned, count)
            .withStyle(s -> s.withColor(0x8A93A8)));
        // Categories with no pool show the experience text, others the pool's name.
        out.add(Component.translatable(c.hasNoPool()
            ? "skill_atlas.ui.category_experience" : "skill_atlas.ui.category_pool",
            Names.pool(c.pool)).withStyle(s -> s.withColor(0x8A93A8)));
        PointPool pool = ClientAtlas.definition.pools.get(c.pool);
        // Earning rules and their progress are listed only when the category's pool exists in the
        // definition.
        if (pool != null) {
            out.add(Component.empty());
            out.add(Component.translatable("skill_atlas.ui.category_rules")
                .withStyle(style -> style.withColor(0xE8C26A)));
            out.add(Names.earn(pool).withStyle(s -> s.withColor(0xE6E9F2)));
            out.add(Component.literal("  ").append(Names.earnProgress(pool,
                ClientAtlas.progress.counter(pool.id),
                ClientAtlas.progress.awarded(pool.id))));
            for (Component line : Names.tooltipLines(pool.description))
                out.add(Component.literal("  ").append(line));
        }
        if (ClientAtlas.editMode) out.add(Component.translatable("skill_atlas.ui.category_hint")
                .withStyle(s -> s.withColor(0x5A6478)));
        return out;
    }
}
