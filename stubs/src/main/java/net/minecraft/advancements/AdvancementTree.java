// Stand-in for Minecraft's AdvancementTree: the loaded advancements linked to their parents.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class AdvancementTree {
    private final Map<Identifier, AdvancementNode> nodes = new LinkedHashMap<>();

    public AdvancementNode get(Identifier id) {
        return nodes.get(id);
    }

    // Links each advancement to its parent, which comes before it.
    public void addAll(Collection<AdvancementHolder> holders) {
        for (AdvancementHolder holder : holders) {
            // Unlike Minecraft, there is no retry: a parent listed later gives null.
            AdvancementNode parent = holder.value().parent().map(nodes::get).orElse(null);
            nodes.put(holder.id(), new AdvancementNode(holder, parent));
        }
    }

    public Collection<AdvancementNode> nodes() {
        return Collections.unmodifiableCollection(nodes.values());
    }
}
