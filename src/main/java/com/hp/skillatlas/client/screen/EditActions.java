package com.hp.skillatlas.client.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.AtlasTexts;
import com.hp.skillatlas.data.Category;
import com.hp.skillatlas.data.EditOps;
import com.hp.skillatlas.data.Icon;
import com.hp.skillatlas.data.Json;
import com.hp.skillatlas.data.SkillLevel;
import com.hp.skillatlas.data.SkillNode;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Shared graph edit operations used by the editor screens: create / link / unlink / delete /
 * copy-id / clipboard. Each builds a batch of ops, sends it, and reports any rejection.
 */
public final class EditActions {

    private EditActions() {}

    /**
     * Send an edit batch, surfacing a rejection on {@code main}. {@code onOk} runs only on
     * success.
     */
    public static void send(MainLayer main, JsonArray ops, Runnable onOk) {
        // While locked, nothing is sent and the error is shown instead.
        if (ClientAtlas.locked) {
            main.error(Component.translatable("skill_atlas.ui.locked"));
            return;
        }
        ClientAtlas.edit(ops, r -> {
            if (r.ok()) {
                if (onOk != null) onOk.run();
            } else {
                main.error(Names.error(r.key(), r.args()));
            }
        });
    }

    /** A fresh id {@code <prefix>_<n>} not present in {@code taken}, kept within 64 characters. */
    public static String freshId(String prefix, java.util.Set<String> taken) {
        // Counts up from 1 and returns the first id not taken. For example, "skill" with skill_1
        // taken gives skill_2. A 70-character prefix with suffix "_1" is cut to 62 characters.
        for (int i = 1; ; i++) {
            String root = prefix;
            String suffix = "_" + i;
            if (root.length() + suffix.length() > 64) root = root.substring(0, 64 - suffix.length());
            String id = root + suffix;
            if (!taken.contains(id)) return id;
        }
    }

    /** The id itself when free, else a fresh {@code _n}-suffixed one. */
    public static String uniqueId(String base, java.util.Set<String> taken) {
        if (!taken.contains(base)) return base;
        // A trailing _digits is stripped first, so a clash on skill_3 yields skill_N and never
        // skill_3_1. A base like "_5" strips to empty and falls back to "skill".
        String root = base.replaceAll("_\\d+$", "");
        if (root.isEmpty()) root = "skill";
        return freshId(root, taken);
    }

    public static void create(MainLayer main, int wx, int wy) {
        Category cat = ClientAtlas.definition.categories.get(ClientAtlas.category);
        if (cat == null) {
            main.error(Component.translatable("skill_atlas.ui.need_category"));
            return;
        }
        SkillNode n = new SkillNode();
        n.id = freshId("skill", ClientAtlas.definition.nodes.keySet());
        n.category = cat.id;
        n.icon = Icon.item("minecraft:book");
        n.x = wx;
        n.y = wy;
        SkillLevel level1 = new SkillLevel(1);
        // The first level uses experience when the category has no pool.
        level1.experience = cat.hasNoPool();
        n.levels.add(level1);
        // Nothing is sent here. The node only reaches the server through the editor dialog.
        NodeEditorDialog.create(main, n);
    }

    public static void move(MainLayer main, List<SkillNode> nodes) {
        if (nodes.isEmpty()) return;
        JsonArray ops = new JsonArray();
        ops.add(EditOps.moveOp(nodes));
        // Goes to ClientAtlas.edit directly, without send's lock check. A rejection is reported
        // and followed by a resync request.
        ClientAtlas.edit(ops, r -> {
            if (!r.ok()) {
                main.error(Names.error(r.key(), r.args()));
                ClientAtlas.requestResync();
            }
        });
    }

