// Stand-in for NeoForge's RegisterKeyMappingsEvent: mod-bus event collecting key categories and mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        if (categories.contains(category)) {
            throw new IllegalArgumentException("Key category registered twice: " + category.id());
        }
        categories.add(category);
    }

    /**
     * The mapping is only kept in a list here; NeoForge adds it to the game options.
     */
    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }
}
