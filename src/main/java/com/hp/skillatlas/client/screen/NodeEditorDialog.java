/*
 * Builds a scrollable form dialog that edits one node, creates a new one, or applies chosen
 * sections of a template node to several nodes at once. The static factories push the dialog onto
 * main.stack with a working node, and build lays out one section per Section value, each input
 * writing straight into working and, in batch mode, calling touch to tick that section's Apply
 * box. Changes that add, remove or swap rows call rebuild, which runs layout again and restores
 * the scroll offset. save checks every registered input, turns working (or, in batch mode,
 * per-target copies passed through applyTo) into a JSON array of edit ops, and sends it through
 * ClientAtlas.edit. The saving flag blocks a second submit until the callback runs.
 */
package com.hp.skillatlas.client.screen;

import com.google.gson.JsonArray;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Icons;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Checkbox;
import com.hp.skillatlas.client.ui.CycleButton;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Form;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Heading;
import com.hp.skillatlas.client.ui.Label;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.AtlasException;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.Icon;
import com.hp.skillatlas.data.ItemCost;
import com.hp.skillatlas.data.Json;
import com.hp.skillatlas.data.NodeShape;
import com.hp.skillatlas.data.Prerequisite;
import com.hp.skillatlas.data.Reward;
import com.hp.skillatlas.data.SkillLevel;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.data.Texts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Edit, create, or batch-edit one or more nodes. */
public final class NodeEditorDialog extends Dialog {
    /**
     * EDIT shows a locked id row, CREATE lets the id be typed and checks that it is unused, and
     * BATCH hides the id row and adds Apply checkboxes.
     */
    private enum Kind {EDIT, CREATE, BATCH}

    /** Independently-applied sections, each with its own Apply checkbox in batch mode. */
    private enum Section {
        /**
         * applyTo copies only the sections in the applied set, so each value here groups the
         * fields that travel together to the targets.
         */
        NAME, CATEGORY, ICON, SHAPE, TOOLTIP, FLAGS, PREREQUISITES, LEVELS
    }

    private final MainLayer main;
    private final Kind kind;
    /** Edited working copy. Single/create: the only node. Batch: the template the sections read. */
    private final SkillNode working;
    /**
     * Target node ids: one for EDIT, empty for CREATE, every selected node for BATCH;
     * canPrerequisite and save both loop over it.
     */
    private final List<String> ids;
    /**
     * Not cleared by build, so sections that were opted in survive a rebuild.
     */
    private final Set<Section> applied = EnumSet.noneOf(Section.class);
    /**
     * Refilled on every build so that touch can tick the checkbox that is currently on screen.
     */
    private final Map<Section, Checkbox> applyBoxes = new EnumMap<>(Section.class);
    /**
     * Every TextInput that save must validate; build clears it first so inputs from an earlier
     * layout are not checked.
     */
    private final List<TextInput> inputs = new ArrayList<>();
    private ScrollGroup scroll;
    private Button save;
    /**
     * True while a save request is pending; build reads it so a rebuild during that time keeps
     * Save disabled.
     */
    private boolean saving;

    private NodeEditorDialog(MainLayer main, Kind kind, SkillNode working,
                             List<String> ids, Component title) {
        super(title, 440, 360);
        this.main = main;
        this.kind = kind;
        this.working = working;
        this.ids = ids;
    }

    public static void edit(MainLayer main, SkillNode node) {
        // The dialog edits the value returned by node.copy(), not node itself, so changes reach
        // the definition only through the ops that save sends.
        main.stack.push(new NodeEditorDialog(main, Kind.EDIT, node.copy(),
                List.of(node.id), Component.translatable("skill_atlas.ui.editor.edit", Names.node(node))));
    }

    public static void create(MainLayer main, SkillNode node) {
        // No copy is taken here, and ids stays empty, so canPrerequisite has only working.id to
        // compare against.
        main.stack.push(new NodeEditorDialog(main, Kind.CREATE, node, List.of(),
                Component.translatable("skill_atlas.ui.editor.create")));
    }

