// Stand-in for Minecraft's ItemStackTemplate: an immutable description of a stack that creates fresh stacks.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentPatch;

public record ItemStackTemplate(Item item, int count, DataComponentPatch components) implements ItemInstance {
    public ItemStackTemplate(Item item) {
        this(item, 1, DataComponentPatch.EMPTY);
    }

    @Override
    public Item getItem() {
        return item;
    }

    @Override
    public int getCount() {
        return count;
    }

    public ItemStack create() {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponentsAndValidate(components);
        return stack;
    }
}