    /**
     * Why {@code parent -> child} cannot exist, or {@code null} when it can:
     * <ul>
     *   <li>a node cannot be its own prerequisite;</li>
     *   <li>the link already exists;</li>
     *   <li>the link would create a cycle;</li>
     *   <li>the child already has {@code 64} prerequisites.</li>
     * </ul>
     */
    public static Component linkProblem(SkillNode parent, SkillNode child) {
        if (parent.id.equals(child.id)) {
            return Component.translatable("skill_atlas.error.self_prerequisite", Names.node(child));
        }
        if (child.prerequisite(parent.id) != null) {
            return Component.translatable("skill_atlas.ui.link.exists");
        }
        // If the parent already depends on the child, adding child→parent would close a loop.
        if (ClientAtlas.definition.dependsOn(parent.id, child.id)) {
            return Component.translatable("skill_atlas.error.cycle", Names.node(child));
        }
        if (child.prerequisites.size() >= SkillNode.MAX_PREREQUISITES) {
            return Names.error("skill_atlas.error.too_many", List.of("prerequisites", String.valueOf(SkillNode.MAX_PREREQUISITES)));
        }
        return null;
    }

    public static void link(MainLayer main, List<SkillNode> parents, SkillNode target) {
        link(main, parents, List.of(target));
    }

    /**
     * Link every parent to every child in one batch. When nothing could be linked, the last
     * problem found is reported.
     */
    public static void link(MainLayer main, List<SkillNode> parents, List<SkillNode> children) {
        JsonArray ops = new JsonArray();
        int added = 0;
        Component problem = null;
        for (SkillNode child : children) {
            // Working on a copy means links added for earlier parents count toward the duplicate
            // and 64-prerequisite checks for later ones. The stored node is untouched until the
            // server accepts.
            SkillNode copy = child.copy();
            int before = added;
            for (SkillNode parent : parents) {
                Component p = linkProblem(parent, copy);
                // Blocked pairs are skipped silently. problem is overwritten, so only the last one
                // is kept, and it is reported only if nothing at all was linked.
                if (p != null) { problem = p; continue; }
                copy.prerequisites.add(new com.hp.skillatlas.data.Prerequisite(parent.id, true));
                added++;
            }
            // Only children that gained at least one link produce an op.
            if (added > before) ops.add(EditOps.nodeOp(copy, false));
        }
        if (added == 0) {
            if (problem != null) {
                main.error(problem);
            }
            return;
        }
        final int count = added;
        send(main, ops, () -> main.status(Component.translatable("skill_atlas.ui.linked", count), 0xFF5FD6C8));
    }

    /** {@code true} when at least one of {@code parents} is already a prerequisite of some child. */
    public static boolean linked(List<SkillNode> parents, List<SkillNode> children) {
        for (SkillNode child : children) {
            for (SkillNode parent : parents) {
                if (child.prerequisite(parent.id) != null) return true;
            }
        }
        return false;
    }

    /** One edit removing every parent→child edge of the selection in one batch. */
    public static void unlink(MainLayer main, List<SkillNode> parents, List<SkillNode> children) {
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (SkillNode p : parents) ids.add(p.id);
        JsonArray ops = new JsonArray();
        for (SkillNode child : children) {
            SkillNode s = child.copy();
            // removeIf is true only when something was removed, so unaffected children add no op.
            if (s.prerequisites.removeIf(p -> ids.contains(p.node))) {
                ops.add(EditOps.nodeOp(s, false));
            }
        }
        // With no edges to remove, no request is made and no message is shown.
        if (!ops.isEmpty()) {
            send(main, ops, () -> main.status(Component.translatable("skill_atlas.ui.unlinked"), 0xFF8A93A8));
        }
    }

    public static void copyId(MainLayer main, SkillNode n) {
        Minecraft.getInstance().keyboardHandler.setClipboard(n.id);
        main.status(Component.translatable("skill_atlas.ui.copied_id", n.id), 0xFF5FD6C8);
    }

    /**
     * Undo the last edit; a refused undo is reported, as is having nothing to undo.
     */
    public static void undo(MainLayer main) {
        if (ClientAtlas.locked) {
            main.error(Component.translatable("skill_atlas.ui.locked"));
            return;
        }
        boolean started = ClientAtlas.undo(r -> {
            if (r.ok()) {
                main.status(Component.translatable("skill_atlas.ui.undone"), 0xFF5FD6C8);
            } else {
                main.error(Names.error(r.key(), r.args()));
            }
        });
        if (!started) {
            main.status(Component.translatable("skill_atlas.ui.nothing_to_undo"), 0xFF8A93A8);
        }
    }

