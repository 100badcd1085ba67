// Stand-in for Minecraft's AbstractFurnaceMenu: a furnace's input, fuel and result slots plus the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AbstractFurnaceMenu extends AbstractContainerMenu {
    public AbstractFurnaceMenu(int containerId, Inventory inventory, Container furnace) {
        super(containerId);
        addSlot(new Slot(furnace, 0, 56, 17));
        addSlot(new Slot(furnace, 1, 56, 53));
        addSlot(new Slot(furnace, 2, 116, 35));
        addStandardInventorySlots(inventory, 8, 84);
    }

    // Shift-click moves are not played on the stand-in; the method is FurnaceQuickMoveMixin's target.
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
