/*
 * Applies a batch of JSON edit operations to an AtlasDefinition in place and records in a Changes
 * value which nodes and text keys were touched, and whether pools or categories changed. After all
 * operations run, prerequisites that point at deleted nodes are stripped and unreferenced text
 * keys are pruned. Callers then pass the same definition and Changes to patch, which builds an
 * update carrying only the touched entries. applyPatch replays such an update on another
 * definition, and the remaining static builders produce the op objects that apply accepts.
 */
package com.hp.skillatlas.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Edits to an atlas expressed as ordered operations. They are validated and applied to a
 * definition, and the result can be sent as a compact per-node/per-category patch.
 */
public final class EditOps {
    /** Upper bound on the number of operations in a single request. */
    public static final int MAX_OPS = 20_000;

    private EditOps() {}

    /**
     * Filled by apply and read by patch and isEmpty. nodes and texts keep insertion order, so
     * patch emits entries in the order they were first touched.
     */
    public static final class Changes {
        /**
         * Ids of nodes that were written, moved, deleted or had prerequisites trimmed. Deleted ids
         * stay here so patch still reports them.
         */
        public final Set<String> nodes = new LinkedHashSet<>();
        /** Nodes whose maximum level went down, or that were deleted. */
        public final Set<String> shrunk = new HashSet<>();
        public final Set<String> categories = new HashSet<>();
        public final Set<String> pools = new HashSet<>();
        public final Set<String> texts = new LinkedHashSet<>();
        /**
         * Set by category, order_categories and pool ops, and by deletions that actually removed
         * something. It tells patch to resend the full pool and category lists.
         */
        public boolean meta;

        /**
         * Only nodes, meta and texts are checked: each category or pool id is added together with
         * meta, and each shrunk id is also added to nodes.
         */
        public boolean isEmpty() {
            return nodes.isEmpty() && !meta && texts.isEmpty();
        }
    }

    /**
     * With no language, localize is never called, so name, aliases and tooltip are stored as sent.
     */
    public static Changes apply(AtlasDefinition d, JsonArray ops) {
        return apply(d, ops, null);
    }