    /** Set whether a single dependency draws its line and push the update. */
    public static void setLine(MainLayer main, SkillNode child, String parentId, boolean line) {
        SkillNode copy = child.copy();
        com.hp.skillatlas.data.Prerequisite p = copy.prerequisite(parentId);
        // An unknown dependency sends nothing.
        if (p == null) return;
        p.line = line;
        JsonArray ops = new JsonArray();
        ops.add(EditOps.nodeOp(copy, false));
        send(main, ops, null);
    }

    /** Remove a single parent→child dependency edge and push the update. */
    public static void unlink(MainLayer main, SkillNode child, String parentId) {
        SkillNode copy = child.copy();
        if (!copy.prerequisites.removeIf(p -> p.node.equals(parentId))) return;
        JsonArray ops = new JsonArray();
        ops.add(EditOps.nodeOp(copy, false));
        send(main, ops, () -> main.status(Component.translatable("skill_atlas.ui.unlinked"), 0xFF8A93A8));
    }

    /** Hide or show selected nodes by setting their {@code hidden} flag and push the update. */
    public static void setHidden(MainLayer main, List<SkillNode> nodes, boolean hidden) {
        JsonArray ops = new JsonArray();
        for (SkillNode n : nodes) {
            // Nodes already in the requested state are skipped. If all of them are, nothing is
            // sent.
            if (n.hidden == hidden) continue;
            SkillNode c = n.copy();
            c.hidden = hidden;
            ops.add(EditOps.nodeOp(c, false));
        }
        if (!ops.isEmpty()) send(main, ops, null);
    }

    public static void delete(MainLayer main, List<SkillNode> nodes) {
        delete(main, nodes, true);
    }

    /** Delete {@code nodes}, after a confirmation unless {@code confirm} is off. */
    public static void delete(MainLayer main, List<SkillNode> nodes, boolean confirm) {
        if (nodes.isEmpty()) return;
        List<String> ids = new java.util.ArrayList<>();
        for (SkillNode n : nodes) ids.add(n.id);
        if (!confirm) {
            JsonArray ops = new JsonArray();
            ops.add(EditOps.deleteNodesOp(ids));
            send(main, ops, () -> {
                // The selection is pruned only after the server accepts the delete.
                ids.forEach(ClientAtlas.SELECTION::remove);
                main.status(Component.translatable("skill_atlas.ui.deleted", ids.size()), 0xFF8A93A8);
            });
            return;
        }
        Component message = Component.translatable("skill_atlas.ui.confirm_delete", ids.size());
        // A single node is named in the message. Larger batches show only a count.
        if (ids.size() == 1) {
            message = Component.translatable("skill_atlas.ui.confirm_delete.one", Names.node(nodes.get(0)));
        }
        main.stack.push(new ConfirmDialog(
                Component.translatable("skill_atlas.ui.delete_nodes"),
                List.of(
                        message,
                        Component.translatable("skill_atlas.ui.confirm_delete.refund")),
                Component.translatable("skill_atlas.ui.delete"),
                () -> {
                    JsonArray ops = new JsonArray();
                    ops.add(EditOps.deleteNodesOp(ids));
                    send(main, ops, () -> {
                        ids.forEach(ClientAtlas.SELECTION::remove);
                        main.status(Component.translatable("skill_atlas.ui.deleted", ids.size()), 0xFF8A93A8);
                    });
                }));
    }

    /** Key marking a node list on the system clipboard. */
    private static final String MARKER = "skill_atlas";

    /** Largest system clipboard text that is parsed as a node list. */
    private static final int MAX_CLIPBOARD = 8 * 1024 * 1024;

    /** Texts carried with the last copied or read node list; used when a pasted key is unknown to this atlas. */
    private static AtlasTexts clipboardTexts = new AtlasTexts();

