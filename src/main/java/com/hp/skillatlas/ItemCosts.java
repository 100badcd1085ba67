package com.hp.skillatlas;

import com.hp.skillatlas.data.ItemCost;
import com.hp.skillatlas.data.ItemPlan;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Resolves stored, NBT-aware {@link ItemCost} requirements against a live
 * {@link Inventory}. SNBT parsing is cached.
 */
public final class ItemCosts {
    /**
     * Values are wrapped in Optional because the concurrent map cannot hold null. An empty
     * Optional caches malformed SNBT so it is not parsed again.
     */
    private static final Map<String, Optional<CompoundTag>> TAGS = new ConcurrentHashMap<>();

    private ItemCosts() {
    }

    /** Resolves a stored item id; blank or unknown ids resolve to {@link Items#AIR}. */
    public static Item item(String id) {
        Identifier location = Identifier.tryParse(id);
        if (location == null || !BuiltInRegistries.ITEM.containsKey(location)) {
            return Items.AIR;
        }
        Item item = BuiltInRegistries.ITEM.getValue(location);
        return item == null ? Items.AIR : item;
    }

    /** Parses stored SNBT once; blank or malformed values resolve to {@code null}. */
    public static CompoundTag tag(String nbt) {
        // Past 1024 entries the whole cache is dropped at once rather than evicting single
        // entries.
        if (TAGS.size() > 1024) {
            TAGS.clear();
        }
        return TAGS.computeIfAbsent(nbt, s -> {
            try {
                return Optional.of(TagParser.parseCompoundFully(s));
            } catch (CommandSyntaxException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /**
     * Main inventory plus offhand, without armor. Indices into this list are the slot indices of a
     * plan. The stacks are the inventory's own, so shrinking them edits the inventory.
     */
    private static List<ItemStack> slots(Inventory inventory) {
        List<ItemStack> out = new ArrayList<>(inventory.getNonEquipmentItems());
        out.add(inventory.player.getOffhandItem());
        return out;
    }

    /**
     * Plans how many items each slot pays towards the costs; returns
     * {@code null} when the inventory cannot pay them.
     */
    private static int[] plan(List<ItemStack> slots, List<ItemCost> costs, int[] got) {
        Item[] items = new Item[costs.size()];
        DataComponentPatch[] patches = new DataComponentPatch[costs.size()];
        for (int i = 0; i < costs.size(); i++) {
            ItemCost c = costs.get(i);
            items[i] = item(c.item);
            // An empty nbt leaves the patch null, so any stack of the item matches whatever its
            // components.
            if (!c.nbt.isEmpty()) {
                // Contain component parse failures per entry.
                try {
                    patches[i] = StackComponents.patch(c.nbt);
                } catch (RuntimeException e) {
                    items[i] = Items.AIR; // Never consume a cost whose component cannot be parsed.
                }
            }
        }
        int[] counts = new int[slots.size()];
        boolean[] plain = new boolean[slots.size()];
        for (int s = 0; s < slots.size(); s++) {
            ItemStack stack = slots.get(s);
            if (!stack.isEmpty()) {
                counts[s] = stack.getCount();
                plain[s] = stack.getComponentsPatch().isEmpty();
            }
        }
        return ItemPlan.plan(costs, counts, plain,
                (costIndex, slotIndex) -> {
                    ItemStack candidate = slots.get(slotIndex);
                    // AIR marks both unknown ids and unparseable components. It never matches, so
                    // such a cost can never be paid.
                    if (items[costIndex] == Items.AIR || !candidate.is(items[costIndex])) {
                        return false;
                    }
                    return patches[costIndex] == null || patches[costIndex].equals(candidate.getComponentsPatch());
                }, got);
    }

    public static boolean has(Inventory inventory, List<ItemCost> costs) {
        // An empty cost list is always payable and skips planning.
        if (costs.isEmpty()) {
            return true;
        }
        return plan(slots(inventory), costs, new int[costs.size()]) != null;
    }

    /**
     * Counts, per cost, how much of it the player's inventory holds, using the
     * same planning as {@link #has} and {@link #consume}.
     */
    public static int[] owned(Inventory inventory, List<ItemCost> costs) {
        int[] got = new int[costs.size()];
        if (!costs.isEmpty()) {
            // The plan's own result is ignored; only the per-cost amounts written into got are
            // returned.
            plan(slots(inventory), costs, got);
        }
        return got;
    }

    /** Consumes the costs, or leaves the inventory untouched and returns {@code false}. */
    public static boolean consume(Inventory inventory, List<ItemCost> costs) {
        if (costs.isEmpty()) {
            return true;
        }
        List<ItemStack> slots = slots(inventory);
        // Plan the whole payment before consuming it, so consumption is all or nothing.
        int[] used = plan(slots, costs, new int[costs.size()]);
        if (used == null) {
            return false; // Cannot pay; take nothing.
        }
        // used follows the slot order of the list built above.
        for (int s = 0; s < used.length; s++) {
            if (used[s] > 0) {
                slots.get(s).shrink(used[s]);
            }
        }
        inventory.setChanged();
        return true;
    }
}
