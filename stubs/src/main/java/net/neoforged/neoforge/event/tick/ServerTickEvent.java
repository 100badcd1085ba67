// Stand-in for NeoForge's ServerTickEvent: Post fires after each server tick.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    protected ServerTickEvent() {
    }

    public static class Post extends ServerTickEvent {
        /**
         * No server or time getters here, unlike NeoForge.
         */
        public Post() {
        }
    }
}
