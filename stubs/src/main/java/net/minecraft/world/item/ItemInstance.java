// Stand-in for Minecraft's ItemInstance: an item with a count and components (a live stack or a template).
package net.minecraft.world.item;

public interface ItemInstance {
    Item getItem();

    int getCount();
}
