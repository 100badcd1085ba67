/*
 * Client-to-server request to learn one skill node, identified by a string. The server hands it to
 * AtlasServer.learn for the sending player.
 */
package com.hp.skillatlas.network;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.server.AtlasServer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LearnPacket(String node) implements CustomPacketPayload {
    public static final Type<LearnPacket> TYPE = new Type<>(SkillAtlas.id("learn"));
    public static final StreamCodec<FriendlyByteBuf, LearnPacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> encode(p, b), LearnPacket::decode);

    @Override
    public Type<LearnPacket> type() {
        return TYPE;
    }

    public static void encode(LearnPacket p, FriendlyByteBuf buf) {
        // Both sides cap the node string at 64 characters, and readUtf rejects longer input while
        // decoding.
        buf.writeUtf(p.node, 64);
    }

    public static LearnPacket decode(FriendlyByteBuf buf) {
        return new LearnPacket(buf.readUtf(64));
    }

    public static void handle(LearnPacket packet, IPayloadContext context) {
        // Only a server-side player triggers learning; the packet is registered as serverbound.
        if (context.player() instanceof ServerPlayer player) {
            AtlasServer.learn(player, packet.node);
        }
    }
}
