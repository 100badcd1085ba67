/*
 * Edits p, which is either existing.copy() or a new pool with a fresh id based on "points" and a
 * default colour. The form's onChange handlers write directly into p, so the definition is not
 * touched until save. Changing the rule type and adding or removing a target call rebuild, which
 * clears focus and keeps the scroll offset. save checks each registered input's validity and then
 * round-trips p through toJson and fromJson to catch rule errors. Only after both pass does it
 * send a single pool op, keeping the save button disabled until the reply. On success the dialog
 * closes and runs onSaved, if one was given.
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
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Label;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.AtlasException;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.Json;
import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.RuleType;
import com.hp.skillatlas.data.Texts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;

/** Creating or editing a points pool (`PointPool`): the identity, the earn rule and the resulting preview. */
public final class PoolDialog extends Dialog {
	/**
	 * True when no pool was passed in. It makes the id field editable, adds the duplicate-id check
	 * and is handed to EditOps.poolOp.
	 */
	private final boolean create;
	private final PointPool p;
	private final Runnable onSaved;
	/**
	 * These are the fields save checks, refilled on each build. The description field is not
	 * registered here.
	 */
	private final List<TextInput> inputs = new ArrayList<>();
	private ScrollGroup scroll;
	/**
	 * The target text lives in a field rather than the widget, so it survives rebuilds, which
	 * recreate the input from it.
	 */
	private String manual = "";
	/**
	 * While a save is in flight, a rebuild recreates the save button disabled.
	 */
	private boolean saving;
	private Button save;

	public PoolDialog(PointPool existing, Runnable onSaved) {
		super(title(existing), 360, 320);
		this.create = existing == null;
		this.onSaved = onSaved;
		if (existing == null) {
			p = new PointPool(EditActions.freshId("points", ClientAtlas.definition.pools.keySet()), "",
					0xECC873, 0);
		} else {
			p = existing.copy();
		}
	}

	private static Component title(PointPool existing) {
		return existing == null
				? Component.translatable("skill_atlas.ui.pool.create")
				: Component.translatable("skill_atlas.ui.pool.edit", Names.pool(existing));
	}

	/**
	 * Accepts exactly what PointPool.parseColor accepts, so the field's validity mark and the
	 * colour onChange agree.
	 */
	private static boolean validColor(String s) {
		try {
			PointPool.parseColor(s);
			return true;
		} catch (AtlasException e) {
			return false;
		}
	}

	private void rebuild() {
		// Clears focus before the widgets are replaced, so input is not left on a widget from the
		// previous layout.
		Ui.focus(null);
		float s = scroll != null ? scroll.scrollOffset() : 0;
		layout(stack.width, stack.height);
		scroll.scrollTo(s);
	}

	private void addTarget(String raw) {
		String t;
		try {
			// The raw text is normalized for the current rule type before the duplicate check, so
			// two spellings of one target count as the same.
			t = PointPool.normalizeTarget(p.method, raw);
		} catch (AtlasException e) {
			setStatus(Names.error(e.key(), e.args()), 0xFFE0685A);
			Sounds.error();
			return;
		}
		if (p.targets.contains(t)) {
			return;
		}
		// The limit is checked only for new entries, so a duplicate returns quietly even at
		// MAX_TARGETS.
		if (p.targets.size() >= PointPool.MAX_TARGETS) {
			setStatus(Names.error("skill_atlas.error.too_many",
					List.of("targets", String.valueOf(PointPool.MAX_TARGETS))), 0xFFE0685A);
			return;
		}
		p.targets.add(t);
		// Clears any earlier error once a target is accepted.
		setStatus(null, 0xFF8A93A8);
		rebuild();
	}

	private PickerDialog picker(Consumer<String> pick) {
		return switch (p.method.targets) {
			case ENTITY -> PickerDialog.entities(pick);
			case BLOCK -> PickerDialog.blocks(pick);
			case ITEM -> PickerDialog.items(pick);
			case ADVANCEMENT -> PickerDialog.advancements(pick);
			// The pick button only exists when the target kind is not NONE, so this branch is not
			// reached from the form.
			case NONE -> null;
		};
	}

	private PickerDialog tagPicker(Consumer<String> pick) {
		return switch (p.method.targets) {
			case ENTITY -> PickerDialog.tags(Registries.ENTITY_TYPE, pick);
			case BLOCK -> PickerDialog.tags(Registries.BLOCK, pick);
			case ITEM -> PickerDialog.tags(Registries.ITEM, pick);
			// Only reached when the rule accepts tags. The default covers the kinds without a tag
			// registry here.
			default -> null;
		};
	}

