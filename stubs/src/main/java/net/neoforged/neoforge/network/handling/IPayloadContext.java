// Stand-in for NeoForge's IPayloadContext: the context a payload is handled in, giving the player on the connection.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * Only player() here; NeoForge's context also has enqueueWork and reply.
 */
public interface IPayloadContext {
    Player player();
}
