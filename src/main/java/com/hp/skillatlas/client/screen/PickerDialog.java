package com.hp.skillatlas.client.screen;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.StackComponents;
import com.hp.skillatlas.client.ClientAtlas;
import com.hp.skillatlas.client.Icons;
import com.hp.skillatlas.client.Names;
import com.hp.skillatlas.client.PinyinText;
import com.hp.skillatlas.client.ui.Button;
import com.hp.skillatlas.client.ui.Dialog;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.client.ui.ListView;
import com.hp.skillatlas.client.ui.Sprites;
import com.hp.skillatlas.client.ui.TextInput;
import com.hp.skillatlas.client.ui.Ui;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.mixin.TextureManagerAccess;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.fml.ModList;

import org.lwjgl.glfw.GLFW;

/**
 * Searchable modal picker with pinyin-aware search and optional tabs, plus built-in pickers for
 * items (all registered + inventory-owned), blocks, entities, attributes, effects, advancements,
 * tags, skill nodes, and resource-pack textures (as a thumbnail grid).
 * A modal {@link Dialog}: one at a time, nothing else receives input meanwhile.
 */
public final class PickerDialog extends Dialog {
    // ===== Icon drawing =====

    /** Draws an icon into a square of the given side at (x, y). */
    public interface IconDrawer {
        void draw(float x, float y, float size);
    }

    /** One pickable entry. {@code name} is the display text; the search forms derive from it
     *  and from the id. */
    public static final class Entry {
        public final String id;
        public final Component name;
        public final IconDrawer icon;
        /** Mod name or category, depending on the picker; shown in the tooltip. */
        public final Component detail;

        /** SNBT of the stack's components for inventory entries with a non-empty component
         *  patch, for callers recording an item stack. Empty otherwise. */
        public String nbt = "";

        /** Romanized search tokens, built lazily on first search. */
        private String[] forms;

        public Entry(String id, Component name, IconDrawer icon, Component detail) {
            this.id = id; this.name = name; this.icon = icon; this.detail = detail;
        }

        private String[] forms() {
            if (forms == null) {
                // Forms are built once from the name string resolved at first search. A later
                // change to that string is not reflected.
                String[] f = PinyinText.forms(name.getString());
                String[] out = new String[f.length + 1];
                System.arraycopy(f, 0, out, 0, f.length);
                // The lowercase id is searchable too.
                out[f.length] = id.toLowerCase(Locale.ROOT);
                forms = out;
            }
            return forms;
        }
    }

    /** A tab (item picker's all/inventory split): its rows and an optional localized label
     *  ({@code Component.empty()} for a single unlabeled list). */
    public record Mode(Component label, List<Entry> entries) {}

    /** A match with its strength: 3 exact, 2 prefix, 1 substring. */
    private record Scored(Entry entry, int score) {}

    // ===== State =====

    /** modid -> display name, memoized: the mod list is fixed for the process lifetime. */
    private static final Map<String, Component> MOD_NAMES = new HashMap<>();

    /** memory key -> last chosen tab, kept across picker re-opens. */
    private static final Map<String, Integer> LAST_MODE = new HashMap<>();

    private final List<Mode> modes;
    private final String memory;
    private final Consumer<Entry> onPick;

    private List<Entry> all;
    private int mode;
    /** True for node pickers: rows and tooltips also show the entry id. */
    private boolean showIds;
    private ListView<Entry> list;
    private String query = "";

    /**
     * Plain-string variant for vanilla-data pickers: every pick reports the entry's id.
     *
     * @param entries the full set; search is case-insensitive substring + pinyin over the names
     */
    public PickerDialog(Component title, List<Entry> entries, Consumer<String> onPick) {
        // All plain-string pickers share the memory key "". With a single mode the clamp always
        // lands on 0, so the sharing has no effect.
        this(title, List.of(new Mode(Component.empty(), entries)), "", e -> onPick.accept(e.id));
    }

