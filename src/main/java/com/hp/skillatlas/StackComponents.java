package com.hp.skillatlas;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Encodes, parses and applies persisted item component patches.
 */
public final class StackComponents {
    /** Registry source used when no server is running. */
    public static Supplier<HolderLookup.Provider> clientRegistries = () -> RegistryAccess.EMPTY;
    /**
     * The provider the cached patches were parsed with. A different provider clears the cache,
     * since parsed patches refer to that provider's registry entries.
     */
    private static HolderLookup.Provider patchRegistries;
    private static final Map<String, DataComponentPatch> PATCHES = new HashMap<>();

    private StackComponents() {
    }

    public static HolderLookup.Provider registries() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Integrated and dedicated servers both count as running. Otherwise clientRegistries is
        // used, and its default EMPTY resolves no registry references.
        return server == null ? clientRegistries.get() : server.registryAccess();
    }

    /** Encodes a stack's component patch as NBT. */
    public static CompoundTag tag(ItemStack stack) {
        return (CompoundTag) DataComponentPatch.CODEC.encodeStart(
                RegistryOps.create(NbtOps.INSTANCE, registries()), stack.getComponentsPatch()).getOrThrow();
    }

    /** Parses and per-registry caches a stored component patch. */
    public static synchronized DataComponentPatch patch(String value) {
        // synchronized guards the shared HashMap and patchRegistries.
        HolderLookup.Provider registries = registries();
        // Past 1024 entries everything is dropped, as in the SNBT cache.
        if (registries != patchRegistries || PATCHES.size() > 1024) {
            PATCHES.clear();
            patchRegistries = registries;
        }
        DataComponentPatch cached = PATCHES.get(value);
        if (cached != null) {
            return cached;
        }
        // SNBT syntax errors become IllegalArgumentException. Codec errors from getOrThrow
        // propagate unchanged and are also unchecked, so callers catch RuntimeException.
        try {
            DataComponentPatch patch = DataComponentPatch.CODEC.parse(
                    RegistryOps.create(NbtOps.INSTANCE, registries), TagParser.parseCompoundFully(value)).getOrThrow();
            PATCHES.put(value, patch);
            return patch;
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Applies a stored component patch to the stack. */
    public static void apply(ItemStack stack, String value) {
        stack.applyComponentsAndValidate(patch(value));
    }
}
