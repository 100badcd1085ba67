// Stand-in for Minecraft's LootTable: one drop with a count range, optionally multiplied by the tool's Fortune.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(null, 0, 0, false);

    private final Item item;
    private final int min;
    private final int max;
    private final boolean oreDrops;

    // Stand-in constructor: drops min..max of the item; ore drops multiply the count like vanilla Fortune does.
    public LootTable(ItemLike item, int min, int max, boolean oreDrops) {
        this.item = item == null ? null : item.asItem();
        this.min = min;
        this.max = max;
        this.oreDrops = oreDrops;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> drops = new ObjectArrayList<>();
        if (item == null) {
            return drops;
        }
        RandomSource random = params.getLevel().getRandom();
        int count = min + (max > min ? random.nextInt(max - min + 1) : 0);
        if (oreDrops) {
            int fortune = fortune(params);
            if (fortune > 0) {
                count *= Math.max(0, random.nextInt(fortune + 2) - 1) + 1;
            }
        }
        while (count > 0) {
            ItemStack stack = new ItemStack(item, Math.min(count, item.getDefaultMaxStackSize()));
            count -= stack.getCount();
            drops.add(stack);
        }
        return drops;
    }

    private static int fortune(LootParams params) {
        ItemInstance tool = params.getOptionalParameter(LootContextParams.TOOL);
        if (tool == null) {
            return 0;
        }
        return params.getLevel().registryAccess().lookup(Registries.ENCHANTMENT)
                .flatMap(registry -> registry.get(Enchantments.FORTUNE))
                .map(fortune -> EnchantmentHelper.getItemEnchantmentLevel(fortune, tool))
                .orElse(0);
    }
}