    /**
     * @param modes the tabs; one mode renders without a tab row
     * @param memory key under which the last chosen tab is remembered
     * @param onPick receives the chosen entry
     */
    public PickerDialog(Component title, List<Mode> modes, String memory, Consumer<Entry> onPick) {
        super(title, 300, 300);
        this.modes = modes;
        this.memory = memory;
        this.onPick = onPick;
        // The remembered tab is clamped into [0, modes.size() - 1] in case the stored index is out
        // of range. modes must not be empty: the clamp then yields 0 and modes.get(0) throws.
        mode = Math.max(0, Math.min(modes.size() - 1, LAST_MODE.getOrDefault(memory, 0)));
        all = modes.get(mode).entries();
    }

    // ===== Built-in library pickers =====

    /** The owning mod's display name in a light blue tint; falls back to the modid. */
    private static Component modName(Identifier id) {
        // Computed once per namespace. Unknown namespaces fall back to the raw modid text.
        return MOD_NAMES.computeIfAbsent(id.getNamespace(), ns -> {
            String name = ModList.get().getModContainerById(ns)
                .map(c -> c.getModInfo().getDisplayName()).orElse(ns);
            return Component.literal(name).withStyle(s -> s.withColor(0x7FA8FF));
        });
    }

    private static IconDrawer stackIcon(ItemStack stack) {
        return (x, y, size) -> Gfx.item(stack, x, y, size);
    }

    /** A 12px UI icon by index, centered in the square. */
    private static IconDrawer spriteIcon(int index) {
        // Example: in an 18px square the 12px sprite is offset 3px on each axis.
        return (x, y, size) -> Gfx.icon(index, x + (size - 12) / 2f, y + (size - 12) / 2f, 0xFFB8BED0);
    }

    /** Picks {@code namespace:path} item ids. */
    public static PickerDialog items(Consumer<String> onPick) {
        return itemStacks(e -> onPick.accept(e.id));
    }