    /**
     * @param lang when present, name/aliases/tooltip values are stored as translation keys for
     *        this language instead of literals in the loaded node. A value that already is a
     *        key, or looks like a lang-file key, is left alone.
     */
    public static Changes apply(AtlasDefinition d, JsonArray ops, String lang) {
        // The size check runs before any op, so an oversized batch leaves d untouched. A later
        // throw stops mid-loop with the earlier ops already applied to d.
        if (ops.size() > MAX_OPS) {
            throw new AtlasException("skill_atlas.error.too_many", "ops", String.valueOf(MAX_OPS));
        }
        Changes c = new Changes();
        // Ids removed by this batch, used after the loop to strip prerequisites. A node op that
        // recreates an id takes it back out, so references to it survive.
        Set<String> deleted = new HashSet<>();
        for (JsonElement el : ops) {
            JsonObject op = Json.object(el, "op");
            // A missing op field reads as "", which falls to the default case and throws bad_op.
            String type = Json.string(op, "op", "", 32);
            switch (type) {
                case "node" -> {
                    SkillNode n = SkillNode.fromJson(op.get("node"));
                    SkillNode old = d.nodes.get(n.id);
                    boolean create = Json.bool(op, "create", false);
                    // create demands a new id and an edit demands an existing one, so a node op
                    // can neither overwrite nor invent a node by accident.
                    if (create && old != null) throw new AtlasException("skill_atlas.error.duplicate", n.id);
                    if (!create && old == null) throw new AtlasException("skill_atlas.error.missing_node", n.id);
                    // For example, old max 5 and new max 3 marks the node shrunk; keeping or
                    // raising the max does not.
                    if (old != null && n.maxLevel() < old.maxLevel()) c.shrunk.add(n.id);
                    if (lang != null) {
                        // For a new node, prev is a default SkillNode, so localize compares
                        // against its default field values.
                        SkillNode prev = old != null ? old : new SkillNode();
                        n.name = localize(d, c, lang, AtlasTexts.key("node", n.id, "name"),
                                n.name, prev.name);
                        n.aliases = localize(d, c, lang, AtlasTexts.key("node", n.id, "aliases"),
                                n.aliases, prev.aliases);
                        n.tooltip = localize(d, c, lang, AtlasTexts.key("node", n.id, "tooltip"),
                                n.tooltip, prev.tooltip);
                    }
                    // put replaces the whole node, so any field missing from op.node takes its
                    // parsed default instead of being merged.
                    d.nodes.put(n.id, n);
                    deleted.remove(n.id);
                    c.nodes.add(n.id);
                }
                case "move" -> {
                    // Each entry is [id, x, y]. Unknown ids are skipped rather than failing the
                    // batch.
                    for (JsonElement pe : Json.array(op, "nodes")) {
                        JsonArray p = pe.getAsJsonArray();
                        String id = p.get(0).getAsString();
                        SkillNode n = d.nodes.get(id);
                        if (n == null) continue;
                        n.x = clamp(p.get(1).getAsInt());
                        n.y = clamp(p.get(2).getAsInt());
                        c.nodes.add(id);
                    }
                }
                case "delete_node" -> {
                    for (JsonElement ie : Json.array(op, "ids")) {
                        String id = ie.getAsString();
                        // Only ids that were present are recorded, so deleting an absent id
                        // changes nothing.
                        if (d.nodes.remove(id) != null) {
                            deleted.add(id);
                            c.nodes.add(id);
                            c.shrunk.add(id);
                        }
                    }
                }
                case "category" -> {
                    Category cg = Category.fromJson(op.get("category"));
                    // Unlike node ops, create=false does not require the category to exist, so an
                    // op without create can also add one.
                    boolean create = Json.bool(op, "create", false);
                    if (create && d.categories.containsKey(cg.id)) throw new AtlasException("skill_atlas.error.duplicate", cg.id);
                    if (lang != null) {
                        String prev = d.categories.containsKey(cg.id)
                                ? d.categories.get(cg.id).name : "";
                        cg.name = localize(d, c, lang,
                                AtlasTexts.key("category", cg.id, "name"), cg.name, prev);
                    }
                    d.categories.put(cg.id, cg);
                    c.categories.add(cg.id);
                    c.meta = true;
                }
                case "delete_category" -> {
                    String id = Json.id(op, "id");
                    // Removing a category also removes every node in it. Ids are gathered first so
                    // d.nodes is not modified while its values are being iterated.
                    if (d.categories.remove(id) != null) {
                        List<String> inside = new ArrayList<>();
                        for (SkillNode n : d.nodes.values()) if (n.category.equals(id)) inside.add(n.id);
                        for (String nid : inside) {
                            d.nodes.remove(nid);
                            deleted.add(nid);
                            c.nodes.add(nid);
                            c.shrunk.add(nid);
                        }
                        c.meta = true;
                    }
                }
                case "order_categories" -> {
                    // Listed ids come first in the given order and unknown ids are ignored.
                    // Unlisted categories follow in their existing order: for example, [a,b,c]
                    // with ids [c,x] becomes [c,a,b].
                    Map<String, Category> ordered = new LinkedHashMap<>();
                    for (JsonElement ie : Json.array(op, "ids")) {
                        Category cg = d.categories.get(ie.getAsString());
                        if (cg != null) ordered.put(cg.id, cg);
                    }
                    for (Category cg : d.categories.values()) ordered.putIfAbsent(cg.id, cg);
                    d.categories.clear();
                    d.categories.putAll(ordered);
                    c.meta = true;
                }
                case "pool" -> {
                    PointPool p = PointPool.fromJson(op.get("pool"));
                    boolean create = Json.bool(op, "create", false);
                    // As with categories, create=false may still add a new pool.
                    if (create && d.pools.containsKey(p.id)) throw new AtlasException("skill_atlas.error.duplicate", p.id);
                    if (lang != null) {
                        PointPool prev = d.pools.get(p.id);
                        if (prev == null) prev = new PointPool();
                        p.name = localize(d, c, lang, AtlasTexts.key("pool", p.id, "name"), p.name, prev.name);
                        p.description = localize(d, c, lang, AtlasTexts.key("pool", p.id, "description"),
                                p.description, prev.description);
                    }
                    d.pools.put(p.id, p);
                    c.pools.add(p.id);
                    c.meta = true;
                }
                case "delete_pool" -> {
                    String id = Json.id(op, "id");
                    // A pool still named by any category cannot be deleted. The check runs before
                    // the removal, so the throw leaves the pools unchanged. An id that is not
                    // present is ignored.
                    for (Category cg : d.categories.values()) {
                        if (cg.pool.equals(id)) throw new AtlasException("skill_atlas.error.pool_in_use", id);
                    }
                    if (d.pools.remove(id) != null) c.meta = true;
                }
                case "texts" -> {
                    // Replace one or more keys wholesale with the provided languages.
                    for (Map.Entry<String, JsonElement> e : Json.object(op.get("texts"), "texts").entrySet()) {
                        String key = e.getKey();
                        // One bad key aborts the whole batch at this op; earlier keys in the same
                        // op are already set.
                        if (!AtlasTexts.isKey(key) || key.length() > AtlasTexts.MAX_KEY)
                            throw new AtlasException("skill_atlas.error.bad_op", type);
                        AtlasTexts parsed = new AtlasTexts();
                        // Each language value is wrapped as a one-entry object and read through
                        // readLang, reusing its parsing for a single key.
                        for (Map.Entry<String, JsonElement> l : Json.object(e.getValue(), key).entrySet()) {
                            // A language already in the table is always accepted. A new one is
                            // accepted only while fewer than MAX_LANGS languages exist; any others
                            // are dropped without error.
                            if (d.texts.langs.containsKey(l.getKey()) || d.texts.langs.size() < AtlasTexts.MAX_LANGS) {
                                JsonObject one = new JsonObject();
                                one.add(key, l.getValue());
                                parsed.readLang(l.getKey(), one);
                            }
                        }
                        d.texts.set(key, parsed.entries(key));
                        c.texts.add(key);
                    }
                }
                // Any unrecognized op type rejects the batch.
                default -> throw new AtlasException("skill_atlas.error.bad_op", type);
            }
        }
        // Cleanup runs once after all ops, so a node deleted and then recreated in the same batch
        // keeps the links to it. Each node that loses a prerequisite is added to nodes so patch
        // resends it.
        if (!deleted.isEmpty()) {
            for (SkillNode n : d.nodes.values()) {
                if (n.prerequisites.removeIf(p -> deleted.contains(p.node))) c.nodes.add(n.id);
            }
        }
        // Pruning last catches keys orphaned by deletions or by localize moving a field onto a
        // different key.
        prune(d, c);
        return c;
    }

