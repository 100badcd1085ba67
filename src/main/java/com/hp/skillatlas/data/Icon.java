/*
 * Describes a node icon as an item or texture resource id with optional SNBT. It supports copying,
 * JSON round-tripping, and a string key that combines all three fields.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A node icon: an item or a texture, identified by resource location. */
public final class Icon {
    public static final String ITEM = "item";
    public static final String TEXTURE = "texture";

    /** "item" stores an item id; "texture" stores a texture location. */
    public String type = ITEM;
    public String id = "minecraft:book";
    /** Optional SNBT; empty means none. */
    public String nbt = "";

    public Icon() {}

    public Icon(String type, String id, String nbt) {
        this.type = type;
        this.id = id;
        this.nbt = nbt;
    }

    public static Icon item(String id) {
        return new Icon(ITEM, id, "");
    }

    public boolean isTexture() {
        return TEXTURE.equals(type);
    }

    public Icon copy() {
        return new Icon(type, id, nbt);
    }

    /**
     * Joins all three fields with |, so icons with equal type, id and nbt get equal keys.
     */
    public String key() {
        return type + "|" + id + "|" + nbt;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", id);
        // nbt is omitted when empty, and fromJson reads a missing nbt back as empty.
        if (!nbt.isEmpty()) o.addProperty("nbt", nbt);
        return o;
    }

    public static Icon fromJson(JsonElement e) {
        // Accepts null (the default book item), a bare string taken as an item id, or an object.
        if (e == null || e.isJsonNull()) return new Icon();
        if (e.isJsonPrimitive()) return Icon.item(Json.resource(e.getAsString(), "icon"));
        JsonObject o = Json.object(e, "icon");
        String type = Json.string(o, "type", ITEM, 16);
        // Only item and texture are accepted; any other type throws before the id is checked.
        if (!ITEM.equals(type) && !TEXTURE.equals(type)) {
            throw new AtlasException("skill_atlas.error.bad_icon", type);
        }
        String nbt = Json.string(o, "nbt", "", 4096).trim();
        // The id defaults to minecraft:book, gets a minecraft: namespace when it has none, and
        // must match the resource pattern.
        return new Icon(type, Json.resource(Json.string(o, "id", "minecraft:book", 256), "icon"), nbt);
    }
}
