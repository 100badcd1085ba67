// Stand-in for Minecraft's ServerAdvancementManager: the advancements the server knows, by id.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
