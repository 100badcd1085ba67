// Stand-in for Minecraft's AdvancementNode: an advancement in the tree, with its parent and children.
package net.minecraft.advancements;

public class AdvancementNode {
    private final AdvancementHolder holder;

    /**
     * Parent is ignored; Minecraft's node keeps it.
     */
    public AdvancementNode(AdvancementHolder holder, AdvancementNode parent) {
        this.holder = holder;
    }

    public AdvancementHolder holder() {
        return holder;
    }
}
