// Stand-in for NeoForge's NeoForge class: the game event bus, replaced by the launcher on each boot.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
