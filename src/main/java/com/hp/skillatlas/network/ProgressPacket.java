/*
 * Server-to-client packet that carries a player's progress as an NBT compound together with a flag
 * saying whether the receiver may edit. The fields are written and read in the same order.
 */
package com.hp.skillatlas.network;

import com.hp.skillatlas.SkillAtlas;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ProgressPacket(CompoundTag progress, boolean canEdit) implements CustomPacketPayload {
    public static final Type<ProgressPacket> TYPE = new Type<>(SkillAtlas.id("progress"));
    public static final StreamCodec<FriendlyByteBuf, ProgressPacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> encode(p, b), ProgressPacket::decode);

    @Override
    public Type<ProgressPacket> type() {
        return TYPE;
    }

    public static void encode(ProgressPacket p, FriendlyByteBuf buf) {
        // The tag is written before the boolean; decode must read them in that order.
        buf.writeNbt(p.progress);
        buf.writeBoolean(p.canEdit);
    }

    public static ProgressPacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.readNbt();
        // readNbt can yield null, so an empty compound is used instead and the record never
        // carries a null tag.
        if (tag == null) {
            tag = new CompoundTag();
        }
        return new ProgressPacket(tag, buf.readBoolean());
    }
}
