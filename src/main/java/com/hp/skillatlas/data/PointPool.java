/*
 * Defines a point pool: its display data, initial grant, and earning rule of rule type, targets,
 * hostile flag, count, points and limit. fromJson normalizes each field, reading targets only for
 * rule types that have them and skipping duplicates, and toJson writes every field back with the
 * color as #RRGGBB. counterTarget converts count to the unit in which the counter is kept.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A point currency and the rule by which it is earned.
 */
public final class PointPool {
    public static final int MAX_TARGETS = 64;
    public static final int MAX_DESCRIPTION = 1000;

    public String id = "", name = "";
    public int color = 0xECC873;
    public int initial;
    public RuleType method = RuleType.KILL;

    /**
     * Normalized resource ids, with tags keeping their leading '#'; duplicates are skipped on
     * load.
     */
    public final List<String> targets = new ArrayList<>();
    public boolean hostile = true;
    public int count = 10;
    public int points = 1;
    public int limit;
    public String description = "";

    public PointPool() {}

    public PointPool(String id, String name, int color, int initial) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.initial = initial;
    }

    /**
     * targets is copied into the new pool's own list, so editing the copy's targets leaves this
     * pool unchanged.
     */
    public PointPool copy() {
        PointPool pool = new PointPool(id, name, color, initial);
        pool.method = method;
        pool.targets.addAll(targets);
        pool.hostile = hostile;
        pool.count = count;
        pool.points = points;
        pool.limit = limit;
        pool.description = description;
        return pool;
    }

    /** The hostile flag only applies to kill rules. */
    public boolean hostileOnly() {
        // So a MINE pool with hostile set still counts every matching target.
        return method == RuleType.KILL && hostile;
    }

    /** Movement is counted in centimeters, so its count is in meters. */
    public long counterTarget() {
        // A MOVEMENT count of 10 gives 1000; the long cast keeps count times 100 from overflowing
        // int for counts up to 1,000,000,000.
        return method == RuleType.MOVEMENT ? (long) count * 100L : count;
    }

    public static String hex(int color) {
        // Masks off the top byte, so 0xFFECC873 prints as #ECC873.
        return String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
    }

    public static int parseColor(String value) {
        // Accepts ECC873 or #ECC873 after trimming; any other length, such as 0xECC873, is
        // rejected before parsing.
        String text = value.trim();
        if (text.startsWith("#")) text = text.substring(1);
        if (text.length() != 6) throw new AtlasException("skill_atlas.error.bad_color", value);
        try {
            return Integer.parseInt(text, 16);
        } catch (NumberFormatException exception) {
            throw new AtlasException("skill_atlas.error.bad_color", value);
        }
    }

    /** Tag targets start with '#', which only some rule types accept. */
    public static String normalizeTarget(RuleType method, String value) {
        String target = value.trim();
        if (target.startsWith("#")) {
            if (!method.acceptsTags()) throw new AtlasException("skill_atlas.error.tag_not_allowed", target);
            // Only the part after '#' is passed to Json.resource, and the '#' is added back, so
            // the result stays marked as a tag.
            return "#" + Json.resource(target.substring(1), "targets");
        }
        return Json.resource(target, "targets");
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("name", name);
        object.addProperty("color", hex(color));
        object.addProperty("initial", initial);
        object.addProperty("method", method.key);
        JsonArray array = new JsonArray();
        for (String target : targets) array.add(target);
        object.add("targets", array);
        object.addProperty("hostile", hostile);
        object.addProperty("count", count);
        object.addProperty("points", points);
        object.addProperty("limit", limit);
        object.addProperty("description", description);
        return object;
    }

    public static PointPool fromJson(JsonElement element) {
        JsonObject object = Json.object(element, "pool");
        PointPool pool = new PointPool();
        pool.id = Json.id(object, "id");
        pool.name = Json.string(object, "name", "", 128);
        pool.color = parseColor(Json.string(object, "color", "#ECC873", 16));
        pool.initial = Json.integer(object, "initial", 0, 0, 1_000_000_000);
        pool.method = RuleType.byKey(Json.string(object, "method", RuleType.KILL.key, 32));
        // Rule types with Targets.NONE, movement and playtime, skip the targets field entirely.
        if (pool.method.targets != RuleType.Targets.NONE) {
            for (String target : Json.list(object, "targets", MAX_TARGETS, JsonElement::getAsString)) {
                // Blank entries are dropped, and an entry that normalizes to one already present
                // is not added twice.
                if (target.isBlank()) continue;
                String normalized = normalizeTarget(pool.method, target);
                if (!pool.targets.contains(normalized)) pool.targets.add(normalized);
            }
        }
        pool.hostile = Json.bool(object, "hostile", true);
        pool.count = Json.integer(object, "count", 10, 1, 1_000_000_000);
        pool.points = Json.integer(object, "points", 1, 1, 1_000_000);
        pool.limit = Json.integer(object, "limit", 0, 0, 1_000_000_000);
        pool.description = Json.string(object, "description", "", MAX_DESCRIPTION);
        return pool;
    }
}
