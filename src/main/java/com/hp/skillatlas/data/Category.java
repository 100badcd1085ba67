/*
 * Describes one canvas page: its name, icon, optional background with tile or stretch mode, free
 * images, and the point pool its node levels charge. An empty pool marks a category whose levels
 * default to experience costs, which AtlasDefinition.validate applies. fromJson checks only the
 * format of a non-empty pool id; whether that pool exists is checked in validate.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A canvas page and its point pool. */
public final class Category {
	public static final int MAX_IMAGES = 64;

	public String id = "";
	public String name = "";
	public Icon icon = Icon.item("minecraft:book");
	public String pool = "";

	/** Full-canvas background texture; empty when none is set. */
	public String background = "";

	/** Repeat the texture instead of stretching. */
	public boolean tile;

	public final List<CanvasImage> images = new ArrayList<>();

	public Category() {}

	public Category(String id, String name, Icon icon, String pool) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.pool = pool;
	}

	public Category copy() {
		// Icon and images go through their own copy methods into a new list.
		Category c = new Category(id, name, icon.copy(), pool);
		c.background = background;
		c.tile = tile;
		images.forEach(image -> c.images.add(image.copy()));
		return c;
	}

	/** An empty pool means costs default to experience. */
	public boolean hasNoPool() {
		return pool.isEmpty();
	}

	public JsonObject toJson() {
		JsonObject object = new JsonObject();
		object.addProperty("id", id);
		object.addProperty("name", name);
		object.add("icon", icon.toJson());
		object.addProperty("pool", pool);
		object.addProperty("background", background);
		object.addProperty("tile", tile);
		JsonArray pictures = new JsonArray();
		images.forEach(image -> pictures.add(image.toJson()));
		object.add("images", pictures);
		return object;
	}

	public static Category fromJson(JsonElement e) {
		JsonObject o = Json.object(e, "category");
		Category c = new Category();
		c.id = Json.id(o, "id");
		c.name = Json.string(o, "name", "", 128);
		c.icon = Icon.fromJson(o.get("icon"));
		c.pool = Json.string(o, "pool", "", 64);
		if (!c.pool.isEmpty() && !Json.validId(c.pool)) {
			throw new AtlasException("skill_atlas.error.bad_id", c.pool);
		}
		// The value is trimmed, so a blank background stays "" and skips the resource check,
		// matching the empty-when-unset rule.
		String bg = Json.string(o, "background", "", 256).trim();
		if (!bg.isEmpty()) {
			bg = Json.resource(bg, "background");
		}
		c.background = bg;
		c.tile = Json.bool(o, "tile", false);
		Set<String> ids = new HashSet<>();
		for (CanvasImage image : Json.list(o, "images", MAX_IMAGES, CanvasImage::fromJson)) {
			// Duplicate image ids are rejected within this one category.
			if (!ids.add(image.id)) {
				throw new AtlasException("skill_atlas.error.duplicate", image.id);
			}
			c.images.add(image);
		}
		return c;
	}
}