	@Override
	protected void build() {
		// build runs again on every rebuild, so the list is reset before the new widgets are
		// registered.
		inputs.clear();
		scroll = add(new ScrollGroup());
		scroll.bounds(contentX(), contentY(), contentW(), contentH());
		var f = new Form(scroll, 70);
		// The filter limits what can be typed. valid also requires Json.validId and, when
		// creating, an id not already used by a pool.
		TextInput id = new TextInput(p.id).max(64).filter(s -> s.matches("[a-z0-9_.\\-]*"));
		// An existing pool's id stays fixed, since only a new pool can set it.
		id.enabled = create;
		id.valid = s -> Json.validId(s)
				&& (!create || !ClientAtlas.definition.pools.containsKey(s));
		id.onChange = s -> p.id = s;
		inputs.add(f.row(Component.translatable("skill_atlas.ui.field.id"), id));
		TextInput name = new TextInput(Texts.display(p.name)).max(128)
				.placeholder(Component.translatable("skill_atlas.ui.field.name.placeholder"));
		name.onChange = s -> p.name = s;
		inputs.add(f.row(Component.translatable("skill_atlas.ui.field.name"), name));
		TextInput color = new TextInput(PointPool.hex(p.color)).max(7)
				.filter(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
		color.valid = PoolDialog::validColor;
		// Text that parseColor rejects leaves p.color at its last valid value, which the swatch
		// keeps showing.
		color.onChange = s -> {
			if (validColor(s)) {
				p.color = PointPool.parseColor(s);
			}
		};
		inputs.add(color);
		Widget swatch = new Widget() {
			@Override
			public void render(float pt) {
				Gfx.sprite(Sprites.INSET, x, y, w, h);
				// Colours are kept without alpha, so the OR makes the tint opaque; for example
				// 0xECC873 becomes 0xFFECC873.
				Gfx.sprite(Sprites.GEM, x + (w - 9) / 2, y + (h - 9) / 2, 9, 9, 0xFF000000 | PoolDialog.this.p.color);
			}
		};
		f.cells(Component.translatable("skill_atlas.ui.field.color"), new float[]{6, 1}, color, swatch);
		// Ten characters are enough for the upper bound 1000000000. Initial and limit allow 0,
		// while count and points require at least 1.
		TextInput initial = new TextInput(String.valueOf(p.initial)).max(10).filter(s -> s.matches("\\d*"));
		initial.valid = s -> NodeEditorDialog.parseInt(s, 0, 1000000000) != null;
		initial.onChange = s -> {
			Integer v = NodeEditorDialog.parseInt(s, 0, 1000000000);
			if (v != null) {
				p.initial = v;
			}
		};
		inputs.add(f.row(Component.translatable("skill_atlas.ui.field.initial"), initial));
		NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.pool.hint"), 0xFF5A6478);

		f.heading(Component.translatable("skill_atlas.ui.pool.earn"));
		// A rule with a different target kind clears every target. A rule with the same kind that
		// rejects tags drops only the entries starting with "#". Both then rebuild, because the
		// visible fields depend on p.method.
		var type = new CycleButton<>(List.of(RuleType.values()), p.method, Names::ruleType, v -> {
			if (v.targets != p.method.targets) {
				p.targets.clear();
			} else if (!v.acceptsTags()) {
				p.targets.removeIf(existing -> existing.startsWith("#"));
			}
			p.method = v;
			rebuild();
		});
		f.row(Component.translatable("skill_atlas.ui.field.rule_type"), type);
		// The hostile option is offered only for KILL rules.
		if (p.method == RuleType.KILL) {
			Checkbox hostile = new Checkbox(Component.translatable("skill_atlas.ui.field.hostile"),
					p.hostile, v -> p.hostile = v);
			f.row(Component.empty(), hostile);
			NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.pool.hostile.hint"), 0xFF5A6478);
		}
		if (p.method.targets != RuleType.Targets.NONE) {
			TextInput in = new TextInput(manual).max(256)
					.placeholder(Component.translatable("skill_atlas.ui.rule.targets.manual"));
			in.onChange = s -> manual = s;
			in.onEnter = () -> {
				if (!manual.isBlank()) {
					String v = manual;
					// manual is cleared before addTarget, even if the target is then rejected, so
					// the rebuilt input starts empty.
					manual = "";
					addTarget(v);
				}
			};
			// Clicking Add runs the same action as pressing Enter in the text field.
			Button addButton = new Button(Component.translatable("skill_atlas.ui.add"), in.onEnter);
			Button pick = new Button(Component.translatable("skill_atlas.ui.pick"),
					() -> stack.push(picker(this::addTarget)));
			if (p.method.acceptsTags()) {
				Button tag = new Button(Component.translatable("skill_atlas.ui.pick_tag"),
						() -> stack.push(tagPicker(this::addTarget)));
				f.cells(Component.translatable("skill_atlas.ui.rule.targets"),
						new float[]{5, 1.6f, 1.6f, 1.6f}, in, addButton, pick, tag);
			} else {
				f.cells(Component.translatable("skill_atlas.ui.rule.targets"),
						new float[]{5, 1.6f, 1.6f}, in, addButton, pick);
			}
			// An empty list is shown with a hint rather than as nothing.
			if (p.targets.isEmpty()) {
				NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.rule.targets.any"), 0xFF5A6478);
			}
			for (String t : new ArrayList<>(p.targets)) {
				var l = new Label(Names.target(p.method, t), 0xFFE8E2D0);
				// Removing a target relayouts so its row disappears.
				Button rm = Button.icon(Sprites.TRASH, Component.translatable("skill_atlas.ui.remove"), () -> {
					p.targets.remove(t);
					rebuild();
				});
				f.cells(null, new float[]{8, 1}, l, rm);
			}
		}
		TextInput count = new TextInput(String.valueOf(p.count)).max(10).filter(s -> s.matches("\\d*"));
		count.valid = s -> NodeEditorDialog.parseInt(s, 1, 1000000000) != null;
		count.onChange = s -> {
			Integer v = NodeEditorDialog.parseInt(s, 1, 1000000000);
			if (v != null) {
				p.count = v;
			}
		};
		// The count label key is built from p.method.key, so its wording follows the rule type.
		inputs.add(f.row(Component.translatable("skill_atlas.ui.rule.count." + p.method.key), count));
		// Seven characters match the upper bound of 1000000 points.
		TextInput points = new TextInput(String.valueOf(p.points)).max(7).filter(s -> s.matches("\\d*"));
		points.valid = s -> NodeEditorDialog.parseInt(s, 1, 1000000) != null;
		points.onChange = s -> {
			Integer v = NodeEditorDialog.parseInt(s, 1, 1000000);
			if (v != null) {
				p.points = v;
			}
		};
		inputs.add(f.row(Component.translatable("skill_atlas.ui.field.points"), points));
		TextInput limit = new TextInput(String.valueOf(p.limit)).max(10).filter(s -> s.matches("\\d*"));
		limit.valid = s -> NodeEditorDialog.parseInt(s, 0, 1000000000) != null;
		limit.onChange = s -> {
			Integer v = NodeEditorDialog.parseInt(s, 0, 1000000000);
			if (v != null) {
				p.limit = v;
			}
		};
		inputs.add(f.row(Component.translatable("skill_atlas.ui.field.limit"), limit));
		NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.rule.limit.hint"), 0xFF5A6478);
		TextInput description = new TextInput(Texts.display(p.description)).max(PointPool.MAX_DESCRIPTION)
				.multiline().placeholder(Component.translatable("skill_atlas.ui.rule.description.placeholder"));
		description.h = 40;
		description.onChange = s -> p.description = s;
		f.row(Component.translatable("skill_atlas.ui.field.earn_tooltip"), description);
		NodeEditorDialog.hint(f, Component.translatable("skill_atlas.ui.editor.text_hint"), 0xFF5A6478);

		f.gap(4);
		// The preview is a supplier, so it follows edits to p without a rebuild.
		f.full(new Label(() -> Component.translatable(
				"skill_atlas.ui.rule.preview", Names.earn(p), p.points, Names.pool(p)), 0xFF5FD6C8)
				.wrapped(f.width()), 30);
		f.finish();

		Button cancel = new Button(Component.translatable("skill_atlas.ui.cancel"), this::close);
		save = new Button(Component.translatable("skill_atlas.ui.save"), this::save)
				.style(Button.Style.PRIMARY);
		save.enabled = !saving;
		footer(cancel, save);
	}

	private void save() {
		for (TextInput t : inputs) {
			// Inputs with no validity check are skipped. The first failing field stops the save
			// before anything is sent.
			if (t.valid != null && !t.valid.test(t.text())) {
				setStatus(Component.translatable("skill_atlas.ui.invalid_fields"), 0xFFE0685A);
				Sounds.error();
				return;
			}
		}
		try {
			// The parsed pool is discarded. The round trip only runs PointPool's own checks over
			// the whole pool, and any error is reported in the status line.
			PointPool.fromJson(p.toJson());
		} catch (AtlasException e) {
			setStatus(Names.error(e.key(), e.args()), 0xFFE0685A);
			Sounds.error();
			return;
		}
		JsonArray ops = new JsonArray();
		ops.add(EditOps.poolOp(p, create));
		// The flag and the disabled button block a second save until the reply arrives, and the
		// flag also covers a rebuild made in the meantime.
		saving = true;
		save.enabled = false;
		setStatus(Component.translatable("skill_atlas.ui.saving"), 0xFF8A93A8);
		ClientAtlas.edit(ops, r -> {
			saving = false;
			save.enabled = true;
			if (r.ok()) {
				// The dialog closes before onSaved runs, so the callback runs after this dialog
				// has been closed.
				close();
				if (onSaved != null) {
					onSaved.run();
				}
			} else {
				setStatus(Names.error(r.key(), r.args()), 0xFFE0685A);
				Sounds.error();
			}
		});
	}
}
