/*
 * Carries a request's outcome between sides as a custom payload: a request number, a success flag,
 * a key string and a list of string arguments. STREAM_CODEC routes writing to encode and reading
 * to decode, so the two must keep the same field order.
 */
package com.hp.skillatlas.network;

import com.hp.skillatlas.SkillAtlas;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ResultPacket(int request, boolean ok, String key, List<String> args) implements CustomPacketPayload {
    public static final Type<ResultPacket> TYPE = new Type<>(SkillAtlas.id("result"));
    public static final StreamCodec<FriendlyByteBuf, ResultPacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> encode(p, b), ResultPacket::decode);
    public static final int LEARN = -1;

    @Override
    public Type<ResultPacket> type() {
        return TYPE;
    }

    /**
     * Writes request, flag, key (at most 256 chars), the argument count, then each argument (at
     * most 1024 chars).
     */
    public static void encode(ResultPacket p, FriendlyByteBuf b) {
        b.writeVarInt(p.request);
        b.writeBoolean(p.ok);
        b.writeUtf(p.key, 256);
        b.writeVarInt(p.args.size());
        for (String s : p.args) {
            b.writeUtf(s, 1024);
        }
    }

    public static ResultPacket decode(FriendlyByteBuf b) {
        int request = b.readVarInt();
        boolean ok = b.readBoolean();
        String key = b.readUtf(256);
        // The count is capped before allocating, so a count read as 1000 yields a list of 16
        // entries.
        int n = Math.min(16, b.readVarInt());
        List<String> args = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            args.add(b.readUtf(1024));
        }
        return new ResultPacket(request, ok, key, args);
    }
}
