// Stand-in for Minecraft's Advancement: an advancement's parent and optional display.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record Advancement(Optional<Identifier> parent, Optional<DisplayInfo> display) {
}
