/*
 * Keeps the client's copy of the skill atlas definition and the player's progress in step with the
 * server. A full snapshot replaces the definition. A numbered patch is applied only when it
 * follows the current revision by exactly one, and any gap or failure asks once for a new
 * snapshot. The version and progressVersion counters grow whenever the data may have changed.
 * Edits go out as operation lists tagged with a request id. When the answer arrives after a patch,
 * that patch is turned into an inverse step on a bounded undo stack, and undo sends the step back
 * as a new edit that is not itself recorded.
 */
package com.hp.skillatlas.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hp.skillatlas.ItemCosts;
import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.AtlasTexts;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.ExperienceMath;
import com.hp.skillatlas.data.ItemCost;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.network.LearnPacket;
import com.hp.skillatlas.network.Payload;
import com.hp.skillatlas.network.ResultPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class ClientAtlas {
    /**
     * Pan and zoom for one category's canvas, kept in VIEWS by category id; zoom starts at 1 and
     * initialized at false.
     */
    public static final class View {
        public float panX;
        public float panY;
        public float zoom = 1.0f;
        public boolean initialized;
    }

    public static AtlasDefinition definition = new AtlasDefinition();
    public static PlayerProgress progress = new PlayerProgress();
    /**
     * Starts at Long.MIN_VALUE so no real revision can follow it; onPatch also refuses every patch
     * until a full snapshot sets ready.
     */
    public static long revision = Long.MIN_VALUE;
    public static boolean ready;
    public static boolean locked;
    public static boolean canEdit;
    public static boolean editMode;
    /**
     * Raised by changed() and reset(); progressVersion is raised by onProgress() and reset().
     */
    public static int version;
    public static int progressVersion;
    public static String category = "";
    public static final Map<String, View> VIEWS = new HashMap<>();
    public static final Set<String> SELECTION = new LinkedHashSet<>();
    public static List<SkillNode> clipboard = new ArrayList<>();

    /**
     * Pending answers keyed by request id; an entry leaves when its ResultPacket arrives or on
     * reset.
     */
    private static final Map<Integer, Consumer<ResultPacket>> CALLBACKS = new HashMap<>();
    private static int nextRequest = 1;
    /**
     * True while a resync request is outstanding, so a run of bad patches sends only one request
     * until onFull clears it.
     */
    private static boolean resyncRequested;

    private ClientAtlas() {
    }

    // An absent player counts as having nothing.
    public static boolean hasItems(List<ItemCost> costs) {
        var player = Minecraft.getInstance().player;
        // An empty cost list counts as met even without a player.
        return player == null ? costs.isEmpty() : ItemCosts.has(player.getInventory(), costs);
    }

    public static int[] ownedItems(List<ItemCost> costs) {
        var player = Minecraft.getInstance().player;
        // Without a player the result is all zeros, with one entry per cost.
        return player == null ? new int[costs.size()] : ItemCosts.owned(player.getInventory(), costs);
    }

    public static int inventoryStamp() {
        var player = Minecraft.getInstance().player;
        // getTimesChanged grows with each inventory change, so two stamps can be compared to see
        // whether the inventory changed; it is 0 when there is no player.
        return player == null ? 0 : player.getInventory().getTimesChanged();
    }

    // Total experience points held, from the player's levels and progress bar.
    public static long experiencePoints() {
        var player = Minecraft.getInstance().player;
        return player == null ? 0L : ExperienceMath.available(player.experienceLevel, player.experienceProgress, player.getXpNeededForNextLevel());
    }

    /**
     * The counters are raised instead of reset, so a value remembered before logout can't match
     * one read afterward.
     */
    public static void reset() {
        definition = new AtlasDefinition();
        progress = new PlayerProgress();
        revision = Long.MIN_VALUE;
        ready = false;
        locked = false;
        canEdit = false;
        editMode = false;
        category = "";
        VIEWS.clear();
        SELECTION.clear();
        CALLBACKS.clear();
        resyncRequested = false;
        // Undo steps and patch tracking describe the old definition, so they are dropped with it.
        UNDO.clear();
        baseline = new AtlasDefinition();
        patchBefore = null;
        lastPatch = null;
        version++;
        progressVersion++;
    }

    public static View view(String cat) {
        // Creates a default view the first time a category is asked for, so the result is never
        // null.
        return VIEWS.computeIfAbsent(cat, k -> new View());
    }

    public static void onFull(JsonObject o) {
        try {
            definition = AtlasDefinition.fromJson(o.getAsJsonObject("definition"));
            revision = o.get("revision").getAsLong();
            locked = o.get("locked").getAsBoolean();
            ready = true;
            resyncRequested = false;
            // A snapshot supersedes any patch awaiting its result, so no undo step is built from
            // one.
            lastPatch = null;
            patchBefore = null;
            changed();
            SkillAtlas.LOGGER.debug("Received full skill atlas revision {} with {} nodes", revision, definition.nodes.size());
        } catch (RuntimeException e) {
            // Logged rather than rethrown; the request is answered, so a later one may be sent.
            resyncRequested = false;
            SkillAtlas.LOGGER.error("Failed to read skill atlas definition from server: {}", e.toString());
        }
    }

    public static void onPatch(JsonObject o) {
        long rev = o.get("revision").getAsLong();
        // Example: at revision 7 only patch 8 is applied, while 7 or 9 triggers a resync.
        if (!ready || rev != revision + 1) {
            SkillAtlas.LOGGER.debug("Skill atlas patch revision {} does not follow {}, requesting resync", rev, revision);
            requestResync();
            return;
        }
        try {
            int previousNodes = definition.nodes.size();
            // The patch goes onto a copy, so an exception partway through leaves definition
            // untouched while a resync is requested.
            AtlasDefinition next = definition.copy();
            EditOps.applyPatch(next, o);
            // baseline still holds the pre-patch definition here; changed() then replaces it with
            // the new one, so remember() can compare patchBefore against baseline.
            patchBefore = baseline;
            lastPatch = o;
            definition = next;
            revision = rev;
            changed();
            SkillAtlas.LOGGER.debug("Applied skill atlas patch revision {}: node count {} -> {}", revision, previousNodes, definition.nodes.size());
        } catch (RuntimeException e) {
            SkillAtlas.LOGGER.warn("Failed to apply skill atlas patch: {}", e.toString());
            requestResync();
        }
    }

    /**
     * Brings UI state in line with a new definition. A category that no longer exists is replaced
     * by the first category in key order, or by "" when there are none. Selected ids that no
     * longer exist are dropped. Edit mode is switched off if the atlas is locked or editing isn't
     * allowed.
     */
    private static void changed() {
        if (!definition.categories.containsKey(category)) {
            category = "";
            if (!definition.categories.isEmpty()) {
                category = definition.categories.keySet().iterator().next();
            }
        }
        SELECTION.removeIf(id -> !definition.nodes.containsKey(id));
        // baseline is the "after" side of undo comparisons and the current state that undo()
        // builds its operations against.
        baseline = definition.copy();
        if (locked || !canEdit) {
            editMode = false;
        }
        version++;
    }

    public static void onProgress(PlayerProgress p, boolean edit) {
        progress = p;
        canEdit = edit;
        // Edit mode can stay on only while the server allows editing and the atlas isn't locked.
        if (!edit || locked) {
            editMode = false;
        }
        progressVersion++;
    }

    public static void requestResync() {
        if (resyncRequested) {
            return;
        }
        resyncRequested = true;
        // A resync request has an empty body; the kind alone says what is wanted.
        sendSmall(Payload.RESYNC);
    }

    public static void requestProgress() {
        sendSmall(Payload.PROGRESS);
    }

    private static void sendSmall(byte kind) {
        for (Payload p : Payload.split(kind, new JsonObject(), Payload.TO_SERVER_CHUNK)) {
            ClientPacketDistributor.sendToServer(p);
        }
    }

    public static int edit(JsonArray ops, Consumer<ResultPacket> callback) {
        return edit(ops, callback, true);
    }

    /**
     * Request ids count up from 1 and are never reused within a session. The callback is wrapped
     * so that a successful undoable edit records its undo step before the caller's callback runs.
     */
    public static int edit(JsonArray ops, Consumer<ResultPacket> callback, boolean undoable) {
        int id = nextRequest++;
        CALLBACKS.put(id, r -> {
            // onPatch sets lastPatch and patchBefore, and onResult clears them, so only a patch
            // that arrived between the previous result and this one is recorded; a result with no
            // patch records nothing.
            if (undoable && r.ok() && lastPatch != null && patchBefore != null) {
                remember(patchBefore, lastPatch);
            }
            if (callback != null) {
                callback.accept(r);
            }
        });
        for (Payload p : Payload.split(Payload.EDIT, EditOps.request(id, ops), Payload.TO_SERVER_CHUNK)) {
            ClientPacketDistributor.sendToServer(p);
        }
        return id;
    }

    // ---- undo ----
    // Every successful undoable edit records the inverse of what it changed; the most recent is undone first.

    public static final int MAX_UNDO = 50;

    /**
     * One undo step. It holds the previous value of each node, category and pool that was touched,
     * with null meaning the entry did not exist before and must be deleted. It also holds the
     * previous texts for the listed keys and the previous category order, which is null when the
     * order did not change.
     */
    private static final class Undo {
        final Map<String, SkillNode> nodes = new LinkedHashMap<>();
        final Map<String, Category> categories = new LinkedHashMap<>();
        final Map<String, PointPool> pools = new LinkedHashMap<>();
        final AtlasTexts texts = new AtlasTexts();
        final Set<String> keys = new LinkedHashSet<>();
        List<String> order;

        boolean isEmpty() {
            // texts is not checked because each stored text entry belongs to a key in keys.
            return nodes.isEmpty() && categories.isEmpty() && pools.isEmpty() && order == null && keys.isEmpty();
        }
    }

    private static final Deque<Undo> UNDO = new ArrayDeque<>();
    private static AtlasDefinition baseline = new AtlasDefinition();
    /**
     * Together with lastPatch, non-null only between an applied patch and the next result.
     */
    private static AtlasDefinition patchBefore;
    private static JsonObject lastPatch;

    /**
     * Sets differs[0] and returns a copy of before, or null when before is absent. If either side
     * is null, they differ unless both are null; otherwise they differ when their JSON forms
     * differ. Example: a node the patch created has before null and after present, so differs is
     * true and null is stored, which undo turns into a delete.
     */
    private static <T> T changedFrom(T before, T after, Function<T, Object> json, Function<T, T> copy, boolean[] differs) {
        differs[0] = before == null || after == null ? before != after : !json.apply(before).equals(json.apply(after));
        return before == null ? null : copy.apply(before);
    }

    /**
     * Compares the definition before the patch with baseline, which now holds it after the patch,
     * and pushes the resulting inverse step.
     */
    private static void remember(AtlasDefinition before, JsonObject patch) {
        Undo u = new Undo();
        boolean[] differs = new boolean[1];
        JsonObject nodes = patch.getAsJsonObject("nodes");
        if (nodes != null) {
            // Only node ids named in the patch are compared, so a node listed but unchanged
            // records nothing.
            for (String id : nodes.keySet()) {
                SkillNode b = changedFrom(before.nodes.get(id), baseline.nodes.get(id), SkillNode::toJson, SkillNode::copy, differs);
                if (differs[0]) {
                    u.nodes.put(id, b);
                }
            }
        }
        if (patch.has("meta") && patch.get("meta").getAsBoolean()) {
            // Categories and pools from both sides are compared so additions and removals are captured,
            // along with the previous category order.
            Set<String> ids = new LinkedHashSet<>(before.categories.keySet());
            ids.addAll(baseline.categories.keySet());
            for (String id : ids) {
                Category b = changedFrom(before.categories.get(id), baseline.categories.get(id), Category::toJson, Category::copy, differs);
                if (differs[0]) {
                    u.categories.put(id, b);
                }
            }
            ids = new LinkedHashSet<>(before.pools.keySet());
            ids.addAll(baseline.pools.keySet());
            for (String id : ids) {
                PointPool b = changedFrom(before.pools.get(id), baseline.pools.get(id), PointPool::toJson, PointPool::copy, differs);
                if (differs[0]) {
                    u.pools.put(id, b);
                }
            }
            // The order is stored only when the category key order actually changed.
            List<String> order = new ArrayList<>(before.categories.keySet());
            if (!order.equals(new ArrayList<>(baseline.categories.keySet()))) {
                u.order = order;
            }
        }
        JsonObject texts = patch.getAsJsonObject("texts");
        if (texts != null) {
            u.keys.addAll(texts.keySet());
        }
        // Text keys referenced by the restored entries are captured too, so undoing restores their texts.
        var restored = new AtlasDefinition();
        u.nodes.forEach((id, n) -> {
            if (n != null) {
                restored.nodes.put(id, n);
            }
        });
        u.categories.forEach((id, c) -> {
            if (c != null) {
                restored.categories.put(id, c);
            }
        });
        u.pools.forEach((id, p) -> {
            if (p != null) {
                restored.pools.put(id, p);
            }
        });
        AtlasTexts.collect(restored, u.keys);
        for (String key : u.keys) {
            // Each key keeps its entries from before the patch, including keys only reached
            // through restored entries.
            u.texts.set(key, before.texts.entries(key));
        }
        // A patch that changed nothing recoverable adds no step.
        if (u.isEmpty()) {
            return;
        }
        UNDO.addLast(u);
        // Beyond MAX_UNDO the oldest step is dropped; e.g. the 51st step pushes out the first.
        while (UNDO.size() > MAX_UNDO) {
            UNDO.removeFirst();
        }
        SkillAtlas.LOGGER.debug("Recorded undo step: {} nodes, {} categories, {} pools, {} text keys, {} steps stored",
                u.nodes.size(), u.categories.size(), u.pools.size(), u.keys.size(), UNDO.size());
    }

    public static boolean canUndo() {
        return !UNDO.isEmpty();
    }

    /**
     * Takes the newest step off the stack before the server answers and sends its inverse with
     * undoable false, so the undo is not recorded as a step of its own. Returns false only when
     * the stack is empty.
     */
    public static boolean undo(Consumer<ResultPacket> callback) {
        Undo u = UNDO.pollLast();
        if (u == null) {
            return false;
        }
        // baseline is the latest state received from the server; it decides whether each restore
        // is a create or an update, and skips deletes of entries that are already gone.
        AtlasDefinition cur = baseline;
        JsonArray ops = new JsonArray();
        // Pools and categories are restored before nodes; category and pool deletions come after node
        // deletions so no node is left referencing a missing one.
        u.pools.forEach((id, p) -> {
            if (p != null) {
                // The flag is true when the pool no longer exists and must be created rather than
                // updated.
                ops.add(EditOps.poolOp(p, !cur.pools.containsKey(id)));
            }
        });
        u.categories.forEach((id, c) -> {
            if (c != null) {
                ops.add(EditOps.categoryOp(c, !cur.categories.containsKey(id)));
            }
        });
        if (u.order != null) {
            ops.add(EditOps.orderCategoriesOp(u.order));
        }
        List<String> removed = new ArrayList<>();
        u.nodes.forEach((id, n) -> {
            if (n != null) {
                ops.add(EditOps.nodeOp(n, !cur.nodes.containsKey(id)));
            } else if (cur.nodes.containsKey(id)) {
                removed.add(id);
            }
        });
        if (!removed.isEmpty()) {
            ops.add(EditOps.deleteNodesOp(removed));
        }
        u.categories.forEach((id, c) -> {
            if (c == null && cur.categories.containsKey(id)) {
                ops.add(EditOps.deleteOp("delete_category", id));
            }
        });
        u.pools.forEach((id, p) -> {
            if (p == null && cur.pools.containsKey(id)) {
                ops.add(EditOps.deleteOp("delete_pool", id));
            }
        });
        if (!u.keys.isEmpty()) {
            ops.add(EditOps.textsOp(u.texts, u.keys));
        }
        SkillAtlas.LOGGER.debug("Undoing edit with {} ops, {} steps left", ops.size(), UNDO.size());
        edit(ops, callback, false);
        return true;
    }

    public static void learn(String node) {
        // Learning is sent without a request id, so no callback waits for it.
        ClientPacketDistributor.sendToServer(new LearnPacket(node));
    }

    public static List<SkillNode> nodesIn(String cat) {
        return definition.nodesIn(cat);
    }

    public static void onResult(ResultPacket r) {
        // Removing the callback makes each answer run it at most once; unknown ids are ignored.
        Consumer<ResultPacket> cb = CALLBACKS.remove(r.request());
        if (cb != null) {
            cb.accept(r);
        }
        // Cleared after every result, even one without a callback, so a later patch is never
        // paired with an older request.
        lastPatch = null;
        patchBefore = null;
    }
}
