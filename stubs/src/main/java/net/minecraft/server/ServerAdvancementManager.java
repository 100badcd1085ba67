// Stand-in for Minecraft's ServerAdvancementManager: the advancements the server knows, by id (a few vanilla ones).
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    /**
     * Only these five fixed advancements exist, without criteria or rewards, unlike Minecraft,
     * which loads all advancements from data packs.
     */
    public ServerAdvancementManager() {
        add("story/root", null, "Minecraft", Items.STONE);
        add("story/mine_stone", "story/root", "Stone Age", Items.COBBLESTONE);
        add("story/smelt_iron", "story/mine_stone", "Acquire Hardware", Items.IRON_INGOT);
        add("story/mine_diamond", "story/smelt_iron", "Diamonds!", Items.DIAMOND);
        add("recipes/root", null, null, null);
    }

    private void add(String path, String parent, String title, Item icon) {
        Identifier id = Identifier.withDefaultNamespace(path);
        Optional<DisplayInfo> display = title == null ? Optional.empty()
                : Optional.of(new DisplayInfo(new ItemStackTemplate(icon), Component.literal(title), Component.empty()));
        Optional<Identifier> parentId = Optional.ofNullable(parent).map(Identifier::withDefaultNamespace);
        advancements.put(id, new AdvancementHolder(id, new Advancement(parentId, display)));
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
