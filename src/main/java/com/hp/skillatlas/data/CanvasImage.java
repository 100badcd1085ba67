/*
 * Plain record of one image's id, texture, position and size on a category canvas, with copy and
 * JSON conversion. toJson writes every field that fromJson reads back. fromJson hands each field
 * to the Json helpers with the limits shown, keeping sizes between 1 and MAX_SIZE and coordinates
 * within a million either way.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A free image placed on a category canvas. */
public final class CanvasImage {
	public static final int MAX_SIZE = 4096;

	public String id = "";
	public String texture = "";
	public int x;
	public int y;
	public int width = 128;
	public int height = 128;

	public CanvasImage copy() {
		CanvasImage image = new CanvasImage();
		image.id = id;
		image.texture = texture;
		image.x = x;
		image.y = y;
		image.width = width;
		image.height = height;
		return image;
	}

	public JsonObject toJson() {
		JsonObject object = new JsonObject();
		object.addProperty("id", id);
		object.addProperty("texture", texture);
		object.addProperty("x", x);
		object.addProperty("y", y);
		object.addProperty("width", width);
		object.addProperty("height", height);
		return object;
	}

	public static CanvasImage fromJson(JsonElement value) {
		JsonObject object = Json.object(value, "image");
		CanvasImage image = new CanvasImage();
		// The id must be unique only within its category, which Category.fromJson checks.
		image.id = Json.id(object, "id");
		image.texture = Json.resource(Json.string(object, "texture", "", 256), "texture");
		image.x = Json.integer(object, "x", 0, -1_000_000, 1_000_000);
		image.y = Json.integer(object, "y", 0, -1_000_000, 1_000_000);
		image.width = Json.integer(object, "width", 128, 1, MAX_SIZE);
		image.height = Json.integer(object, "height", 128, 1, MAX_SIZE);
		return image;
	}
}