    public static void batch(MainLayer main, List<SkillNode> nodes) {
        // An empty selection opens nothing, and a single node falls back to the plain editor with
        // its id row and edit title.
        if (nodes.isEmpty()) return;
        if (nodes.size() == 1) {
            edit(main, nodes.get(0));
            return;
        }
        List<String> ids = new ArrayList<>();
        for (SkillNode s : nodes) ids.add(s.id);
        // The template is a copy of the first node, so every section starts out showing that
        // node's values; selecting three nodes passes 3 to the title.
        main.stack.push(new NodeEditorDialog(main, Kind.BATCH, nodes.get(0).copy(),
                ids, Component.translatable("skill_atlas.ui.editor.batch", nodes.size())));
    }

    /** Strict bounded-int parse: null when blank, non-numeric, or out of range. */
    public static Integer parseInt(String s, int min, int max) {
        try {
            // Parsing as a long lets out-of-int-range text such as "3000000000" fail the bounds
            // check instead of overflowing; blank text throws and yields null.
            long v = Long.parseLong(s.trim());
            return v < min || v > max ? null : (int) v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Strict bounded-double parse: null when blank, non-numeric, out of range, or non-finite. */
    public static Double parseDouble(String s, double min, double max) {
        try {
            double v = Double.parseDouble(s.trim());
            // NaN fails both comparisons, so it is rejected explicitly; for example parseDouble("
            // 2.5", 1, 3) returns 2.5 once the spaces are trimmed.
            return Double.isNaN(v) || Double.isInfinite(v) || v < min || v > max ? null : v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void hint(Form f, Component text, int color) {
        // The label wraps to the form width and takes a full-width row as tall as its wrapped
        // text.
        Label l = new Label(text, color).wrapped(f.width());
        f.full(l, l.h);
    }

    /** Any edit inside a section in batch mode silently opts it in. */
    private void touch(Section s) {
        // applied.add returns true only the first time, so the visible checkbox is ticked once and
        // never again; edit and create modes skip this.
        if (kind == Kind.BATCH && applied.add(s)) {
            Checkbox cb = applyBoxes.get(s);
            if (cb != null) cb.value = true;
        }
    }

    /** Rebuild keeping scroll. For structural changes (rows added / removed / type swap). */
    private void rebuild() {
        // Focus is dropped first because the rebuild replaces every widget, including the one that
        // has focus.
        Ui.focus(null);
        // The offset is read before layout, since build assigns a new ScrollGroup to scroll, and
        // it is then restored on that new group.
        float s = scroll != null ? scroll.scrollOffset() : 0;
        layout(stack.width, stack.height);
        scroll.scrollTo(s);
    }

    private void heading(Form f, Section s, String key) {
        // The y value is taken before the heading is added, so the checkbox lines up with the
        // heading row; the heading is narrowed by the checkbox width plus a 6-pixel gap.
        float hy = f.y();
        Heading hd = f.heading(Component.translatable(key));
        if (kind == Kind.BATCH) {
            // The box starts from the applied set, so its state survives a rebuild, and unticking
            // removes a section even after edits have opted it in.
            Checkbox cb = new Checkbox(Component.translatable("skill_atlas.ui.editor.apply"), applied.contains(s),
                    v -> {
                        if (v) applied.add(s);
                        else applied.remove(s);
                    });
            float cw = cb.w + 2;
            hd.w = f.width() - cw - 6;
            f.at(cb, f.left() + f.width() - cw, hy, cw, 12);
            applyBoxes.put(s, cb);
        }
    }

    /**
     * The setter runs on every keystroke, before touch, so working follows the text; setters that
     * parse keep the last valid value when the text does not parse.
     */
    private TextInput text(String value, int max, Section s, Consumer<String> set) {
        TextInput t = new TextInput(value).max(max);
        t.onChange = v -> {
            set.accept(v);
            touch(s);
        };
        inputs.add(t);
        return t;
    }

    /** One prerequisite chip: icon + name, or just the raw id when the node no longer exists. */
    private Widget nodeChip(String id) {
        return new Widget() {
            @Override
            public void render(float pt) {
                // The node is looked up on every frame, so the chip follows renames, and it falls
                // back to the raw id drawn in red once the node is gone.
                SkillNode target = ClientAtlas.definition.nodes.get(id);
                Gfx.sprite(Sprites.INSET, x, y, w, h);
                if (target == null) {
                    Gfx.text(Gfx.ellipsize(Component.literal(id), w - 8).getVisualOrderText(),
                            x + 4, y + 4, 0xFFE0685A, true);
                    return;
                }
                Icons.draw(target.icon, x + 2, y + 1, 14);
                Gfx.text(Gfx.ellipsize(Names.node(target), w - 22).getVisualOrderText(),
                        x + 19, y + 4, 0xFFE8E2D0, true);
            }
        };
    }

    @Override
    protected void build() {
        // build runs again on every rebuild, so both collections are emptied before the widgets
        // are made again.
        inputs.clear();
        applyBoxes.clear();
        AtlasDefinition d = ClientAtlas.definition;
        scroll = add(new ScrollGroup());
        scroll.bounds(contentX(), contentY(), contentW(), contentH());
        Form f = new Form(scroll, 74);

        if (kind == Kind.BATCH) {
            hint(f, Component.translatable("skill_atlas.ui.editor.batch_hint", ids.size()), 0xFF5FD6C8);
            f.gap(2);
        }

        // name and id
        heading(f, Section.NAME, "skill_atlas.ui.editor.section.name");
        // The id row is built without text(), so it never touches a section; save skips it in EDIT
        // mode because the input is disabled there.
        if (kind != Kind.BATCH) {
            TextInput id = new TextInput(working.id).max(64)
                    .filter(s -> s.matches("[a-z0-9_.\\-]*"));
            id.enabled = kind == Kind.CREATE; // the id can only be chosen when creating
            // Only a new node must avoid existing ids, since an edited node keeps its own id.
            id.valid = s -> Json.validId(s) && (kind != Kind.CREATE || !d.nodes.containsKey(s));
            id.onChange = s -> working.id = s;
            inputs.add(f.row(Component.translatable("skill_atlas.ui.field.id"), id));
        }
        TextInput name = text(Texts.display(working.name), 128, Section.NAME, v -> working.name = v);
        name.placeholder(Component.translatable("skill_atlas.ui.field.name.placeholder"));
        f.row(Component.translatable("skill_atlas.ui.field.name"), name);
        TextInput aliases = text(Texts.display(working.aliases), 512, Section.NAME, v -> working.aliases = v);
        aliases.placeholder(Component.translatable("skill_atlas.ui.field.aliases.placeholder"));
        f.row(Component.translatable("skill_atlas.ui.field.aliases"), aliases);

        // category: existing categories only
        heading(f, Section.CATEGORY, "skill_atlas.ui.editor.section.category");
        // Only categories that already exist can be chosen; a category key that has no entry is
        // shown as its raw key.
        List<String> cats = new ArrayList<>(d.categories.keySet());
        CycleButton<String> cat = new CycleButton<>(cats, working.category, chosen -> {
            Category c = d.categories.get(chosen);
            return c == null ? Component.literal(chosen) : Names.category(c);
        }, v -> {
            working.category = v;
            touch(Section.CATEGORY);
        });
        f.row(Component.translatable("skill_atlas.ui.field.category"), cat);

        // icon: item stack or texture
        heading(f, Section.ICON, "skill_atlas.ui.editor.section.icon");
        CycleButton<String> iconType = new CycleButton<>(List.of("item", "texture"),
                working.icon.type, t -> Component.translatable("skill_atlas.ui.icon_type." + t), v -> {
            // Switching the type keeps the id but clears the third Icon value, then rebuilds
            // because the texture and item layouts use different widgets.
            working.icon = new Icon(v, working.icon.id, "");
            touch(Section.ICON);
            rebuild();
        });
        if (working.icon.isTexture()) {
            TextInput iconId = text(working.icon.id, 256, Section.ICON,
                    v -> working.icon = new Icon("texture", Json.normalizeResource(v), ""));
            iconId.valid = v -> Json.validResource(Json.normalizeResource(v));
            Button pick = new Button(Component.translatable("skill_atlas.ui.pick"), () ->
                    stack.push(PickerDialog.textures(chosen -> {
                        working.icon = new Icon("texture", chosen, "");
                        touch(Section.ICON);
                        rebuild();
                    })));
            // Clicking the preview runs the same picker action as the Pick button.
            IconButton preview = new IconButton(() -> working.icon, pick.action);
            f.cells(Component.translatable("skill_atlas.ui.field.icon"), new float[]{1.2f, 2.6f, 5.0f, 2.2f},
                    preview, iconType, iconId, pick);
            hint(f, Component.translatable("skill_atlas.ui.icon_type.texture.hint"), 0xFF5A6478);
        } else {
            ItemSlot slot = new ItemSlot(() -> working.icon, () ->
                    stack.push(PickerDialog.itemStacks(e -> {
                        // The item picker supplies both the item id and its nbt, and both go into
                        // the icon.
                        working.icon = new Icon("item", e.id, e.nbt);
                        touch(Section.ICON);
                        rebuild();
                    })));
            f.cells(Component.translatable("skill_atlas.ui.field.icon"), new float[]{2.6f, 8.2f}, iconType, slot);
        }

        // shape: live preview plus size
        heading(f, Section.SHAPE, "skill_atlas.ui.editor.section.shape");
        Widget shapePreview = new Widget() {
            @Override
            public void render(float pt) {
                // The shape is drawn at the smaller side of the widget, and the icon is scaled by
                // 16/26 of that size: a 26-pixel shape holds a centred 16-pixel icon.
                float size = Math.min(w, h);
                CanvasView.shape(working.shape, CanvasView.SHAPE_AVAILABLE, x + w / 2, y + h / 2, size, -1);
                float is = size * 16f / 26f;
                Icons.draw(working.icon, x + (w - is) / 2, y + (h - is) / 2, is);
            }
        };
        CycleButton<NodeShape> shape = new CycleButton<>(List.of(NodeShape.values()), working.shape,
                v -> Component.translatable("skill_atlas.shape." + v.key), v -> {
            working.shape = v;
            touch(Section.SHAPE);
        });
        // Text that is out of range or does not parse leaves working.size at its last valid value,
        // while the validator marks the field so that save refuses it.
        TextInput size = text(Json.trim(working.size), 8, Section.SHAPE, v -> {
            Double p = parseDouble(v, SkillNode.MIN_SIZE, SkillNode.MAX_SIZE);
            if (p != null) working.size = p;
        }).filter(v -> v.matches("[0-9]*([.][0-9]*)?"));
        size.valid = v -> parseDouble(v, SkillNode.MIN_SIZE, SkillNode.MAX_SIZE) != null;
        size.tip(Component.translatable("skill_atlas.ui.field.size.desc", Json.trim(SkillNode.MIN_SIZE), Json.trim(SkillNode.MAX_SIZE)));
        f.cells(Component.translatable("skill_atlas.ui.field.shape"), new float[]{1.2f, 5.4f, 1.6f, 2.4f},
                shapePreview, shape, new Label(Component.translatable("skill_atlas.ui.field.size"), 0xFF8A93A8), size);

        // tooltip: multiline box
        heading(f, Section.TOOLTIP, "skill_atlas.ui.editor.section.tooltip");
        // The tooltip input is multiline, holds up to 4000 characters and is 54 pixels tall.
        TextInput tip = text(Texts.display(working.tooltip), 4000, Section.TOOLTIP, v -> working.tooltip = v).multiline();
        tip.h = 54;
        f.row(Component.translatable("skill_atlas.ui.field.tooltip"), tip);
        hint(f, Component.translatable("skill_atlas.ui.editor.text_hint"), 0xFF5A6478);

        // flags
        heading(f, Section.FLAGS, "skill_atlas.ui.editor.section.flags");
        Checkbox hidden = new Checkbox(Component.translatable("skill_atlas.ui.field.hidden"),
                working.hidden, v -> {
            working.hidden = v;
            touch(Section.FLAGS);
        });
        f.row(Component.empty(), hidden);
        // true is labelled with the "all" key and false with the "any" key, in that cycle order.
        CycleButton<Boolean> req = new CycleButton<>(List.of(true, false), working.requireAll,
                v -> Component.translatable(v ? "skill_atlas.ui.requirement.all" : "skill_atlas.ui.requirement.any"), v -> {
            working.requireAll = v;
            touch(Section.FLAGS);
        });
        f.row(Component.translatable("skill_atlas.ui.field.requirement"), req);
        hint(f, Component.translatable("skill_atlas.ui.editor.hidden_hint"), 0xFF5A6478);

        // prerequisites: graph-filtered picker, per-row level and line flag
        heading(f, Section.PREREQUISITES, "skill_atlas.ui.editor.section.prerequisites");
        if (working.prerequisites.isEmpty())
            f.full(new Label(Component.translatable("skill_atlas.ui.editor.no_prerequisites"), 0xFF8A93A8), 12);
        // The loop walks a snapshot, and each row's callbacks change the live Prerequisite objects
        // in working's list in place.
        for (Prerequisite pre : new ArrayList<>(working.prerequisites)) {
            SkillNode target = d.nodes.get(pre.node);
            // A prerequisite level may be from 0 to one below the target's maxLevel, so a target
            // with maxLevel 5 accepts 0 to 4; a missing target allows up to 99.
            int max = target == null ? 99 : target.maxLevel() - 1;
            TextInput level = text(String.valueOf(pre.level), 3, Section.PREREQUISITES, v -> {
                Integer parsed = parseInt(v, 0, max);
                if (parsed != null) pre.level = parsed;
            }).filter(v -> v.matches("[0-9]*"));
            level.valid = v -> parseInt(v, 0, max) != null;
            level.tip(Component.translatable("skill_atlas.ui.field.prerequisite_level.desc", max));
            Checkbox line = new Checkbox(Component.translatable("skill_atlas.ui.field.line"),
                    pre.line, v -> {
                pre.line = v;
                touch(Section.PREREQUISITES);
            });
            line.tip(Component.translatable("skill_atlas.ui.field.line.desc"));
            Button rm = Button.icon(Sprites.TRASH,
                    Component.translatable("skill_atlas.ui.remove"), () -> {
                // The prerequisite is removed by object identity, and the rebuild drops its row.
                working.prerequisites.remove(pre);
                touch(Section.PREREQUISITES);
                rebuild();
            });
            f.cells(null, new float[]{4.4f, 1.8f, 1.2f, 2.7f, 1.0f},
                    nodeChip(pre.node), new Label(Component.translatable("skill_atlas.ui.field.prerequisite_level"), 0xFF8A93A8),
                    level, line, rm);
        }
        Button addPre = new Button(Component.translatable("skill_atlas.ui.editor.add_prerequisite"), () ->
                stack.push(PickerDialog.nodes(this::canPrerequisite, chosen -> {
                    working.prerequisites.add(new Prerequisite(chosen, true));
                    touch(Section.PREREQUISITES);
                    rebuild();
                })));
        addPre.icon = Sprites.PLUS;
        // Adding is disabled once the list reaches SkillNode.MAX_PREREQUISITES.
        addPre.enabled = working.prerequisites.size() < SkillNode.MAX_PREREQUISITES;
        f.full(addPre, 16);

        // levels: folded one-liner summary each, full editing in a submodal
        heading(f, Section.LEVELS, "skill_atlas.ui.editor.section.levels");
        for (int i = 0; i < working.levels.size(); i++) {
            SkillLevel lv = working.levels.get(i);
            // A per-iteration copy of i, so each row's lambdas keep their own index.
            int index = i;
            Component levelTitle = Component.translatable("skill_atlas.ui.editor.level_title", Names.node(working), i + 1);
            // The summary key depends on whether the definition says this level uses experience.
            boolean experience = ClientAtlas.definition.usesExperience(working, lv);
            Button open = new Button(Component.translatable(experience ? "skill_atlas.ui.editor.level_summary_experience"
                            : "skill_atlas.ui.editor.level_summary",
                    i + 1, lv.cost, lv.rewards.size(), lv.items.size()),
                    () -> stack.push(new LevelDialog(levelTitle, lv, ClientAtlas.definition.poolOf(working), edited -> {
                        // LevelDialog returns the edited level, which replaces the entry at this
                        // row's index.
                        working.levels.set(index, edited);
                        touch(Section.LEVELS);
                        rebuild();
                    })));
            open.tip(() -> {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable("skill_atlas.ui.editor.level", index + 1)
                        .withStyle(s -> s.withColor(0xECC873)));
                for (Reward r : lv.rewards) lines.add(Component.literal(" - ").append(Names.reward(r, true)));
                for (ItemCost c : lv.items)
                    lines.add(Component.literal(" - ").append(Names.item(c)).append(" x" + c.count));
                lines.add(Component.translatable("skill_atlas.ui.editor.level_open")
                        .withStyle(s -> s.withColor(0x8A93A8)));
                return lines;
            });
            Button up = Button.icon(Sprites.UP, Component.translatable("skill_atlas.ui.menu.move_up"), () -> {
                // Remove, then insert one slot earlier: with [A, B, C] and index 2 the list
                // becomes [A, C, B]; up is disabled on the first row, so index - 1 is never
                // negative.
                working.levels.add(index - 1, working.levels.remove(index));
                touch(Section.LEVELS);
                rebuild();
            });
            up.enabled = i > 0;
            Button dup = Button.icon(Sprites.COPY,
                    Component.translatable("skill_atlas.ui.editor.duplicate_level"), () -> {
                // The copy is inserted just after the original; dup is disabled once the list
                // reaches SkillNode.MAX_LEVELS.
                working.levels.add(index + 1, lv.copy());
                touch(Section.LEVELS);
                rebuild();
            });
            dup.enabled = working.levels.size() < SkillNode.MAX_LEVELS;
            Button del = Button.icon(Sprites.TRASH, Component.translatable("skill_atlas.ui.editor.remove_level"), () -> {
                working.levels.remove(index);
                touch(Section.LEVELS);
                rebuild();
            });
            // Delete stays disabled while only one level is left, which keeps the list non-empty
            // for addLevel, since addLevel copies the last entry.
            del.enabled = working.levels.size() > 1;
            f.cells(null, new float[]{9, 1, 1, 1}, open, up, dup, del);
        }
        Button addLevel = new Button(Component.translatable("skill_atlas.ui.editor.add_level"), () -> {
            // A new level starts as a copy of the current last level.
            working.levels.add(working.levels.get(working.levels.size() - 1).copy());
            touch(Section.LEVELS);
            rebuild();
        });
        addLevel.icon = Sprites.PLUS;
        addLevel.enabled = working.levels.size() < SkillNode.MAX_LEVELS;
        f.full(addLevel, 16);

        f.finish();

        Button cancel = new Button(Component.translatable("skill_atlas.ui.cancel"), this::close);
        save = new Button(Component.translatable("skill_atlas.ui.save"), this::save).style(Button.Style.PRIMARY);
        // Save stays disabled if a rebuild happens while a request is still pending.
        save.enabled = !saving;
        footer(cancel, save);
    }

    /**
     * Rejects the node itself, any batch target, existing prerequisites, and any candidate for
     * which dependsOn reports a dependency on an edited node.
     */
    private boolean canPrerequisite(SkillNode c) {
        if (c.id.equals(working.id) || ids.contains(c.id) || working.prerequisite(c.id) != null) return false;
        AtlasDefinition d = ClientAtlas.definition;
        // A new node has no ids yet, so the dependency check uses working.id.
        if (kind == Kind.CREATE) return !d.dependsOn(c.id, working.id);
        for (String id : ids) if (d.dependsOn(c.id, id)) return false;
        return true;
    }

    /**
     * Copies only the applied sections from the template into c; the icon, prerequisites and
     * levels are taken through copy() instead of sharing the template's objects.
     */
    private void applyTo(SkillNode c) {
        if (applied.contains(Section.NAME)) {
            c.name = working.name;
            c.aliases = working.aliases;
        }
        if (applied.contains(Section.CATEGORY)) c.category = working.category;
        if (applied.contains(Section.ICON)) c.icon = working.icon.copy();
        if (applied.contains(Section.SHAPE)) {
            c.shape = working.shape;
            c.size = working.size;
        }
        if (applied.contains(Section.TOOLTIP)) c.tooltip = working.tooltip;
        if (applied.contains(Section.FLAGS)) {
            c.hidden = working.hidden;
            c.requireAll = working.requireAll;
        }
        // every target takes a copy of the template's prerequisites, minus any pointing at itself
        if (applied.contains(Section.PREREQUISITES)) {
            // With template prerequisites [a, b], target a ends up with only [b].
            c.prerequisites.clear();
            for (Prerequisite p : working.prerequisites)
                if (!p.node.equals(c.id)) c.prerequisites.add(p.copy());
        }
        if (applied.contains(Section.LEVELS)) {
            c.levels.clear();
            for (SkillLevel l : working.levels) c.levels.add(l.copy());
        }
    }

    private void save() {
        // Blocks a second submit while a request is in flight.
        if (saving) return;
        for (TextInput t : inputs) {
            // Disabled inputs and inputs with no validator are skipped, and the first failing
            // field stops the save before any op is built.
            if (t.enabled && t.valid != null && !t.valid.test(t.text())) {
                setStatus(Component.translatable("skill_atlas.ui.invalid_fields"), 0xFFE0685A);
                Sounds.error();
                return;
            }
        }
        JsonArray ops = new JsonArray();
        try {
            if (kind == Kind.BATCH) {
                // A batch with no sections ticked has nothing to send, so it reports an error and
                // the dialog stays open.
                if (applied.isEmpty()) {
                    setStatus(Component.translatable("skill_atlas.ui.editor.nothing_applied"), 0xFFE0685A);
                    Sounds.error();
                    return;
                }
                for (String id : ids) {
                    SkillNode cur = ClientAtlas.definition.nodes.get(id);
                    // Targets that are no longer in the definition are skipped.
                    if (cur == null) continue;
                    // Each target starts from its current stored state, so sections that were not
                    // applied keep that node's own values, not the template's.
                    SkillNode c = cur.copy();
                    applyTo(c);
                    // Any AtlasException from this round trip aborts the whole batch before
                    // anything is sent.
                    SkillNode.fromJson(c.toJson()); // validate before sending
                    ops.add(EditOps.nodeOp(c, false));
                }
            } else {
                SkillNode cur = ClientAtlas.definition.nodes.get(working.id);
                if (kind == Kind.EDIT && cur != null) {
                    // Position comes from the live definition, not from the copy taken when the
                    // dialog opened.
                    working.x = cur.x; // keep the node's current position
                    working.y = cur.y;
                }
                SkillNode.fromJson(working.toJson());
                // The flag passed to nodeOp is true only when creating.
                ops.add(EditOps.nodeOp(working, kind == Kind.CREATE));
            }
        } catch (AtlasException e) {
            setStatus(Names.error(e.key(), e.args()), 0xFFE0685A);
            Sounds.error();
            return;
        }
        // ops can be empty only when every batch target has vanished; the dialog then closes
        // without sending.
        if (ops.isEmpty()) {
            close();
            return;
        }
        saving = true;
        save.enabled = false;
        setStatus(Component.translatable("skill_atlas.ui.saving"), 0xFF8A93A8);
        // The id is read now for use in the asynchronous callback.
        String id = working.id;
        ClientAtlas.edit(ops, r -> {
            // Both results re-enable saving; a failure keeps the dialog open with the error so the
            // user can retry.
            saving = false;
            save.enabled = true;
            if (r.ok()) {
                close();
                if (kind == Kind.CREATE) {
                    // After a create, the selection becomes just the new node.
                    ClientAtlas.SELECTION.clear();
                    ClientAtlas.SELECTION.add(id);
                }
                main.status(Component.translatable("skill_atlas.ui.saved"), 0xFF5FD6C8);
            } else {
                setStatus(Names.error(r.key(), r.args()), 0xFFE0685A);
                Sounds.error();
            }
        });
    }
}
