// Stand-in for Minecraft's NbtOps: the DynamicOps whose values are NBT tags themselves.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag toTag(Tag value) {
        return value;
    }

    @Override
    public Tag fromTag(Tag tag) {
        return tag;
    }
}
