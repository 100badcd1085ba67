package com.hp.skillatlas.network;

import com.google.gson.JsonObject;
import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.data.Json;
import com.hp.skillatlas.server.AtlasServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Chunked, gzipped exchange of a JSON object over the custom play payload. The
 * compressed JSON is split into fixed-size parts so that a message bigger than
 * one packet can be sent in either direction; the {@link #transfer} number ties
 * the parts of one message together.
 */
public final class Payload implements CustomPacketPayload {
    public static final Type<Payload> TYPE = new Type<>(SkillAtlas.id("payload"));
    public static final StreamCodec<FriendlyByteBuf, Payload> STREAM_CODEC =
            StreamCodec.of((b, p) -> encode(p, b), Payload::decode);

    public static final byte EDIT = 1;
    public static final byte RESYNC = 2;
    public static final byte PROGRESS = 3;

    public static final byte FULL = 1;
    public static final byte PATCH = 2;

    /** Chunk size for client-to-server packets. */
    public static final int TO_SERVER_CHUNK = 30_000;
    /** Chunk size for server-to-client packets. */
    public static final int TO_CLIENT_CHUNK = 900_000;

    /** Largest reassembled (compressed) message accepted. */
    public static final int MAX_COMPRESSED = 8 * 1024 * 1024;
    /** Largest inflated message either side will accept. */
    public static final int MAX_RAW = 32 * 1024 * 1024;

    /**
     * Shared by every split call in this process; numbering starts at 1.
     */
    private static final AtomicInteger TRANSFERS = new AtomicInteger();

    public final int transfer;
    public final byte kind;
    public final int index;
    public final int total;
    public final byte[] data;

    public Payload(int transfer, byte kind, int index, int total, byte[] data) {
        this.transfer = transfer;
        this.kind = kind;
        this.index = index;
        this.total = total;
        this.data = data;
    }

    @Override
    public Type<Payload> type() {
        return TYPE;
    }

    public static void encode(Payload p, FriendlyByteBuf buf) {
        buf.writeVarInt(p.transfer);
        buf.writeByte(p.kind);
        buf.writeVarInt(p.index);
        buf.writeVarInt(p.total);
        buf.writeByteArray(p.data);
    }

    public static Payload decode(FriendlyByteBuf buf) {
        int transfer = buf.readVarInt();
        byte kind = buf.readByte();
        int index = buf.readVarInt();
        int total = buf.readVarInt();
        // One limit covers both directions, so the smaller client-to-server chunk size is enforced
        // by PayloadAssembler, not here.
        byte[] data = buf.readByteArray(TO_CLIENT_CHUNK + 64);
        return new Payload(transfer, kind, index, total, data);
    }

    /**
     * Gzip an object and split it into payloads small enough to send.
     *
     * @param chunk maximum bytes of compressed data per part
     */
    public static List<Payload> split(byte kind, JsonObject json, int chunk) {
        byte[] packed = gzip(Json.COMPACT.toJson(json).getBytes(StandardCharsets.UTF_8));
        // Ceiling division with at least one part. Example: 70,000 compressed bytes with a chunk
        // of 30,000 gives three parts of 30,000, 30,000 and 10,000.
        int total = Math.max(1, (packed.length + chunk - 1) / chunk);
        // All parts from one call share this transfer number.
        int transfer = TRANSFERS.incrementAndGet();
        List<Payload> out = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            int from = i * chunk;
            int to = Math.min(packed.length, from + chunk);
            out.add(new Payload(transfer, kind, i, total, Arrays.copyOfRange(packed, from, to)));
        }
        return out;
    }

    public static byte[] gzip(byte[] raw) {
        // Only an initial capacity guess; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, raw.length / 4));
        // Closing the gzip stream writes its trailer, so the bytes are read only after this block
        // ends.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Inflate a payload, refusing to produce more than {@link #MAX_RAW} bytes.
     * The inflated size is bounded while streaming so that a tiny gzip bomb
     * does not become a large allocation.
     */
    public static byte[] gunzip(byte[] packed) throws IOException {
        // Initial capacity guess; the streaming check below bounds the real size.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, packed.length * 4));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(packed))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                // Checked before writing, so the output never exceeds MAX_RAW; exactly MAX_RAW
                // bytes is still accepted.
                if (out.size() + read > MAX_RAW) {
                    throw new IOException("Payload exceeds " + MAX_RAW + " bytes");
                }
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }

    /**
     * Only parts sent by a server player reach AtlasServer; on the client this handler does
     * nothing.
     */
    public static void handle(Payload packet, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            AtlasServer.receive(player, packet);
        }
    }
}
