// Stand-in for Minecraft's AdvancementNode: an advancement in the tree, with its parent and children.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdvancementNode {
    private final AdvancementHolder holder;
    private final AdvancementNode parent;
    private final List<AdvancementNode> children = new ArrayList<>();

    public AdvancementNode(AdvancementHolder holder, AdvancementNode parent) {
        this.holder = holder;
        this.parent = parent;
    }

    public AdvancementHolder holder() {
        return holder;
    }

    public AdvancementNode parent() {
        return parent;
    }

    public Iterable<AdvancementNode> children() {
        return Collections.unmodifiableList(children);
    }

    void addChild(AdvancementNode child) {
        children.add(child);
    }
}
