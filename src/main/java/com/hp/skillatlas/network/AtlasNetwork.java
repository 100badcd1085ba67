/*
 * Registers the mod's five payload types on one registrar during the NeoForge payload registration
 * event. Direction and handlers are declared per type.
 */
package com.hp.skillatlas.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class AtlasNetwork {
    private AtlasNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The string passed here is the protocol version attached to these payloads.
        PayloadRegistrar registrar = event.registrar("2612-1");
        // Registered for both directions, but Payload.handle acts only when the context player is
        // a ServerPlayer.
        registrar.playBidirectional(Payload.TYPE, Payload.STREAM_CODEC, (packet, context) ->
                Payload.handle(packet, context));
        registrar.playToServer(LearnPacket.TYPE, LearnPacket.STREAM_CODEC, (packet, context) ->
                LearnPacket.handle(packet, context));
        // The three client-bound packets are registered here without a handler.
        registrar.playToClient(ProgressPacket.TYPE, ProgressPacket.STREAM_CODEC);
        registrar.playToClient(ResultPacket.TYPE, ResultPacket.STREAM_CODEC);
        registrar.playToClient(EnchantingPreviewPacket.TYPE, EnchantingPreviewPacket.STREAM_CODEC);
    }
}
