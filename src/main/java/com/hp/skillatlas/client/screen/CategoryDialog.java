/*
 * Edits a working Category in a form dialog and submits it as one category edit op. The
 * constructor picks that working copy: for a new category, a fresh "category_<n>" id, a book icon
 * and the first pool when any exist; otherwise a copy of the existing one. build() wires each
 * widget's change callback onto that copy. save() checks the collected text validators,
 * round-trips the copy through the JSON parser, then sends the op and closes only when the reply
 * is ok.
 */
package com.hp.skillatlas.client.screen;

import com.google.gson.JsonArray;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Checkbox;
import com.hp.skillatlas.client.ui.CycleButton;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Form;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.data.AtlasException;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.Icon;
import com.hp.skillatlas.data.Json;
import com.hp.skillatlas.data.Texts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Create or edit a category: id, name, icon, pool, background texture.
 */
public final class CategoryDialog extends Dialog {

    private final MainLayer main;
    /**
     * True when no existing category was given; it enables the id field, adds the uniqueness
     * check, marks the op as a create and makes the main layer select the new id after saving.
     */
    private final boolean create;
    private final Category c;
    /**
     * Only the text fields whose validators save() must check; build() clears it first so a
     * rebuild does not list fields twice.
     */
    private final List<TextInput> inputs = new ArrayList<>();
    /**
     * Outlives rebuilds so build() keeps Save disabled while a request is still pending.
     */
    private boolean saving;
    private Button save;

    public CategoryDialog(MainLayer main, Category existing) {
        super(title(existing), 340, 260);
        this.main = main;
        this.create = existing == null;
        if (existing == null) {
            Category n = new Category();
            n.id = EditActions.freshId("category", ClientAtlas.definition.categories.keySet());
            n.icon = Icon.item("minecraft:book");
            if (!ClientAtlas.definition.pools.isEmpty()) {
                // Takes the first key in the pools map's iteration order.
                n.pool = ClientAtlas.definition.pools.keySet().iterator().next();
            }
            this.c = n;
        } else {
            this.c = existing.copy();
        }
    }

    private static Component title(Category c) {
        if (c == null) {
            return Component.translatable("skill_atlas.ui.category.create");
        }
        return Component.translatable("skill_atlas.ui.category.edit", Names.category(c));
    }

    @Override
    protected void build() {
        inputs.clear();
        ScrollGroup scroll = add(new ScrollGroup());
        scroll.bounds(contentX(), contentY(), contentW(), contentH());
        Form f = new Form(scroll, 64);

        TextInput id = new TextInput(c.id).max(64).filter(s -> s.matches("[a-z0-9_.\\-]*"));
        id.enabled = create;
        // Ids must pass Json.validId; the collision check applies only when creating, since an
        // edited category keeps its own id and the field is disabled.
        id.valid = s -> Json.validId(s) && (!create || !ClientAtlas.definition.categories.containsKey(s));
        id.onChange = s -> c.id = s;
        inputs.add(f.row(Component.translatable("skill_atlas.ui.field.id"), id));

        TextInput name = new TextInput(Texts.display(c.name)).max(128)
                .placeholder(Component.translatable("skill_atlas.ui.field.name.placeholder"));
        name.onChange = s -> c.name = s;
        inputs.add(f.row(Component.translatable("skill_atlas.ui.field.name"), name));

        ItemSlot icon = new ItemSlot(() -> c.icon, () -> stack.push(PickerDialog.itemStacks(p ->
                c.icon = new Icon("item", p.id, p.nbt))));
        f.row(Component.translatable("skill_atlas.ui.field.icon"), icon);

        List<String> pools = new ArrayList<>(ClientAtlas.definition.pools.keySet());
        pools.add(0, ""); // empty entry: no pool
        // A pool missing from the list, including null, falls back to "" so the CycleButton starts
        // on a listed value; e.g. a removed pool "mana" becomes "".
        if (!pools.contains(c.pool)) {
            c.pool = pools.get(0);
        }
        CycleButton<String> pool = new CycleButton<>(pools, c.pool, Names::pool, v -> c.pool = v);
        f.row(Component.translatable("skill_atlas.ui.field.pool"), pool);
        NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.category.hint"), 0xFF5A6478);

        TextInput bg = new TextInput(c.background).max(256)
                .placeholder(Component.translatable("skill_atlas.ui.category.background.placeholder"));
        // Blank means no background; other text must be a valid resource once normalized, though
        // onChange stores only the trimmed text.
        bg.valid = s -> s.isBlank() || Json.validResource(Json.normalizeResource(s));
        bg.onChange = s -> c.background = s.trim();
        // Added by hand because it is placed through f.cells, which, unlike f.row, is not
        // collected here.
        inputs.add(bg);

        Button pick = new Button(Component.translatable("skill_atlas.ui.pick"),
                () -> stack.push(PickerDialog.textures(p -> {
                    c.background = p;
                    bg.setText(p);
                })));
        f.cells(Component.translatable("skill_atlas.ui.field.background"), new float[]{7, 2.4f}, bg, pick);

        Checkbox tile = new Checkbox(Component.translatable("skill_atlas.ui.field.tile"), c.tile, v -> c.tile = v);
        f.row(Component.empty(), tile);

        NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.category.background.hint"), 0xFF5A6478);

        f.finish();

        Button cancel = new Button(Component.translatable("skill_atlas.ui.cancel"), this::close);
        save = new Button(Component.translatable("skill_atlas.ui.save"), this::save).style(Button.Style.PRIMARY);
        save.enabled = !saving;
        footer(cancel, save);
    }

    private void save() {
        for (TextInput t : inputs) {
            if (t.valid != null && !t.valid.test(t.text())) {
                setStatus(Component.translatable("skill_atlas.ui.invalid_fields"), 0xFFE0685A);
                Sounds.error();
                return;
            }
        }
        try {
            // Any AtlasException from the parser is shown as a status and stops the save before
            // anything is sent.
            Category.fromJson(c.toJson()); // round-trip through the parser to validate
        } catch (AtlasException e) {
            setStatus(Names.error(e.key(), e.args()), 0xFFE0685A);
            Sounds.error();
            return;
        }

        JsonArray ops = new JsonArray();
        ops.add(EditOps.categoryOp(c, create));
        // Blocks a second submit until the reply arrives; the callback re-enables Save on success
        // and on failure alike.
        saving = true;
        save.enabled = false;
        setStatus(Component.translatable("skill_atlas.ui.saving"), 0xFF8A93A8);

        // Snapshot of the id that was sent, so the newly created category is the one selected
        // after the reply.
        final String id = c.id;
        ClientAtlas.edit(ops, r -> {
            saving = false;
            save.enabled = true;
            if (r.ok()) {
                close();
                if (create) {
                    main.selectCategory(id);
                }
                main.status(Component.translatable("skill_atlas.ui.saved"), 0xFF5FD6C8);
            } else {
                setStatus(Names.error(r.key(), r.args()), 0xFFE0685A);
                Sounds.error();
            }
        });
    }
}