    /** Like {@link #items} but reports the whole entry, including the component SNBT of
     *  inventory stacks. */
    public static PickerDialog itemStacks(Consumer<Entry> onPick) {
        List<Entry> all = new ArrayList<>();
        for (var e : BuiltInRegistries.ITEM.entrySet()) {
            var item = e.getValue();
            // AIR is excluded since it has no visible stack to show or pick.
            if (item == Items.AIR) continue;
            var id = e.getKey().identifier();
            // Registry entries use a fresh default stack, so their nbt stays empty.
            all.add(new Entry(id.toString(), new ItemStack(item).getHoverName(),
                stackIcon(new ItemStack(item)), modName(id)));
        }

        List<Entry> owned = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        var player = Minecraft.getInstance().player;
        if (player != null) {
            var inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;
                Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (id == null) continue;
                String nbt = "";
                if (!stack.getComponentsPatch().isEmpty()) {
                    nbt = StackComponents.tag(stack).toString();
                }
                // The dedupe key is id plus component SNBT. Identical stacks in several slots
                // collapse to one entry, while the same item with different components gets one
                // entry per variant.
                if (seen.add(id + nbt)) {
                    var e = new Entry(id.toString(), stack.getHoverName(),
                        stackIcon(stack.copyWithCount(1)), modName(id));
                    e.nbt = nbt;
                    owned.add(e);
                }
            }
        }
        var modes = List.of(
            new Mode(Component.translatable("skill_atlas.ui.pick.all_items"), all),
            new Mode(Component.translatable("skill_atlas.ui.pick.inventory_items"), owned));
        return new PickerDialog(
            Component.translatable("skill_atlas.ui.pick.item"), modes, "items", onPick).grid(20);
    }

    /**
     * Picks a resource-pack texture. Entries sort alphabetically. Each caches its PNG header so
     * the thumbnail draws at its aspect (a 32x96 animation strip shows one 32x32 frame); textures
     * loaded for thumbnails are released when the dialog closes. Thumbnails load lazily as they
     * are drawn.
     */
    public static PickerDialog textures(Consumer<String> onPick) {
        List<Identifier> ids = new ArrayList<>(Minecraft.getInstance().getResourceManager()
            .listResources("textures", id -> id.getPath().endsWith(".png")).keySet());
        ids.sort(Comparator.comparing(Identifier::toString));

        List<Entry> out = new ArrayList<>(ids.size());
        // Bound before the lambdas below: they capture the dialog (for per-thumb caching).
        PickerDialog d = new PickerDialog(Component.translatable("skill_atlas.ui.pick.texture"),
            List.of(new Mode(Component.empty(), out)), "textures", e -> onPick.accept(e.id));
        d.grid(38);
        for (var rl : ids) {
            // Example: minecraft:textures/block/stone.png is labeled "minecraft:block/stone.png",
            // while the entry id keeps the full path.
            String path = rl.getPath().substring("textures/".length());
            out.add(new Entry(rl.toString(), Component.literal(rl.getNamespace() + ":" + path),
                (x, y, size) -> d.thumb(rl, x, y, size), modName(rl)));
        }
        SkillAtlas.LOGGER.debug("Texture picker listed {} png resources", out.size());
        return d;
    }

    /** Switches to the grid look: square cells of side {@code size}. */
    private PickerDialog grid(float size) {
        cell = size;
        // The cell side doubles as the row height, truncated to whole pixels.
        rowHeight = (int) size;
        return this;
    }

    /**
     * Zero, the default, means list layout. grid() sets it to a positive side.
     */
    private float cell;

    /** Reads just the {w,h} from a resource's PNG header (the first 24 bytes). Falls back to
     *  {1,1} for unreadable and bogus headers alike. */
    private int[] pngSize(Identifier rl) {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(rl)) {
            byte[] head = in.readNBytes(24);
            // A short read (a file under 24 bytes) or a non-positive size falls through to {1,1}.
            // Sizes of 2^31 or more read as negative ints and are caught by the same check.
            if (head.length == 24) {
                // IHDR: width at bytes 16-19, height at 20-23, big-endian.
                var b = ByteBuffer.wrap(head);
                int w = b.getInt(16), h = b.getInt(20);
                if (w > 0 && h > 0) return new int[]{w, h};
            }
        } catch (IOException e) {
            SkillAtlas.LOGGER.debug("Failed to read texture header {}: {}", rl, e.toString());
        }
        // {1,1} makes thumb treat the texture as square and draw it whole.
        return new int[]{1, 1};
    }

    /** Draws one thumbnail at its on-disk aspect: square textures fill the cell, vertical strips
     *  show their first w x w frame. */
    private void thumb(Identifier rl, float x, float y, float size) {
        TextureManager manager = Minecraft.getInstance().getTextureManager();
        // Remember textures this dialog caused to load so onClosed can release them.
        var loaded = ((TextureManagerAccess) manager).skillAtlas$textures();
        // Only textures the manager did not already hold are recorded, so onClosed never releases
        // one that something else loaded. The recorded object is whatever getTexture returns for
        // the id.
        if (!loaded.containsKey(rl)) thumbs.put(rl, manager.getTexture(rl));
        // The header is read once per resource for the life of this dialog, not on every frame.
        int[] sz = thumbSizes.computeIfAbsent(rl, this::pngSize);
        float w = sz[0], h = sz[1], v1 = 1;
        // Vertical strips whose height is a multiple of the width are treated as animation
        // frames running top to bottom: only the first frame is shown.
        if (h > w && h % w == 0) {
            v1 = w / h;
            h = w;
        }
        // Fit-to-cell, centered, preserving aspect: a texture can be any rectangle.
        float scale = size / Math.max(w, h);
        float dw = w * scale, dh = h * scale;
        Gfx.texture(rl, x + (size - dw) / 2, y + (size - dh) / 2, dw, dh, 0, 0, 1, v1, 0xFFFFFFFF);
    }

    /** Resource location -> PNG {w, h}, cached per resource. */
    private final Map<Identifier, int[]> thumbSizes = new HashMap<>();
    /** Textures this dialog loaded into the TextureManager, released again in {@link #onClosed}. */
    private final Map<Identifier, AbstractTexture> thumbs = new HashMap<>();

    @Override
    public void onClosed() {
        super.onClosed();
        TextureManager manager = Minecraft.getInstance().getTextureManager();
        var loaded = ((TextureManagerAccess) manager).skillAtlas$textures();
        // Release only what this dialog registered and nothing since replaced: if the entry was
        // swapped, the current one isn't ours.
        thumbs.forEach((id, texture) -> {
            // Identity comparison: the id is released only if the manager still maps it to the
            // exact object recorded in thumbs.
            if (loaded.get(id) == texture) manager.release(id);
        });
        thumbs.clear();
    }

    /** Block ids; blocks without an item get a generic icon. */
    public static PickerDialog blocks(Consumer<String> onPick) {
        List<Entry> out = new ArrayList<>();
        for (var e : BuiltInRegistries.BLOCK.entrySet()) {
            var block = e.getValue();
            var id = e.getKey().identifier();
            // Any block whose path is "air" is skipped, whatever its namespace.
            if (id.getPath().equals("air")) continue;
            IconDrawer icon = spriteIcon(Sprites.FOLDER);
            // asItem returning AIR means the block has no item form, so the generic folder icon
            // stays.
            if (block.asItem() != Items.AIR) icon = stackIcon(new ItemStack(block.asItem()));
            out.add(new Entry(id.toString(), block.getName(), icon, modName(id)));
        }
        return new PickerDialog(Component.translatable("skill_atlas.ui.pick.block"), out, onPick)
            .grid(20);
    }

    /** Entity type ids, named by their description; the spawn egg serves as icon when present. */
    public static PickerDialog entities(Consumer<String> onPick) {
        List<Entry> out = new ArrayList<>();
        for (var e : BuiltInRegistries.ENTITY_TYPE.entrySet()) {
            var type = e.getValue();
            var id = e.getKey().identifier();
            IconDrawer icon = spriteIcon(Sprites.TARGET);
            var egg = SpawnEggItem.byId(type);
            if (egg.isPresent()) icon = stackIcon(new ItemStack(egg.get().value()));
            out.add(new Entry(id.toString(), type.getDescription(), icon, modName(id)));
        }
        return new PickerDialog(Component.translatable("skill_atlas.ui.pick.entity"), out, onPick);
    }

    public static PickerDialog attributes(Consumer<String> onPick) {
        List<Entry> out = new ArrayList<>();
        for (var e : BuiltInRegistries.ATTRIBUTE.entrySet()) {
            var id = e.getKey().identifier();
            out.add(new Entry(id.toString(),
                Component.translatable(e.getValue().getDescriptionId()), spriteIcon(Sprites.STAR), modName(id)));
        }
        return new PickerDialog(Component.translatable("skill_atlas.ui.pick.attribute"), out, onPick);
    }

    /** Mob effect icons come from the game's own GUI sprites, drawn from their 18-pixel frame. */
    public static PickerDialog effects(Consumer<String> onPick) {
        List<Entry> out = new ArrayList<>();
        for (var e : BuiltInRegistries.MOB_EFFECT.entrySet()) {
            var effect = e.getValue();
            var id = e.getKey().identifier();
            IconDrawer icon = (x, y, size) -> {
                // The sprite is looked up on every draw rather than once per entry.
                var sprite = Gui.getMobEffectSprite(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect));
                Gfx.flush();
                // Draw through Gfx's own pose stack, scaled from the sprite's 18px frame.
                var pose = Gfx.pose();
                pose.pushMatrix();
                pose.translate(x, y);
                // With a 22px grid cell, renderRow passes size 22 - 4 = 18, so the scale is
                // exactly 1.
                pose.scale(size / 18f, size / 18f);
                Gfx.graphics().blitSprite(RenderPipelines.GUI_TEXTURED, sprite, 0, 0, 18, 18);
                pose.popMatrix();
            };
            out.add(new Entry(id.toString(), effect.getDisplayName(), icon, modName(id)));
        }
        return new PickerDialog(Component.translatable("skill_atlas.ui.pick.effect"), out, onPick)
            .grid(22);
    }

    /** Every advancement with a display in the session tree (vanilla and mods alike). */
    public static PickerDialog advancements(Consumer<String> onPick) {
        List<Entry> out = new ArrayList<>();
        var conn = Minecraft.getInstance().getConnection();
        // With no connection the list stays empty and the dialog shows the no-results text.
        if (conn != null) {
            for (var node : conn.getAdvancements().getTree().nodes()) {
                var a = node.holder();
                var display = a.value().display().orElse(null);
                // Advancements without a display have no title or icon to show and are left out.
                if (display == null) continue;
                out.add(new Entry(a.id().toString(), display.getTitle(),
                    stackIcon(display.getIcon().create()), modName(a.id())));
            }
        }
        out.sort(Comparator.comparing(e -> e.id));
        return new PickerDialog(Component.translatable("skill_atlas.ui.pick.advancement"), out, onPick);
    }

    /** Tags in a registry, stored as {@code #namespace:path}. */
    public static <T> PickerDialog tags(ResourceKey<? extends Registry<T>> registry,
                                        Consumer<String> onPick) {
        List<Entry> out = new ArrayList<>();
        var conn = Minecraft.getInstance().getConnection();
        if (conn != null) {
            Optional<? extends Registry<T>> reg = conn.registryAccess().lookup(registry);
            reg.ifPresent(r -> r.getTags().map(t -> t.key()).forEach(tag -> {
                // The stored id carries the leading '#', so callers receive "#namespace:path".
                String id = "#" + tag.location();
                out.add(new Entry(id, Names.tag(id), spriteIcon(Sprites.FOLDER), modName(tag.location())));
            }));
        }
        out.sort(Comparator.comparing(e -> e.id));
        return new PickerDialog(Component.translatable("skill_atlas.ui.pick.tag"), out, onPick);
    }

    /** Nodes matching {@code filter}, ordered by category then name; the color-coded category
     *  is the entry's detail. */
    public static PickerDialog nodes(Predicate<SkillNode> filter, Consumer<String> onPick) {
        List<Entry> out = new ArrayList<>();
        var order = new ArrayList<>(ClientAtlas.definition.categories.keySet());
        var sorted = new ArrayList<>(ClientAtlas.definition.nodes.values());
        // A node whose category is missing from the map gets index -1 and sorts before every
        // listed category.
        sorted.sort(Comparator.comparingInt((SkillNode n) -> order.indexOf(n.category))
            .thenComparing(Names::nodePlain));
        for (var n : sorted) {
            // Filtering happens after the sort, so the filter never changes the relative order.
            if (!filter.test(n)) continue;
            var c = ClientAtlas.definition.categories.get(n.category);
            Component detail = Component.empty();
            if (c != null) {
                detail = Names.category(c).withStyle(s -> s.withColor(0x8A93A8));
            }
            out.add(new Entry(n.id, Names.node(n),
                (x, y, size) -> Icons.draw(n.icon, x, y, size), detail));
        }
        var picker = new PickerDialog(Component.translatable("skill_atlas.ui.pick.node"), out, onPick);
        // Set after construction but before build runs, since build and renderRow read them.
        picker.showIds = true;
        picker.prefW = 380;
        return picker;
    }

    // ===== View / composition =====

    private TextInput search;
    private int rowHeight = 18;

    private List<Entry> filtered() {
        String q = PinyinText.normalize(query);
        // An empty query returns the mode's own list itself, unscored and in source order.
        if (q.isEmpty()) return all;
        List<Scored> scored = new ArrayList<>();
        for (Entry e : all) {
            int best = 0;
            for (String f : e.forms()) {
                // Each entry keeps the best score over all its forms, so an exact hit on any form
                // outranks prefix hits.
                if (f.equals(q)) { best = Math.max(best, 3); }
                else if (f.startsWith(q)) { best = Math.max(best, 2); }
                else if (f.contains(q)) { best = Math.max(best, 1); }
            }
            if (best > 0) scored.add(new Scored(e, best));
        }
        // List.sort is stable, so entries with equal scores keep their source order, which is
        // alphabetical for the sorted pickers. Negating a score of 1 to 3 cannot overflow.
        scored.sort(Comparator.comparingInt(sc -> -sc.score));
        List<Entry> out = new ArrayList<>(scored.size());
        for (Scored s : scored) out.add(s.entry);
        return out;
    }

    private void refresh() {
        List<Entry> items = filtered();
        list.setItems(items);
        // Filtering can shrink the list below the old scroll offset, so scrolling restarts at the
        // top.
        list.resetScroll();
        setStatus(Component.translatable("skill_atlas.ui.pick.count", items.size()), 0xFF8A93A8);
    }

    private void pick(Entry e) {
        // The dialog is closed before the callback runs, so the callback sees it already closed.
        close();
        onPick.accept(e);
    }

    @Override
    protected void build() {
        float top = contentY();
        if (modes.size() > 1) {
            // Tabs split the content width evenly.
            float bw = contentW() / modes.size();
            for (int i = 0; i < modes.size(); i++) {
                int idx = i;
                Button b = add(new Button(modes.get(i).label(), () -> {
                    // Switching tabs keeps the current query and refilters the new tab's entries.
                    mode = idx;
                    LAST_MODE.put(memory, idx);
                    all = modes.get(idx).entries();
                    refresh();
                }));
                b.active(() -> mode == idx);
                // Each tab is 2px narrower than its slot, leaving a gap between buttons.
                b.bounds(contentX() + bw * i, top, bw - 2, 16);
            }
            // 16px tab height plus a 4px gap.
            top += 20;
        }
        search = add(new TextInput(query));
        search.max(64).placeholder(Component.translatable("skill_atlas.ui.search"));
        search.bounds(contentX(), top, contentW(), 16);
        search.onChange = s -> { query = s; refresh(); };
        search.onEnter = () -> {
            // Enter takes the first row of the filtered list, which is the best-scoring match.
            if (!list.items().isEmpty()) pick(list.items().get(0));
        };

        list = add(new ListView<>(this::renderRow));
        list.rowHeight = rowHeight;
        list.cellWidth = cell;
        // The list fills everything below the search field (16px field plus a 4px gap).
        list.bounds(contentX(), top + 20, contentW(), contentY() + contentH() - top - 20);
        list.empty = Component.translatable("skill_atlas.ui.no_results");
        // Only button 0 picks. Other buttons are ignored.
        list.onClick = (e, button) -> { if (button == 0) pick(e); };
        // Rows crop long text to one line: full name/detail on hover.
        list.tooltips = e -> {
            List<Component> lines = new ArrayList<>();
            lines.add(e.name);
            if (showIds) {
                lines.add(Component.translatable("skill_atlas.ui.pick.node_id", e.id)
                    .withStyle(s -> s.withColor(0x8A93A8)));
            }
            // A null or empty detail adds no tooltip line. Node entries without a known category
            // carry an empty detail.
            if (e.detail != null && !e.detail.getString().isEmpty()) lines.add(e.detail);
            return lines;
        };

        footer(new Button(Component.translatable("skill_atlas.ui.cancel"), this::close));
        refresh();
        Ui.focus(search);
    }

    @Override
    public boolean key(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE) { close(); return true; }
        return super.key(key, scan, mods);
    }

    /** Grid cells draw only the icon; list rows draw icon, name and, for node pickers, the id. */
    private void renderRow(Entry e, float rx, float ry, float rw, float rh, boolean hovered) {
        // A positive cell means grid layout: the icon alone, 2px inset on each side.
        if (cell > 0) {
            float s = Math.min(rw, rh) - 4;
            e.icon.draw(rx + (rw - s) / 2, ry + (rh - s) / 2, s);
            return;
        }
        float iconSize = rh - 2;
        e.icon.draw(rx + 2, ry + 1, iconSize);
        int color = hovered ? 0xFFFFFFFF : 0xFFE8E2D0;
        float tx = rx + iconSize + 6;
        float maxW = rw - iconSize - 10;
        // Centers the 8px-high text line vertically in the row.
        float y = ry + (rh - 8) / 2;
        if (showIds) {
            // The id is capped at half the text width, and the name gets what remains minus an 8px
            // gap.
            Component disp = Gfx.ellipsize(Component.literal(e.id), maxW * 0.5f);
            float idw = Gfx.width(disp);
            Gfx.text(disp, rx + rw - idw - 4, y, 0xFF8A93A8);
            maxW -= idw + 8;
        }
        Component shown = Gfx.ellipsize(e.name, maxW);
        Gfx.text(shown.getVisualOrderText(), tx, y, color, true);
    }
}
