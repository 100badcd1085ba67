package com.hp.skillatlas.network;

import com.hp.skillatlas.SkillAtlas;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client. A preview of the enchanting result for an open menu.
 *
 * @param menuId  the open menu's id this preview belongs to
 * @param preview the preview compound, or empty when there's nothing to show
 */
public record EnchantingPreviewPacket(int menuId, CompoundTag preview) implements CustomPacketPayload {
    public static final Type<EnchantingPreviewPacket> TYPE = new Type<>(SkillAtlas.id("enchanting_preview"));
    public static final StreamCodec<FriendlyByteBuf, EnchantingPreviewPacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> encode(p, b), EnchantingPreviewPacket::decode);

    public Type<EnchantingPreviewPacket> type() {
        return TYPE;
    }

    public static void encode(EnchantingPreviewPacket packet, FriendlyByteBuf buffer) {
        // Encode order must match decode: a varint menu id, then the NBT compound.
        buffer.writeVarInt(packet.menuId);
        buffer.writeNbt(packet.preview);
    }

    public static EnchantingPreviewPacket decode(FriendlyByteBuf buffer) {
        int menuId = buffer.readVarInt();
        CompoundTag preview = buffer.readNbt();
        // readNbt can give null; an empty compound is substituted, so a decoded packet never holds
        // a null preview and an empty one means nothing to show.
        return new EnchantingPreviewPacket(menuId, preview == null ? new CompoundTag() : preview);
    }
}
