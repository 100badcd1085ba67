// Stand-in for Minecraft's Items: the registered items, and the item tags the mod reads.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    // Items are created first and registered together at the end (see Blocks).
    private static final Map<String, Item> PENDING = new LinkedHashMap<>();

    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item IRON_ORE = block("iron_ore", Blocks.IRON_ORE);
    public static final Item GOLD_ORE = block("gold_ore", Blocks.GOLD_ORE);
    public static final Item DIAMOND_ORE = block("diamond_ore", Blocks.DIAMOND_ORE);
    public static final Item DEEPSLATE_DIAMOND_ORE = block("deepslate_diamond_ore", Blocks.DEEPSLATE_DIAMOND_ORE);
    public static final Item ANCIENT_DEBRIS = block("ancient_debris", Blocks.ANCIENT_DEBRIS);
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item IRON_BLOCK = block("iron_block", Blocks.IRON_BLOCK);
    public static final Item COAL_BLOCK = block("coal_block", Blocks.COAL_BLOCK);
    public static final Item HAY_BLOCK = block("hay_block", Blocks.HAY_BLOCK);
    public static final Item FURNACE = block("furnace", Blocks.FURNACE);
    public static final Item ENCHANTING_TABLE = block("enchanting_table", Blocks.ENCHANTING_TABLE);
    public static final Item BARRIER = block("barrier", Blocks.BARRIER);
    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT);
    public static final Item SWEET_BERRIES = block("sweet_berries", Blocks.SWEET_BERRY_BUSH);
    public static final Item WHEAT = item("wheat", 64);
    public static final Item BEETROOT_SEEDS = item("beetroot_seeds", 64);
    public static final Item MELON_SEEDS = item("melon_seeds", 64);
    public static final Item PUMPKIN_SEEDS = item("pumpkin_seeds", 64);
    public static final Item COAL = item("coal", 64);
    public static final Item RAW_IRON = item("raw_iron", 64);
    public static final Item RAW_COPPER = item("raw_copper", 64);
    public static final Item RAW_GOLD = item("raw_gold", 64);
    public static final Item IRON_INGOT = item("iron_ingot", 64);
    public static final Item GOLD_INGOT = item("gold_ingot", 64);
    public static final Item NETHERITE_SCRAP = item("netherite_scrap", 64);
    public static final Item DIAMOND = item("diamond", 64);
    public static final Item EMERALD = item("emerald", 64);
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", 64);
    public static final Item BOOK = item("book", 64);
    public static final Item ENCHANTED_BOOK = item("enchanted_book", 1);
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle", 64);
    public static final Item APPLE = item("apple", 64);
    public static final Item GOLDEN_APPLE = item("golden_apple", 64);
    public static final Item GOLDEN_CARROT = item("golden_carrot", 64);
    public static final Item GLISTERING_MELON_SLICE = item("glistering_melon_slice", 64);
    public static final Item SUGAR = item("sugar", 64);
    public static final Item COD = item("cod", 64);
    public static final Item BONE = item("bone", 64);
    public static final Item FEATHER = item("feather", 64);
    public static final Item LEATHER = item("leather", 64);
    public static final Item RABBIT_FOOT = item("rabbit_foot", 64);
    public static final Item GHAST_TEAR = item("ghast_tear", 64);
    public static final Item BLAZE_ROD = item("blaze_rod", 64);
    public static final Item BLAZE_POWDER = item("blaze_powder", 64);
    public static final Item PHANTOM_MEMBRANE = item("phantom_membrane", 64);
    public static final Item SHULKER_SHELL = item("shulker_shell", 64);
    public static final Item NAUTILUS_SHELL = item("nautilus_shell", 64);
    public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea", 64);
    public static final Item PRISMARINE_SHARD = item("prismarine_shard", 64);
    public static final Item NETHER_STAR = item("nether_star", 64);
    public static final Item ENDER_PEARL = item("ender_pearl", 16);
    public static final Item ENDER_EYE = item("ender_eye", 64);
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", 1);
    public static final Item FISHING_ROD = item("fishing_rod", 1);
    public static final Item ELYTRA = item("elytra", 1);
    public static final Item GOLDEN_HOE = item("golden_hoe", 1);
    public static final Item GOLDEN_PICKAXE = item("golden_pickaxe", 1);
    public static final Item GOLDEN_SWORD = item("golden_sword", 1);
    public static final Item IRON_PICKAXE = item("iron_pickaxe", 1);
    public static final Item IRON_SWORD = item("iron_sword", 1);
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", 1);
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", 1);
    public static final Item NETHERITE_CHESTPLATE = item("netherite_chestplate", 1);
    public static final Item LEATHER_BOOTS = item("leather_boots", 1);
    public static final Item DIAMOND_BOOTS = item("diamond_boots", 1);
    public static final Item TURTLE_HELMET = item("turtle_helmet", 1);

    static {
        // Registers everything in one pass after all fields are built, unlike Minecraft, which
        // registers each item as its field is initialised.
        PENDING.forEach((path, item) -> BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item));
        // Tags are bound in code with fixed members here. In Minecraft they come from loaded tag
        // data, and the common seeds and ores tags list more items than these.
        BuiltInRegistries.ITEM.bindTag(tag("seeds"), WHEAT_SEEDS, BEETROOT_SEEDS, MELON_SEEDS, PUMPKIN_SEEDS);
        BuiltInRegistries.ITEM.bindTag(tag("raw_materials"), RAW_IRON, RAW_COPPER, RAW_GOLD);
        BuiltInRegistries.ITEM.bindTag(tag("ores"), IRON_ORE, GOLD_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, ANCIENT_DEBRIS);
    }

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path));
    }

    private static Item block(String path, Block block) {
        Item item = new BlockItem(block, new Item.Properties());
        PENDING.put(path, item);
        return item;
    }

    private static Item item(String path, int maxStackSize) {
        Item item = new Item(new Item.Properties().stacksTo(maxStackSize));
        PENDING.put(path, item);
        return item;
    }
}
