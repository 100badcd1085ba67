/*
 * Replaces the title line of an enchanting table offer's tooltip with a header and the
 * enchantments the server predicted for that offer. The prediction is read from the menu and used
 * only when its seed, costs and input item still match the menu. When anything doesn't match or
 * can't be resolved, the original tooltip is returned unchanged.
 */
package com.hp.skillatlas.client;

import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.server.EnchantmentMenuState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

// Shows the predicted enchantments of the hovered enchanting table offer to players with enchanting insight.
public final class EnchantingTooltip {
    private EnchantingTooltip() {
    }

    public static List<Component> expand(EnchantmentMenu menu, List<Component> original, int mouseX, int mouseY, int left, int top) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || SkillAttributes.value(player, SkillAttributes.ENCHANTING_INSIGHT) <= 0.0) {
            return original;
        }

        // Mouse position relative to the container's top-left corner.
        int x = mouseX - left;
        int y = mouseY - top;
        int slot = -1;
        // Three offer rows, each spanning x 59 to 168 and 19 pixels tall, starting at y 13.
        // Example: a y of 40 lies in the 32 to 50 range, so it hits slot 1.
        for (int i = 0; i < 3; i++) {
            if (x >= 59 && x < 169 && y >= 13 + 19 * i && y < 32 + 19 * i) {
                slot = i;
                break;
            }
        }
        CompoundTag preview = ((EnchantmentMenuState) menu).skillAtlas$preview();
        // A preview from an earlier roll has a different seed or costs and is ignored.
        if (slot < 0 || preview.isEmpty() || preview.getIntOr("Seed", 0) != menu.getEnchantmentSeed()
            || !Arrays.equals(preview.getIntArray("Costs").orElse(new int[0]), menu.costs)) {
            return original;
        }
        // The preview only applies to the exact input stack it was made for.
        var input = ItemStack.OPTIONAL_CODEC
                .parse(RegistryOps.create(NbtOps.INSTANCE, player.level().registryAccess()), preview.get("Input"))
                .result()
                .orElse(ItemStack.EMPTY);
        if (!ItemStack.isSameItemSameComponents(input, menu.getSlot(0).getItem())) {
            return original;
        }

        ListTag offers = preview.getListOrEmpty("Offers");
        // Exactly one offer per row is expected; any other count ignores the preview.
        if (offers.size() != 3) {
            return original;
        }
        ListTag entries = offers.getCompoundOrEmpty(slot).getListOrEmpty("Entries");
        var lines = new ArrayList<Component>();
        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.getCompoundOrEmpty(i);
            var enchantment = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .get(Identifier.parse(entry.getStringOr("Id", "")))
                    .orElse(null);
            // Enchantment ids this client's registry doesn't know are skipped.
            if (enchantment != null) {
                lines.add(Enchantment.getFullname(enchantment, entry.getIntOr("Level", 0)));
            }
        }
        if (lines.isEmpty()) {
            return original;
        }

        var result = new ArrayList<Component>();
        result.add(Component.translatable("skill_atlas.ui.enchanting.preview").withStyle(ChatFormatting.GOLD));
        result.addAll(lines);
        // The original first line is replaced by the header, and the remaining lines follow the
        // predicted enchantments.
        if (original.size() > 1) {
            result.addAll(original.subList(1, original.size()));
        }
        return result;
    }
}
