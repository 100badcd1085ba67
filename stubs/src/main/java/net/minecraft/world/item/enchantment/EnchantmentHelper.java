// Stand-in for Minecraft's EnchantmentHelper: reads and updates the enchantments component of stacks.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public final class EnchantmentHelper {
    // The component the enchantments are stored under in a stack's component patch.
    private static final Identifier ENCHANTMENTS = Identifier.withDefaultNamespace("enchantments");

    public static ItemEnchantments getEnchantmentsForCrafting(ItemInstance stack) {
        DataComponentPatch patch = switch (stack) {
            case ItemStack itemStack -> itemStack.getComponentsPatch();
            case ItemStackTemplate template -> template.components();
            default -> DataComponentPatch.EMPTY;
        };
        Map<Identifier, Integer> levels = new LinkedHashMap<>();
        if (patch.components().get(ENCHANTMENTS) instanceof CompoundTag tag) {
            for (String key : tag.keySet()) {
                Identifier id = Identifier.tryParse(key);
                int level = tag.getIntOr(key, 0);
                if (id != null && level > 0) {
                    levels.put(id, level);
                }
            }
        }
        return levels.isEmpty() ? ItemEnchantments.EMPTY : new ItemEnchantments(levels);
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemInstance stack) {
        return getEnchantmentsForCrafting(stack).getLevel(enchantment);
    }

    /**
     * Checks only the enchantments component, unlike Minecraft, which also counts stored
     * enchantments such as those on enchanted books.
     */
    public static boolean hasAnyEnchantments(ItemStack stack) {
        return !getEnchantmentsForCrafting(stack).isEmpty();
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> change) {
        ItemEnchantments before = getEnchantmentsForCrafting(stack);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(before);
        change.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        if (result.equals(before)) {
            return result;
        }
        // Always writes the enchantments component, even for enchanted books, where Minecraft
        // writes stored enchantments instead.
        CompoundTag tag = new CompoundTag();
        result.levels().forEach((id, level) -> tag.put(id.toString(), IntTag.valueOf(level)));
        Map<Identifier, Tag> component = new LinkedHashMap<>();
        component.put(ENCHANTMENTS, tag);
        stack.applyComponentsAndValidate(DataComponentPatch.of(component));
        return result;
    }
}
