/*
 * Holds one item requirement: a resource id, a count and optional SNBT, with JSON round-tripping
 * that enforces limits on count and length.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A counted item ingredient with an optional SNBT string. */
public final class ItemCost {
    public static final int MAX_COUNT = 99_999;
    public static final int MAX_NBT = 8_192;

    public String item = "minecraft:diamond";
    public int count = 1;
    public String nbt = "";

    public ItemCost() {}

    public ItemCost(String item, int count, String nbt) {
        this.item = item;
        this.count = count;
        this.nbt = nbt;
    }

    public ItemCost copy() {
        return new ItemCost(item, count, nbt);
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("item", item);
        o.addProperty("count", count);
        // nbt is omitted when empty, and fromJson reads it back as empty.
        if (!nbt.isEmpty()) o.addProperty("nbt", nbt);
        return o;
    }

    public static ItemCost fromJson(JsonElement e) {
        JsonObject o = Json.object(e, "item");
        String id = Json.resource(Json.string(o, "item", "", 256), "item");
        // The count must be a whole number from 1 to MAX_COUNT, and defaults to 1.
        int count = Json.integer(o, "count", 1, 1, MAX_COUNT);
        // The length limit applies before trimming.
        String nbt = Json.string(o, "nbt", "", MAX_NBT).trim();
        return new ItemCost(id, count, nbt);
    }
}
