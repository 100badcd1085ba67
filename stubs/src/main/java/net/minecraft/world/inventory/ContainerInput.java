// Stand-in for Minecraft's ContainerInput: the kinds of clicks on a container slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP
}
