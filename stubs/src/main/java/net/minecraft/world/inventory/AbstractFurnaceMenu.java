// Stand-in for Minecraft's AbstractFurnaceMenu: a furnace's input, fuel and result slots plus the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AbstractFurnaceMenu extends AbstractContainerMenu {
    private static final int PLAYER_START = 3;

    public AbstractFurnaceMenu(int containerId, Inventory inventory, Container furnace) {
        super(containerId);
        addSlot(new Slot(furnace, 0, 56, 17));
        addSlot(new Slot(furnace, 1, 56, 53));
        addSlot(new Slot(furnace, 2, 116, 35));
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < PLAYER_START
                ? moveItemStackTo(stack, PLAYER_START, slots.size())
                : moveItemStackTo(stack, 0, 1);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
