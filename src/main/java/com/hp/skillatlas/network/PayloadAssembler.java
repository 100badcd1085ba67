package com.hp.skillatlas.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.skillatlas.SkillAtlas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reassembles {@link Payload} parts back into a JSON object. Partial messages
 * are keyed by their transfer number.
 */
public final class PayloadAssembler {
    /** The most partial messages held at once; the rest are dropped oldest-first. */
    private static final int MAX_PENDING = 4;

    /**
     * A reassembled message: the kind from its first part and the parsed object.
     */
    public record Complete(byte kind, JsonObject json) {
    }

    private static final class Partial {
        final byte kind;
        final byte[][] parts;
        /**
         * Count of parts stored so far; size is the sum of their lengths.
         */
        int received;
        int size;

        Partial(byte kind, int total) {
            this.kind = kind;
            this.parts = new byte[total][];
        }
    }

    private final Map<Integer, Partial> pending = new LinkedHashMap<>();
    /**
     * Largest part accepted; it also bounds how many parts a message may claim.
     */
    private final int chunk;

    public PayloadAssembler(int chunk) {
        this.chunk = chunk;
    }

    /**
     * Feed one part. Returns the finished object once every part of its message
     * has arrived, or {@code null} while more are still expected or the message
     * was dropped.
     */
    public Complete accept(Payload p) {
        // Reject malformed or oversize parts instead of trying to reassemble
        // them: this is where a bad packet is turned into an allocation.
        if (p.total <= 0 || p.index < 0 || p.index >= p.total
                || p.data.length > chunk
                || (long) p.total * chunk > Payload.MAX_COMPRESSED + chunk) {
            // With a chunk of 30,000 the total check allows at most 280 parts, since 281 × 30,000
            // exceeds 8 MiB plus one chunk. Any partial message with the same transfer number is
            // discarded as well.
            SkillAtlas.LOGGER.warn("Dropped malformed payload chunk {}/{} of transfer {}",
                    p.index, p.total, p.transfer);
            pending.remove(p.transfer);
            return null;
        }

        Partial part = pending.get(p.transfer);
        if (part == null) {
            // Insertion order makes this evict the oldest started message; later parts of it begin
            // a new entry lacking the earlier parts.
            if (pending.size() >= MAX_PENDING) {
                Iterator<Integer> it = pending.keySet().iterator();
                it.next();
                it.remove();
            }
            part = new Partial(p.kind, p.total);
            pending.put(p.transfer, part);
        }
        // A part that disagrees with the first part's total or kind, or repeats an index, discards
        // the whole message.
        if (part.parts.length != p.total || part.kind != p.kind || part.parts[p.index] != null) {
            pending.remove(p.transfer);
            return null;
        }
        part.parts[p.index] = p.data;
        part.received++;
        part.size += p.data.length;

        // Caps the running sum even when each part is individually within bounds.
        if (part.size > Payload.MAX_COMPRESSED) {
            pending.remove(p.transfer);
            SkillAtlas.LOGGER.warn("Dropped oversized payload transfer {}", p.transfer);
            return null;
        }
        if (part.received < part.parts.length) {
            return null;
        }
        pending.remove(p.transfer);

        ByteArrayOutputStream joined = new ByteArrayOutputStream(part.size);
        // Parts are joined in index order whatever order they arrived in; none is null, since
        // every index has been filled exactly once.
        for (byte[] b : part.parts) {
            joined.writeBytes(b);
        }
        try {
            String text = new String(Payload.gunzip(joined.toByteArray()), StandardCharsets.UTF_8);
            return new Complete(part.kind, JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            SkillAtlas.LOGGER.warn("Failed to decode payload transfer {}: {}", p.transfer, e.toString());
            return null;
        }
    }

    public void clear() {
        pending.clear();
    }
}