    /** Copy {@code nodes} to the in-process clipboard and, as JSON, to the system clipboard. */
    public static void copy(MainLayer main, List<SkillNode> nodes) {
        if (nodes.isEmpty()) return;
        List<SkillNode> copies = new java.util.ArrayList<>();
        JsonArray arr = new JsonArray();
        AtlasDefinition picked = new AtlasDefinition();
        for (SkillNode n : nodes) {
            copies.add(n.copy());
            arr.add(n.toJson());
            // picked holds the originals and is used only to collect the text keys they reference.
            picked.nodes.put(n.id, n);
        }
        // The texts the payload's keys refer to travel with it, in every language.
        java.util.Set<String> keys = new java.util.HashSet<>();
        AtlasTexts.collect(picked, keys);
        AtlasTexts texts = new AtlasTexts();
        for (String key : keys) {
            ClientAtlas.definition.texts.entries(key).forEach((lang, text) -> texts.put(lang, key, text));
        }
        ClientAtlas.clipboard = copies;
        clipboardTexts = texts;
        JsonObject o = new JsonObject();
        o.addProperty(MARKER, "nodes");
        o.add("nodes", arr);
        o.add("texts", texts.toJson());
        // The payload is {"skill_atlas":"nodes","nodes":[...],"texts":{...}}, the shape that
        // readClipboard expects.
        Minecraft.getInstance().keyboardHandler.setClipboard(Json.COMPACT.toJson(o));
        main.status(Component.translatable("skill_atlas.ui.copied", copies.size()), 0xFF5FD6C8);
    }

    /** {@link #copy} then {@link #delete}. */
    public static void cut(MainLayer main, List<SkillNode> nodes) {
        copy(main, nodes);
        // delete asks for confirmation, so cancelling it leaves the nodes in place but still
        // copied.
        delete(main, nodes);
    }

    /**
     * The system clipboard text when it may hold a node list, or {@code null}. Only the size and
     * the marker are checked here; parsing happens in {@link #readClipboard}.
     */
    private static String systemClipboard() {
        final String s = Minecraft.getInstance().keyboardHandler.getClipboard();
        // This is a cheap substring test before any parsing. Text over 8 MiB (8,388,608
        // characters) is ignored.
        if (s == null || s.length() > MAX_CLIPBOARD || !s.contains("\"" + MARKER + "\"")) return null;
        return s;
    }

    public static boolean hasClipboard() {
        return !ClientAtlas.clipboard.isEmpty() || systemClipboard() != null;
    }

    /**
     * Resolve the clipboard; empty when it holds nothing pasteable. A node list on the system
     * clipboard takes precedence over the in-process copy.
     */
    private static List<SkillNode> readClipboard() {
        String s = systemClipboard();
        if (s != null) {
            try {
                JsonObject o = JsonParser.parseString(s).getAsJsonObject();
                // A missing marker, a non-object payload or wrong field types throw here, and the
                // catch below treats that as no payload.
                if ("nodes".equals(o.get(MARKER).getAsString())) {
                    List<SkillNode> out = new java.util.ArrayList<>();
                    for (JsonElement e : o.getAsJsonArray("nodes")) out.add(SkillNode.fromJson(e));
                    if (!out.isEmpty()) {
                        // The carried texts are replaced only when a non-empty node list was read.
                        clipboardTexts = AtlasTexts.fromJson(o.getAsJsonObject("texts"));
                        return out;
                    }
                }
            } catch (RuntimeException e) {
                // Not an atlas payload: fall back to the in-process clipboard below.
                SkillAtlas.LOGGER.debug("Ignoring clipboard content that is not a skill atlas node list: {}",
                        e.toString());
            }
        }
        List<SkillNode> out = new java.util.ArrayList<>();
        // Each paste gets fresh copies, so pasting twice does not reuse the same node objects.
        for (SkillNode n : ClientAtlas.clipboard) out.add(n.copy());
        return out;
    }

    /**
     * The text a pasted value takes: a text key unknown to this atlas is replaced by the text
     * carried with the clipboard for {@code lang}; otherwise the value is left untouched.
     */
    private static String pastedText(String raw, String lang) {
        // Non-keys and keys this atlas already defines pass through. An unknown key with no
        // carried text for lang stays as the raw key.
        if (!AtlasTexts.isKey(raw) || ClientAtlas.definition.texts.has(raw)) return raw;
        String text = clipboardTexts.resolve(raw, lang);
        return text == null ? raw : text;
    }

