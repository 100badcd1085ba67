// Stand-in for Minecraft's ClientAdvancements: the advancement tree the server sent, looked up by id.
package net.minecraft.client.multiplayer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.resources.Identifier;

public class ClientAdvancements {
    private final AdvancementTree tree = new AdvancementTree();

    public AdvancementHolder get(Identifier id) {
        AdvancementNode node = tree.get(id);
        return node == null ? null : node.holder();
    }

    public AdvancementTree getTree() {
        return tree;
    }
}
