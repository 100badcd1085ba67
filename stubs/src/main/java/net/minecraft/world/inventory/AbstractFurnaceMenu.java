// Stand-in for Minecraft's AbstractFurnaceMenu: a furnace's input, fuel and result slots plus the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class AbstractFurnaceMenu extends AbstractContainerMenu {
    public AbstractFurnaceMenu(int containerId, Inventory inventory, Container furnace) {
        super(containerId);
        // Plain slots here accept anything.
        addSlot(new Slot(furnace, 0, 56, 17));
        addSlot(new Slot(furnace, 1, 56, 53));
        addSlot(new Slot(furnace, 2, 116, 35));
        addStandardInventorySlots(inventory, 8, 84);
    }
}
