/*
 * Holds one skill node's data and converts it to and from Gson JSON. fromJson reads every field
 * through the Json helpers, which apply defaults, length caps and numeric bounds. It maps the
 * "requirement" string onto requireAll and rejects a node with no levels. toJson writes the same
 * keys back, leaving out aliases when they are empty. copy builds a new node whose icon,
 * prerequisites and levels come from their own copy methods rather than sharing those objects.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** One node in a category tree: its prerequisites and its levels.
    {@code requireAll} selects whether all prerequisites or any one of them
    must be met to unlock the node. */
public final class SkillNode {
    /**
     * Limits that fromJson passes to the Json helpers: the most levels and prerequisites read, the
     * coordinate range for x and y, and the range for size.
     */
    public static final int MAX_LEVELS = 100;
    public static final int MAX_PREREQUISITES = 64;
    public static final int MAX_COORD = 1_000_000;
    public static final double MIN_SIZE = 0.5;
    public static final double MAX_SIZE = 4.0;

    public String id = "";
    public String category = "";
    public String name = "";
    public String tooltip = "";
    public String aliases = "";
    public Icon icon = new Icon();
    public int x;
    public int y;
    public NodeShape shape = NodeShape.RSQUARE;
    public double size = 1.0;
    public boolean hidden;
    public boolean requireAll = true;
    public final List<Prerequisite> prerequisites = new ArrayList<>();
    public final List<SkillLevel> levels = new ArrayList<>();

    /**
     * Equals the number of levels. A node built by fromJson always has at least one, but a node
     * made with new SkillNode() has 0 until levels are added.
     */
    public int maxLevel() {
        return levels.size();
    }

    /**
     * Linear search that returns the first prerequisite whose node id matches, so duplicates after
     * it are never returned. Returns null when nothing matches.
     */
    public Prerequisite prerequisite(String nodeId) {
        for (Prerequisite p : prerequisites) {
            if (p.node.equals(nodeId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The prerequisite and level lists are final, so the new node's own empty lists are filled
     * with per-element copies instead of being replaced.
     */
    public SkillNode copy() {
        SkillNode n = new SkillNode();
        n.id = this.id;
        n.category = this.category;
        n.name = this.name;
        n.tooltip = this.tooltip;
        n.aliases = this.aliases;
        n.icon = this.icon.copy();
        n.x = this.x;
        n.y = this.y;
        n.shape = this.shape;
        n.size = this.size;
        n.hidden = this.hidden;
        n.requireAll = this.requireAll;
        for (Prerequisite p : prerequisites) {
            n.prerequisites.add(p.copy());
        }
        for (SkillLevel l : levels) {
            n.levels.add(l.copy());
        }
        return n;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("category", category);
        o.addProperty("name", name);
        o.addProperty("tooltip", tooltip);
        // fromJson defaults a missing aliases key to "", so leaving it out here still round-trips
        // to the same value.
        if (!aliases.isEmpty()) {
            o.addProperty("aliases", aliases);
        }
        o.add("icon", icon.toJson());
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("shape", shape.key);
        o.addProperty("size", size);
        o.addProperty("hidden", hidden);
        // Writes the only two strings fromJson accepts for this key.
        o.addProperty("requirement", requireAll ? "all" : "any");
        JsonArray pre = new JsonArray();
        for (Prerequisite p : prerequisites) {
            pre.add(p.toJson());
        }
        o.add("prerequisites", pre);
        JsonArray lv = new JsonArray();
        for (SkillLevel l : levels) {
            lv.add(l.toJson());
        }
        o.add("levels", lv);
        return o;
    }

    public static SkillNode fromJson(JsonElement e) {
        JsonObject o = Json.object(e, "node");
        SkillNode n = new SkillNode();
        n.id = Json.id(o, "id");
        n.category = Json.id(o, "category");
        n.name = Json.string(o, "name", "", 128);
        n.tooltip = Json.string(o, "tooltip", "", 4000);
        n.aliases = Json.string(o, "aliases", "", 512);
        n.icon = Icon.fromJson(o.get("icon"));
        // Missing coordinates default to 0, and values are limited to the range -1,000,000 to
        // 1,000,000 by Json.integer.
        n.x = Json.integer(o, "x", 0, -MAX_COORD, MAX_COORD);
        n.y = Json.integer(o, "y", 0, -MAX_COORD, MAX_COORD);
        // Shape is stored by its key, read as a string of at most 16 characters and resolved
        // through NodeShape.byKey, with RSQUARE's key as the default.
        n.shape = NodeShape.byKey(Json.string(o, "shape", NodeShape.RSQUARE.key, 16));
        n.size = Json.number(o, "size", 1.0, MIN_SIZE, MAX_SIZE);
        n.hidden = Json.bool(o, "hidden", false);
        String requirement = Json.string(o, "requirement", "all", 8);
        // The comparison is exact and case-sensitive. A missing key gives "all"; a value such as
        // "ALL" or "either" reaches the throw below with the bad_field message naming
        // "requirement".
        if ("all".equals(requirement)) {
            n.requireAll = true;
        } else if ("any".equals(requirement)) {
            n.requireAll = false;
        } else {
            throw new AtlasException("skill_atlas.error.bad_field", "requirement");
        }
        n.prerequisites.addAll(Json.list(o, "prerequisites", MAX_PREREQUISITES, Prerequisite::fromJson));
        n.levels.addAll(Json.list(o, "levels", MAX_LEVELS, SkillLevel::fromJson));
        // Checked after parsing, so a missing or empty "levels" array fails with the node's id in
        // the error.
        if (n.levels.isEmpty()) {
            throw new AtlasException("skill_atlas.error.no_levels", n.id);
        }
        return n;
    }
}
