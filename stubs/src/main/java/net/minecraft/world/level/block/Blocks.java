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
    public static final Block IRON_ORE = block("iron_ore", new Block());
    public static final Block GOLD_ORE = block("gold_ore", new Block());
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
    public static final Block SWEET_BERRY_BUSH = block("sweet_berry_bush", new SweetBerryBushBlock());

    static {
        // Registers everything in one pass after all fields are built, unlike Minecraft, which
        // registers each block as its field is initialised.
        PENDING.forEach((path, block) -> BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block));
        // The ores tag is fixed in code to these five blocks. In Minecraft, tags come from loaded
        // data, and the common ores tag lists many more ores.
        BuiltInRegistries.BLOCK.bindTag(TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores")),
                IRON_ORE, GOLD_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, ANCIENT_DEBRIS);
    }

    private static Block block(String path, Block block) {
        PENDING.put(path, block);
        return block;
    }
}
