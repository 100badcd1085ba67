/*
 * Edits a working copy of one canvas image through text inputs, then submits the owning category,
 * with that image added or replaced, as a single category edit operation. The static create entry
 * checks that a category is selected and below its image limit, picks an id not yet used by that
 * category's images, and pushes the dialog. Each input writes straight into the working image when
 * its text parses. Save rechecks the inputs, the texture and the category before sending, and
 * keeps the save button disabled until the edit callback runs.
 */
package com.hp.skillatlas.client.screen;

import com.google.gson.JsonArray;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Form;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.CanvasImage;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.Json;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Dialog for adding or editing an image placed on a category canvas. */
public final class CanvasImageDialog extends Dialog {
    private final MainLayer main;
    private final String category;
    private final CanvasImage image;
    /**
     * True when adding a new image; it picks the title, the add-or-replace branch in save, and
     * whether picking a texture resizes the image.
     */
    private final boolean create;
    /**
     * Inputs whose valid predicate save checks; cleared on each build so a rebuilt form does not
     * keep old widgets.
     */
    private final List<TextInput> inputs = new ArrayList<>();
    /**
     * Set while an edit request is pending, so a rebuild of the form keeps the save button
     * disabled.
     */
    private boolean saving;
    private Button save;

    public static void create(MainLayer main, int x, int y) {
        Category c = ClientAtlas.definition.categories.get(ClientAtlas.category);
        if (c == null) { main.error(Component.translatable("skill_atlas.ui.need_category")); return; }
        if (c.images.size() >= Category.MAX_IMAGES) {
            main.error(Component.translatable("skill_atlas.ui.image.limit", Category.MAX_IMAGES));
            return;
        }
        // Ids already used in this category only, so freshId picks one that does not clash within
        // it.
        Set<String> ids = new HashSet<>();
        c.images.forEach(picture -> ids.add(picture.id));
        CanvasImage image = new CanvasImage();
        image.id = EditActions.freshId("image", ids);
        image.x = x;
        image.y = y;
        main.stack.push(new CanvasImageDialog(main, c.id, image, true));
    }

    public CanvasImageDialog(MainLayer main, String category, CanvasImage image, boolean create) {
        super(Component.translatable(create ? "skill_atlas.ui.image.add" : "skill_atlas.ui.image.edit"), 340, 300);
        this.main = main;
        this.category = category;
        this.image = image.copy();
        this.create = create;
    }

    @Override protected void build() {
        inputs.clear();
        ScrollGroup scroll = add(new ScrollGroup());
        scroll.bounds(contentX(), contentY(), contentW(), contentH());
        Form f = new Form(scroll, 64);
        TextInput texture = new TextInput(image.texture).max(256);
        // A texture is valid only when it is non-blank and its normalized form is a valid
        // resource; onChange stores the trimmed text, and normalization is applied at save.
        texture.valid = value -> !value.isBlank() && Json.validResource(Json.normalizeResource(value));
        texture.onChange = value -> image.texture = value.trim();
        inputs.add(texture);
        Button pick = new Button(Component.translatable("skill_atlas.ui.pick"), () -> stack.push(PickerDialog.textures(path -> {
            image.texture = path;
            texture.setText(path);
            // Only new images take their size from the picked texture; editing keeps the existing
            // width and height.
            if (create) {
                int[] size = main.canvas.textureSize(Identifier.tryParse(path));
                if (size[0] > 0 && size[1] > 0) {
                    // Fits the longer side to at most 256 while keeping the aspect ratio and never
                    // enlarging: a 512x128 texture gives scale 0.5 and size 256x64, while a 64x32
                    // one stays 64x32.
                    double scale = Math.min(1, 256.0 / Math.max(size[0], size[1]));
                    image.width = Math.max(1, (int) Math.round(size[0] * scale));
                    image.height = Math.max(1, (int) Math.round(size[1] * scale));
                    // Focus is cleared and layout is rerun after the size changes, so the form can
                    // reflect the new width and height.
                    Ui.focus(null);
                    layout(stack.width, stack.height);
                }
            }
        })));
        f.cells(Component.translatable("skill_atlas.ui.image.texture"), new float[]{7, 2.4f}, texture, pick);
        number(f, "skill_atlas.ui.image.x", image.x, -1_000_000, 1_000_000, value -> image.x = value);
        number(f, "skill_atlas.ui.image.y", image.y, -1_000_000, 1_000_000, value -> image.y = value);
        number(f, "skill_atlas.ui.image.width", image.width, 1, CanvasImage.MAX_SIZE, value -> image.width = value);
        number(f, "skill_atlas.ui.image.height", image.height, 1, CanvasImage.MAX_SIZE, value -> image.height = value);
        Widget preview = new Widget() { @Override public void render(float pt) {
            Identifier path = Identifier.tryParse(image.texture);
            int[] size = path == null ? new int[]{0, 0} : main.canvas.textureSize(path);
            // Nothing is drawn while the texture id does not parse or resolves to no size.
            if (size[0] <= 0) return;
            // Fits the image's configured size, not the texture's own, into the widget less 4
            // units per side: with w 300, h 80 and a 256x64 image, scale is min(292/256, 72/64) =
            // 1.125, drawn centred at 288x72.
            float scale = Math.min((w - 8) / image.width, (h - 8) / image.height);
            float pw = image.width * scale, ph = image.height * scale;
            Gfx.texture(path, x + (w - pw) / 2, y + (h - ph) / 2, pw, ph, -1);
        }};
        f.full(preview, 80);
        NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.image.hint"), 0xFF5A6478);
        f.finish();
        save = new Button(Component.translatable("skill_atlas.ui.save"), this::save).style(Button.Style.PRIMARY);
        save.enabled = !saving;
        footer(new Button(Component.translatable("skill_atlas.ui.cancel"), this::close), save);
    }