    /** Paste the clipboard centered on {@code (wx, wy)} as new nodes in the active category. */
    public static void paste(MainLayer main, int wx, int wy) {
        paste(main, wx, wy, true);
    }

    /**
     * Paste the clipboard centered on {@code (wx, wy)}. Node ids are preserved when free and
     * suffixed to stay unique when not. Prerequisites pointing into the pasted set are remapped;
     * with {@code external}, references to nodes that exist in this atlas are kept as well, and
     * all others are dropped.
     */
    public static void paste(MainLayer main, int wx, int wy, boolean external) {
        AtlasDefinition d = ClientAtlas.definition;
        if (!d.categories.containsKey(ClientAtlas.category)) {
            main.error(Component.translatable("skill_atlas.ui.need_category"));
            return;
        }
        List<SkillNode> src = readClipboard();
        if (src.isEmpty()) {
            main.error(Component.translatable("skill_atlas.ui.clipboard_empty"));
            return;
        }
        // Center the paste on the cursor with grid-snapped offsets (relative spacing kept).
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (SkillNode n : src) {
            minX = Math.min(minX, n.x);
            minY = Math.min(minY, n.y);
            maxX = Math.max(maxX, n.x);
            maxY = Math.max(maxY, n.y);
        }
        // Uses the midpoint of the bounding box, computed in double so min + max cannot overflow
        // int. For example, x from 0 to 100 centers on snap(50), and that point lands on wx.
        int offX = wx - CanvasView.snap((minX + (double) maxX) / 2);
        int offY = wy - CanvasView.snap((minY + (double) maxY) / 2);

        // taken grows as ids are handed out, so two clipboard nodes with the same id still get
        // distinct new ids.
        java.util.Set<String> taken = new java.util.HashSet<>(d.nodes.keySet());
        java.util.Map<String, String> ids = new java.util.HashMap<>();
        for (SkillNode n : src) {
            String id = uniqueId(n.id, taken);
            taken.add(id);
            ids.put(n.id, id);
        }
        String lang = Minecraft.getInstance().getLanguageManager().getSelected();

        JsonArray ops = new JsonArray();
        List<String> created = new java.util.ArrayList<>();
        for (SkillNode n : src) {
            SkillNode c = n.copy();
            c.id = ids.get(n.id);
            c.category = ClientAtlas.category;
            // Coordinates are clamped to ±MAX_COORD, so nodes pushed past the edge can end up
            // stacked on the border.
            c.x = Math.max(-SkillNode.MAX_COORD, Math.min(SkillNode.MAX_COORD, n.x + offX));
            c.y = Math.max(-SkillNode.MAX_COORD, Math.min(SkillNode.MAX_COORD, n.y + offY));
            // Text keys unknown to this atlas take the text carried with the clipboard.
            c.name = pastedText(c.name, lang);
            c.aliases = pastedText(c.aliases, lang);
            c.tooltip = pastedText(c.tooltip, lang);
            // Remap prerequisites to the pasted ids; with external, keep references whose target
            // exists in this atlas; drop the rest.
            c.prerequisites.clear();
            for (com.hp.skillatlas.data.Prerequisite p : n.prerequisites) {
                String mapped = ids.get(p.node);
                if (mapped != null) {
                    c.prerequisites.add(new com.hp.skillatlas.data.Prerequisite(mapped, p.line, p.level));
                } else if (external && d.nodes.containsKey(p.node)) {
                    c.prerequisites.add(p.copy());
                }
            }
            ops.add(EditOps.nodeOp(c, true));
            created.add(c.id);
        }
        send(main, ops, () -> {
            // The selection is replaced by the pasted nodes only on success.
            ClientAtlas.SELECTION.clear();
            ClientAtlas.SELECTION.addAll(created);
            main.status(Component.translatable("skill_atlas.ui.pasted", created.size()), 0xFF5FD6C8);
        });
    }
}
