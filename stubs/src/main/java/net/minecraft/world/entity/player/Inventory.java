// Stand-in for Minecraft's Inventory: a player's 36 main slots, 4 armor slots and the offhand, holding live stacks.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + armor.size() + 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        if (slot < SLOT_OFFHAND) {
            return armor.get(slot - INVENTORY_SIZE);
        }
        return slot == SLOT_OFFHAND ? player.getOffhandItem() : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot < SLOT_OFFHAND) {
            armor.set(slot - INVENTORY_SIZE, stack);
        } else if (slot == SLOT_OFFHAND) {
            player.setItemInHand(InteractionHand.OFF_HAND, stack);
        }
    }

    /**
     * Merges only into the 36 main slots, in index order; Minecraft's tries the selected slot and
     * the offhand first, and in creative it clears whatever is left of the stack.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = items.get(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), limit(held) - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), limit(stack));
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        if (stack.getCount() != before) {
            setChanged();
        }
        return stack.isEmpty();
    }

    private int limit(ItemStack stack) {
        return Math.min(stack.getMaxStackSize(), getMaxStackSize());
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }
}