    /**
     * Stores a translatable value in the loaded text table under the owner key {@code own}
     * and returns the key to keep in the field. A key owned elsewhere is copied onto the
     * owner key; a value that looks like a lang-file key is kept verbatim.
     */
    private static String localize(
            AtlasDefinition d, Changes c, String lang, String own, String value, String previous) {
        // An empty value keeps no text entry, and the field stays empty.
        if (value.isEmpty()) return "";
        if (AtlasTexts.isKey(value)) {
            // A key owned by another field that has entries is copied onto own, so each field
            // keeps its own key. For example, a node name set to a category's name key gets that
            // category's translations under the node's name key. A value equal to own, or a key
            // with no entries, is returned unchanged.
            if (!value.equals(own) && d.texts.has(value)) {
                d.texts.set(own, d.texts.entries(value));
                c.texts.add(own);
                return own;
            }
            return value;
        }
        // Dotted lowercase values such as lang-file keys are kept as they are; plain
        // words with spaces do not match this pattern.
        if (value.matches("[a-z0-9_-]+([.][a-z0-9_-]+)+")) return value;
        // Unchanged text resolved from the previous key: keep that key's entries.
        if (AtlasTexts.isKey(previous) && value.equals(d.texts.resolve(previous, lang)))
            return localize(d, c, lang, own, previous, "");
        // Otherwise the literal becomes lang's entry under own, and the field holds own.
        d.texts.put(lang, own, value);
        c.texts.add(own);
        return own;
    }

    /** Removes text entries that nothing in the definition references any more. */
    public static void prune(AtlasDefinition d, Changes c) {
        // collect gathers every key the definition still references. Any other key is removed and
        // recorded in texts, so patch includes it.
        Set<String> used = new HashSet<>();
        AtlasTexts.collect(d, used);
        for (String key : d.texts.keys()) {
            if (!used.contains(key)) {
                d.texts.remove(key);
                c.texts.add(key);
            }
        }
    }

    /**
     * Reads d's current state for the ids in c, so it belongs right after apply and before further
     * edits. Node values come from nodeOrNull, so deleted ids still appear. Pools and categories
     * are sent in full only when meta is set, and each touched text key is sent with all its
     * languages.
     */
    public static JsonObject patch(
            AtlasDefinition d, Changes c, long revision) {
        JsonObject o = new JsonObject();
        o.addProperty("revision", revision);
        JsonObject n = new JsonObject();
        for (String id : c.nodes) n.add(id, AtlasDefinition.nodeOrNull(d, id));
        o.add("nodes", n);
        o.addProperty("meta", c.meta);
        if (c.meta) {
            o.add("pools", d.poolsJson());
            o.add("categories", d.categoriesJson());
        }
        if (!c.texts.isEmpty()) {
            JsonObject t = new JsonObject();
            for (String key : c.texts) t.add(key, AtlasTexts.langJson(d.texts.entries(key)));
            o.add("texts", t);
        }
        return o;
    }

