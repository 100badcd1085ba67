// Stand-in for FML's FMLClientSetupEvent: mod-bus event posted once the client is set up.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
