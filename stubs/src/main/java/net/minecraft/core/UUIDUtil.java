// Stand-in for Minecraft's UUIDUtil: the UUID codec, stored as an int array of four.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.UUID;

import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.Tag;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = new Codec<>() {
        // The ops argument is ignored and the result is always an NBT int array; Minecraft's codec
        // encodes through the given ops, so JsonOps gives a JSON list of four ints.
        @Override
        public DataResult<Tag> encodeTag(DynamicOps<?> ops, UUID value) {
            long most = value.getMostSignificantBits();
            long least = value.getLeastSignificantBits();
            return DataResult.success(new IntArrayTag(new int[] {
                    (int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
        }

        @Override
        public DataResult<UUID> decodeTag(DynamicOps<?> ops, Tag tag) {
            if (!(tag instanceof IntArrayTag array) || array.getAsIntArray().length != 4) {
                return DataResult.error(() -> "Not a UUID int array: " + tag);
            }
            int[] v = array.getAsIntArray();
            long most = (long) v[0] << 32 | v[1] & 0xFFFFFFFFL;
            long least = (long) v[2] << 32 | v[3] & 0xFFFFFFFFL;
            return DataResult.success(new UUID(most, least));
        }
    };
}
