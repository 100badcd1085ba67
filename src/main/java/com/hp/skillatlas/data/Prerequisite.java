/*
 * Links a node to a parent it depends on, with a line flag and a level threshold; met reads the
 * parent's level from PlayerProgress, and the JSON form is either a bare id or an object.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A required parent node, met once the parent's level is strictly above {@code level}.
 */
public final class Prerequisite {
    public String node;
    public boolean line = true;
    public int level;

    public Prerequisite(String node, boolean line) {
        this(node, line, 0);
    }

    public Prerequisite(String node, boolean line, int level) {
        this.node = node;
        this.line = line;
        this.level = level;
    }

    public boolean met(PlayerProgress progress) {
        // With level 2 the parent must be at level 3 or higher; the default 0 accepts any
        // purchased level.
        return progress.level(node) > level;
    }

    public Prerequisite copy() {
        return new Prerequisite(node, line, level);
    }

    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("node", node);
        object.addProperty("line", line);
        object.addProperty("level", level);
        return object;
    }

    public static Prerequisite fromJson(JsonElement element) {
        // A bare string is shorthand for line true and level 0, once its id is validated.
        if (element != null && element.isJsonPrimitive()) {
            String id = element.getAsString();
            if (!Json.validId(id)) throw new AtlasException("skill_atlas.error.bad_id", id);
            return new Prerequisite(id, true);
        }
        JsonObject object = Json.object(element, "prerequisite");
        return new Prerequisite(Json.id(object, "node"),
            Json.bool(object, "line", true), Json.integer(object, "level", 0, 0, 99));
    }
}