    public static void applyPatch(AtlasDefinition d, JsonObject patch) {
        // Texts are applied first, then meta, then nodes. Each listed key is cleared before its
        // languages are written, so a key sent as a non-object or an empty object stays removed.
        // Entries with an invalid language or key are skipped.
        JsonObject t = patch.getAsJsonObject("texts");
        if (t != null)
            for (Map.Entry<String, JsonElement> e : t.entrySet()) {
                d.texts.remove(e.getKey());
                if (e.getValue() != null && e.getValue().isJsonObject())
                    for (Map.Entry<String, JsonElement> l : e.getValue().getAsJsonObject().entrySet())
                        if (AtlasTexts.validLang(l.getKey()) && AtlasTexts.isKey(e.getKey()))
                            d.texts.put(l.getKey(), e.getKey(), l.getValue().getAsString());
            }
        if (Json.bool(patch, "meta", false)) d.readMeta(patch);
        JsonObject n = patch.getAsJsonObject("nodes");
        if (n != null) for (Map.Entry<String, JsonElement> e : n.entrySet()) {
            // A JSON null removes the node. Any other value is parsed and stored under the id
            // inside it, replacing the node whole.
            if (e.getValue() == null || e.getValue().isJsonNull()) d.nodes.remove(e.getKey());
            else {
                SkillNode node = SkillNode.fromJson(e.getValue());
                d.nodes.put(node.id, node);
            }
        }
    }

    /**
     * Pins v into [-MAX_COORD, MAX_COORD]; a value outside takes the nearer bound.
     */
    private static int clamp(int v) { return Math.max(-SkillNode.MAX_COORD, Math.min(SkillNode.MAX_COORD, v)); }

    public static JsonObject request(int id, JsonArray ops) {
        JsonObject o = new JsonObject();
        o.addProperty("request", id);
        // The ops array is added as given, not copied into a new array.
        o.add("ops", ops);
        return o;
    }

    /**
     * Use create=true for a new id and false for an existing one, because apply rejects the other
     * combinations.
     */
    public static JsonObject nodeOp(SkillNode n, boolean create) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "node");
        o.addProperty("create", create);
        o.add("node", n.toJson());
        return o;
    }

    /**
     * Emits [id, x, y] triples for the move case. The coordinates are sent as they are and clamped
     * by apply.
     */
    public static JsonObject moveOp(Collection<SkillNode> nodes) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "move");
        JsonArray a = new JsonArray();
        for (SkillNode n : nodes) {
            JsonArray p = new JsonArray();
            p.add(n.id);
            p.add(n.x);
            p.add(n.y);
            a.add(p);
        }
        o.add("nodes", a);
        return o;
    }

    public static JsonObject deleteNodesOp(Collection<String> ids) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "delete_node");
        JsonArray a = new JsonArray();
        for (String id : ids) a.add(id);
        o.add("ids", a);
        return o;
    }

    /**
     * create=true fails in apply if the id exists; false adds or replaces.
     */
    public static JsonObject categoryOp(Category c, boolean create) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "category");
        o.addProperty("create", create);
        o.add("category", c.toJson());
        return o;
    }

    /**
     * Ids not listed keep their relative order after the listed ones when applied.
     */
    public static JsonObject orderCategoriesOp(Collection<String> ids) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "order_categories");
        JsonArray a = new JsonArray();
        for (String id : ids) a.add(id);
        o.add("ids", a);
        return o;
    }

    public static JsonObject poolOp(PointPool p, boolean create) {
        JsonObject o = new JsonObject();
        o.addProperty("op", "pool");
        o.addProperty("create", create);
        o.add("pool", p.toJson());
        return o;
    }

    /**
     * Copies every language of each key from source. The receiving apply replaces each key with
     * exactly these languages.
     */
    public static JsonObject textsOp(AtlasTexts source, Collection<String> keys) {
        JsonObject t = new JsonObject();
        for (String key : keys) t.add(key, AtlasTexts.langJson(source.entries(key)));
        JsonObject o = new JsonObject();
        o.addProperty("op", "texts");
        o.add("texts", t);
        return o;
    }

    /**
     * For the ops that read a single id field with Json.id, namely delete_category and
     * delete_pool.
     */
    public static JsonObject deleteOp(String op, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("id", id);
        return o;
    }
}