    /**
     * Only digits with an optional leading minus can be typed; text outside [min, max] or
     * unparsable is marked invalid and leaves the image value unchanged, so the last good value is
     * kept.
     */
    private void number(Form f, String key, int value, int min, int max, IntConsumer apply) {
        TextInput input = new TextInput(String.valueOf(value)).max(10)
                .filter(s -> s.matches("-?\\d*"));
        input.valid = s -> NodeEditorDialog.parseInt(s, min, max) != null;
        input.onChange = s -> {
            Integer parsed = NodeEditorDialog.parseInt(s, min, max);
            if (parsed != null) apply.accept(parsed);
        };
        inputs.add(f.row(Component.translatable(key), input));
    }

    private void save() {
        // Blocks the save if any input that has a predicate fails on its current text; inputs
        // without one are skipped.
        if (inputs.stream().anyMatch(input -> input.valid != null && !input.valid.test(input.text()))) {
            setStatus(Component.translatable("skill_atlas.ui.invalid_fields"), 0xFFE0685A);
            Sounds.error();
            return;
        }
        // A texture that resolves to zero width blocks saving even if its name is well formed.
        if (main.canvas.textureSize(Identifier.tryParse(image.texture))[0] <= 0) {
            setStatus(Component.translatable("skill_atlas.ui.image.missing_texture"), 0xFFE0685A);
            return;
        }
        // The category is looked up again by id because the definition may have changed since the
        // dialog opened; the change is made on a copy, not on the live definition.
        Category current = ClientAtlas.definition.categories.get(category);
        if (current == null) { setStatus(Component.translatable("skill_atlas.ui.need_category"), 0xFFE0685A); return; }
        Category next = current.copy();
        image.texture = Json.normalizeResource(image.texture);
        if (!create) {
            int index = -1;
            // Editing finds the image by id; if it is no longer in the category, saving stops
            // instead of adding it back.
            for (int i = 0; i < next.images.size(); i++) if (next.images.get(i).id.equals(image.id)) { index = i; break; }
            if (index < 0) { setStatus(Component.translatable("skill_atlas.ui.image.missing"), 0xFFE0685A); return; }
            next.images.set(index, image.copy());
        } else {
            // The limit is checked again because images may have been added after create ran.
            if (next.images.size() >= Category.MAX_IMAGES) {
                setStatus(Component.translatable("skill_atlas.ui.image.limit", Category.MAX_IMAGES), 0xFFE0685A);
                return;
            }
            next.images.add(image.copy());
        }
        JsonArray ops = new JsonArray();
        ops.add(EditOps.categoryOp(next, false));
        saving = true;
        save.enabled = false;
        // The callback re-enables save; on success the saved image is selected on the canvas and
        // the dialog closes, otherwise the returned error key is shown as status.
        ClientAtlas.edit(ops, result -> {
            saving = false;
            save.enabled = true;
            if (result.ok()) {
                main.canvas.selectImage(category, image.id);
                close();
            }
            else setStatus(
                Names.error(result.key(), result.args()), 0xFFE0685A
            );
        });
    }
}
