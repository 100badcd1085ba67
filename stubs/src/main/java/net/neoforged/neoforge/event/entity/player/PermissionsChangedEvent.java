// Stand-in for NeoForge's PermissionsChangedEvent: a player's permission level changed.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PermissionsChangedEvent extends PlayerEvent {
    public PermissionsChangedEvent(Player player) {
        super(player);
    }
}
