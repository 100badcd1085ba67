/*
 * Builds an NBT snapshot of the enchanting table's next offers for a server player whose
 * enchanting insight attribute is positive, and sends it to that player's client. The snapshot
 * holds the menu seed, the encoded input item, the three costs and each tier's enchantments with
 * levels, taken from the menu's EnchantmentMenuState options. It is stored on the menu and sent
 * with the container id. Without insight, an empty tag is stored and sent once to clear a preview
 * that was shown. After that, nothing is sent until a preview exists again.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.network.EnchantingPreviewPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EnchantingPreviews {
    private EnchantingPreviews() {
    }

    public static void sync(Player player, EnchantmentMenu menu) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // The menu must implement EnchantmentMenuState; otherwise this cast throws
        // ClassCastException.
        EnchantmentMenuState state = (EnchantmentMenuState) menu;
        CompoundTag preview = new CompoundTag();
        boolean visible = SkillAttributes.value(player, SkillAttributes.ENCHANTING_INSIGHT) > 0.0;
        if (visible) {
            ItemStack input = menu.getSlot(0).getItem();
            preview.putInt("Seed", menu.getEnchantmentSeed());
            // The input is encoded with registry-aware ops, so components that refer to registry
            // entries can be written. getOrThrow fails the sync if encoding fails.
            preview.put("Input", ItemStack.OPTIONAL_CODEC.encodeStart(
                    RegistryOps.create(NbtOps.INSTANCE, player.level().registryAccess()),
                    input
            ).getOrThrow());
            preview.putIntArray("Costs", menu.costs);
            ListTag offers = new ListTag();
            // Exactly three offers are written, one per table slot. A slot gets an empty Entries
            // list when there is no input or its cost is 0, so offer positions stay aligned with
            // Costs.
            for (int tier = 0; tier < 3; tier++) {
                ListTag entries = new ListTag();
                if (!input.isEmpty() && menu.costs[tier] > 0) {
                    for (EnchantmentInstance entry : state.skillAtlas$options(input, tier, menu.costs[tier])) {
                        var id = entry.enchantment().unwrapKey().map(ResourceKey::identifier).orElse(null);
                        // Enchantments with no registry key cannot be named by id, so they are
                        // left out of the preview.
                        if (id == null) {
                            continue;
                        }
                        CompoundTag compound = new CompoundTag();
                        compound.putString("Id", id.toString());
                        compound.putInt("Level", entry.level());
                        entries.add(compound);
                    }
                }
                CompoundTag offer = new CompoundTag();
                offer.put("Entries", entries);
                offers.add(offer);
            }
            preview.put("Offers", offers);
        } else if (state.skillAtlas$preview().isEmpty()) {
            return;
        }

        state.skillAtlas$preview(preview);
        PacketDistributor.sendToPlayer(serverPlayer,
                new EnchantingPreviewPacket(menu.containerId, preview));
    }
}
