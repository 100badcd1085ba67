// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack content reloaded with /reload; here loot tables.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public Holder() {
            // The block tables of the stand-in blocks whose vanilla drop is a single item; ores use the
            // Fortune ore-drop formula where vanilla does.
            block("stone", Items.COBBLESTONE, 1, 1, false);
            block("cobblestone", Items.COBBLESTONE, 1, 1, false);
            block("dirt", Items.DIRT, 1, 1, false);
            block("farmland", Items.DIRT, 1, 1, false);
            block("iron_ore", Items.RAW_IRON, 1, 1, true);
            block("gold_ore", Items.RAW_GOLD, 1, 1, true);
            block("diamond_ore", Items.DIAMOND, 1, 1, true);
            block("deepslate_diamond_ore", Items.DIAMOND, 1, 1, true);
            block("ancient_debris", Items.ANCIENT_DEBRIS, 1, 1, false);
            block("obsidian", Items.OBSIDIAN, 1, 1, false);
            block("iron_block", Items.IRON_BLOCK, 1, 1, false);
            block("coal_block", Items.COAL_BLOCK, 1, 1, false);
            block("hay_block", Items.HAY_BLOCK, 1, 1, false);
            block("furnace", Items.FURNACE, 1, 1, false);
            block("enchanting_table", Items.ENCHANTING_TABLE, 1, 1, false);
        }

        private void block(String block, ItemLike item, int min, int max, boolean oreDrops) {
            register(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("blocks/" + block)),
                    new LootTable(item, min, max, oreDrops));
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }

        // Stand-in: sets the loot table under a key (vanilla loads them from data packs).
        public void register(ResourceKey<LootTable> key, LootTable table) {
            lootTables.put(key, table);
        }
    }
}
