// Stand-in for Minecraft's Blocks: the registered blocks, and the block tags the mod reads.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class Blocks {
    // Blocks are created first and registered together at the end, so Items may read these fields
    // while the registries bootstrap.
    private static final Map<String, Block> PENDING = new LinkedHashMap<>();

    public static final Block AIR = block("air", new Block());
    public static final Block STONE = block("stone", new Block());
    public static final Block COBBLESTONE = block("cobblestone", new Block());
    public static final Block DIRT = block("dirt", new Block());
    public static final Block FARMLAND = block("farmland", new Block());
    public static final Block COAL_ORE = block("coal_ore", new Block());
    public static final Block DEEPSLATE_COAL_ORE = block("deepslate_coal_ore", new Block());
    public static final Block IRON_ORE = block("iron_ore", new Block());
    public static final Block DEEPSLATE_IRON_ORE = block("deepslate_iron_ore", new Block());
    public static final Block COPPER_ORE = block("copper_ore", new Block());
    public static final Block GOLD_ORE = block("gold_ore", new Block());
    public static final Block DEEPSLATE_GOLD_ORE = block("deepslate_gold_ore", new Block());
    public static final Block REDSTONE_ORE = block("redstone_ore", new Block());
    public static final Block LAPIS_ORE = block("lapis_ore", new Block());
    public static final Block EMERALD_ORE = block("emerald_ore", new Block());
    public static final Block DIAMOND_ORE = block("diamond_ore", new Block());
    public static final Block DEEPSLATE_DIAMOND_ORE = block("deepslate_diamond_ore", new Block());
    public static final Block ANCIENT_DEBRIS = block("ancient_debris", new Block());
    public static final Block OBSIDIAN = block("obsidian", new Block());
    public static final Block IRON_BLOCK = block("iron_block", new Block());
    public static final Block COAL_BLOCK = block("coal_block", new Block());
    public static final Block HAY_BLOCK = block("hay_block", new Block());
    public static final Block FURNACE = block("furnace", new Block());
    public static final Block ENCHANTING_TABLE = block("enchanting_table", new Block());
    public static final Block BARRIER = block("barrier", new Block());
    public static final Block WHEAT = block("wheat", new CropBlock());
    public static final Block CARROTS = block("carrots", new CropBlock());
    public static final Block POTATOES = block("potatoes", new CropBlock());
    public static final Block NETHER_WART = block("nether_wart", new NetherWartBlock());
    public static final Block COCOA = block("cocoa", new CocoaBlock());
    public static final Block SWEET_BERRY_BUSH = block("sweet_berry_bush", new SweetBerryBushBlock());

    static {
        PENDING.forEach((path, block) -> BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block));
        BuiltInRegistries.BLOCK.bindTag(TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores")),
                COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE,
                REDSTONE_ORE, LAPIS_ORE, EMERALD_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, ANCIENT_DEBRIS);
    }

    private Blocks() {
    }

    private static Block block(String path, Block block) {
        PENDING.put(path, block);
        return block;
    }
}
