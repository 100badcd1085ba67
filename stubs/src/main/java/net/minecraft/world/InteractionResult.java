// Stand-in for Minecraft's InteractionResult: the outcome of using a block or item.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
