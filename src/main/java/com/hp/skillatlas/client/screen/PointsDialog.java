/*
 * Shows every point pool in ClientAtlas.definition as a row with its gem, name and current points,
 * followed by its earn rule, description lines and a progress line. build records the definition
 * version and edit state it was laid out with. render compares them on every frame and lays the
 * dialog out again, keeping the scroll offset, when either differs. In edit mode each row gets
 * edit and delete buttons and a create button is added. A delete goes through a confirmation and
 * then send, which reports saving and the result in the status line.
 */
package com.hp.skillatlas.client.screen;

import com.google.gson.JsonArray;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Form;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.Label;
import com.hp.skillatlas.client.ui.ScrollGroup;
import com.hp.skillatlas.client.ui.Sounds;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.Widget;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.PointPool;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Lists the point pools with their earn rules and progress; in edit mode pools can be created, edited and deleted. */
public final class PointsDialog extends Dialog {
	private ScrollGroup scroll;
	/**
	 * Together with builtEdit, this is a snapshot taken in build that render compares against the
	 * current values to decide whether to rebuild.
	 */
	private int builtVersion;
	private boolean builtEdit;

	public PointsDialog() {
		super(Component.translatable("skill_atlas.ui.points"), 380, 320);
		// Asks for progress as the dialog opens. The row and progress label read
		// ClientAtlas.progress while rendering, so the amounts are not fixed at build time.
		ClientAtlas.requestProgress();
	}

	private boolean editable() {
		// Editing needs both edit mode and an unlocked atlas, so a locked atlas shows the
		// read-only list even in edit mode.
		return ClientAtlas.editMode && !ClientAtlas.locked;
	}

	private void rebuild() {
		// The offset is read before the relayout so the list keeps its place instead of returning
		// to the top.
		float s = scroll != null ? scroll.scrollOffset() : 0;
		layout(stack.width, stack.height);
		scroll.scrollTo(s);
	}

	private void send(JsonArray ops) {
		setStatus(Component.translatable("skill_atlas.ui.saving"), 0xFF8A93A8);
		// The callback only updates the status line. The list is rebuilt by render once
		// ClientAtlas.version differs from builtVersion.
		ClientAtlas.edit(ops, r -> {
			if (r.ok()) {
				setStatus(Component.translatable("skill_atlas.ui.saved"), 0xFF5FD6C8);
			} else {
				setStatus(Names.error(r.key(), r.args()), 0xFFE0685A);
				Sounds.error();
			}
		});
	}

	@Override
	protected void build() {
		builtVersion = ClientAtlas.version;
		builtEdit = editable();
		scroll = add(new ScrollGroup());
		scroll.bounds(contentX(), contentY(), contentW(), contentH());
		var f = new Form(scroll, 0);
		boolean edit = builtEdit;
		if (ClientAtlas.definition.pools.isEmpty()) {
			f.full(new Label(Component.translatable("skill_atlas.ui.points.no_pools"), 0xFF8A93A8).centered(),
					16);
		}
		for (PointPool p : ClientAtlas.definition.pools.values()) {
			// Rows keep the id and look the pool up again on each render, so a pool removed before
			// the next rebuild draws nothing instead of stale data.
			String id = p.id;
			Widget row = new Widget() {
				@Override
				public void render(float pt) {
					PointPool pool = ClientAtlas.definition.pools.get(id);
					if (pool == null) {
						return;
					}
					Gfx.sprite(Sprites.GEM, x + 2, y + 3, 9, 9, 0xFF000000 | pool.color);
					String amount = String.valueOf(ClientAtlas.progress.points(id));
					float aw = Gfx.width(amount);
					// The amount is measured first, so the name gets the width left after the gem
					// offset, the amount and the margins. For example, w = 300 with a 20 px amount
					// leaves 300 - 20 - 24 = 256 px for the name.
					Gfx.text(Gfx.ellipsize(Names.pool(pool), w - aw - 24).getVisualOrderText(), x + 15, y + 4,
							0xFFE8E2D0, true);
					Gfx.text(amount, x + w - aw - 2, y + 4, 0xFFECC873);
				}
			};
			row.h = 16;
			if (edit) {
				Button e = Button.icon(Sprites.EDIT, Component.translatable("skill_atlas.ui.menu.edit"),
						() -> stack.push(new PoolDialog(p, null)));
				Button d = Button.icon(Sprites.TRASH, Component.translatable("skill_atlas.ui.delete"),
						() -> stack.push(new ConfirmDialog(
								Component.translatable("skill_atlas.ui.pool.delete"), List.of(
										Component.translatable("skill_atlas.ui.pool.delete.confirm",
												Names.pool(p))),
								Component.translatable("skill_atlas.ui.delete"), () -> {
									JsonArray ops = new JsonArray();
									ops.add(EditOps.deleteOp("delete_pool", id));
									send(ops);
								})));
				// The weights 10:1:1 give the row roughly ten twelfths of the width and each icon
				// button one twelfth.
				f.cells(null, new float[]{10, 1, 1}, row, e, d);
			} else {
				f.full(row, 16);
			}
			NodeEditorDialog.hint(f, Names.earn(p), 0xFFECC873);
			for (Component line : Names.tooltipLines(p.description)) {
				NodeEditorDialog.hint(f, line, 0xFFE8E2D0);
			}
			// A supplier label, so the counter and awarded values are recomputed from the current
			// progress rather than frozen at build.
			f.full(new Label(() -> progressLine(id), 0xFF8A93A8), 10);
			if (edit) {
				f.full(new Label(Component.translatable("skill_atlas.ui.points.pool_initial", p.initial),
						0xFF5A6478), 10);
			}
			f.gap(5);
		}
		if (edit) {
			Button add = new Button(Component.translatable("skill_atlas.ui.pool.create"),
					() -> stack.push(new PoolDialog(null, null)));
			add.icon = Sprites.PLUS;
			f.full(add, 16);
		}
		f.finish();

		footer(new Button(Component.translatable("skill_atlas.ui.ok"), this::close).style(Button.Style.PRIMARY));
	}

	private Component progressLine(String id) {
		PointPool p = ClientAtlas.definition.pools.get(id);
		if (p == null) {
			return Component.empty();
		}
		return Names.earnProgress(p, ClientAtlas.progress.counter(id), ClientAtlas.progress.awarded(id));
	}

	@Override
	public void render(float pt) {
		// A change in either the definition version or the edit permission triggers a relayout.
		if (builtVersion != ClientAtlas.version || builtEdit != editable()) {
			rebuild();
		}
		super.render(pt);
	}
}
