package com.hp.skillatlas.client;

import com.hp.skillatlas.StackComponents;
import com.hp.skillatlas.client.ui.Gfx;
import com.hp.skillatlas.data.Icon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Resolves {@link Icon} descriptors into textures and item stacks. */
public final class Icons {
    private static final Map<String, ItemStack> STACKS = new HashMap<>();
    private static final Map<String, Identifier> TEXTURES = new HashMap<>();

    private Icons() {}

    /** The (shared — callers must not mutate it, e.g. with {@code setCount}) item stack for an item icon. */
    public static ItemStack stack(Icon icon) {
        // Once more than 4096 entries are cached the whole cache is dropped instead of evicting
        // single entries. Stacks handed out earlier stay usable but are no longer the cached copy.
        if (STACKS.size() > 4096) STACKS.clear();
        return STACKS.computeIfAbsent(icon.key(), k -> {
            Identifier rl = Identifier.tryParse(icon.id);
            Item item = null;
            if (rl != null) {
                item = BuiltInRegistries.ITEM.getValue(rl);
            }
            // An unparsable id, an unknown item or air resolves to a barrier stack, and that stack
            // is cached under the icon's key like any other.
            if (item == null || item == Items.AIR) return new ItemStack(Items.BARRIER);
            ItemStack stack = new ItemStack(item);
            if (!icon.nbt.isEmpty()) {
                // If the component data fails to apply, the plain item stack is used, so one bad
                // icon does not break drawing.
                try {
                    StackComponents.apply(stack, icon.nbt);
                } catch (RuntimeException ignored) {
                }
            }
            return stack;
        });
    }

    /** Draws an icon into a {@code size}x{@code size} square at ({@code x}, {@code y}). */
    public static void draw(Icon icon, float x, float y, float size) {
        if (icon.isTexture()) {
            Identifier rl = TEXTURES.computeIfAbsent(icon.id, k -> {
                Identifier r = Identifier.tryParse(k);
                // Unparsable texture ids draw the barrier item texture. The result is cached under
                // the raw id, so the id is parsed only once.
                return r == null ? Identifier.fromNamespaceAndPath("minecraft", "textures/item/barrier.png") : r;
            });
            Gfx.texture(rl, x, y, size, size, -1);
        } else {
            Gfx.item(stack(icon), x, y, size);
        }
    }
}
