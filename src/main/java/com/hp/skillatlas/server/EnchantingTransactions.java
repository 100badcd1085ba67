/*
 * Runs the enchant action inside the container access, then applies three attribute bonuses: a
 * chance to restore the lapis, a percentage refund of spent experience, and a chance to copy an
 * enchanted book. It snapshots the item, the lapis, the experience total and the enchantment seed
 * before the action. It compares them afterwards to tell whether an enchant actually happened.
 * Non-server players, creative players and players with all three attributes at zero get the plain
 * action.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.data.ExperienceMath;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class EnchantingTransactions {
    private EnchantingTransactions() {
    }

    public static void run(Player player, EnchantmentMenu menu, ContainerLevelAccess access,
                           BiConsumer<Level, BlockPos> action) {
        access.execute((level, pos) -> {
            if (!(player instanceof ServerPlayer serverPlayer) || player.getAbilities().instabuild) {
                action.accept(level, pos);
                return;
            }

            double lapisSaving = SkillAttributes.value(player, SkillAttributes.LAPIS_SAVING);
            double enchantingRefund = SkillAttributes.value(player, SkillAttributes.ENCHANTING_REFUND);
            double bookCopy = SkillAttributes.value(player, SkillAttributes.BOOK_COPY);
            if (lapisSaving <= 0.0 && enchantingRefund <= 0.0 && bookCopy <= 0.0) {
                action.accept(level, pos);
                return;
            }

            // These are copies because the action changes the slot stacks in place, which would
            // otherwise alter the snapshots.
            ItemStack item = menu.getSlot(0).getItem().copy();
            ItemStack lapisBeforeTransaction = menu.getSlot(1).getItem().copy();
            long experienceBefore = ExperienceCosts.available(player);
            int seedBefore = player.getEnchantmentSeed();

            action.accept(level, pos);

            ItemStack enchanted = menu.getSlot(0).getItem();
            // An unchanged seed and an identical item mean the click did not enchant, for example
            // when it was rejected, so no bonus is given.
            if (seedBefore == player.getEnchantmentSeed()
                    && ItemStack.isSameItemSameComponents(item, enchanted)) {
                return;
            }

            ItemStack lapisAfterTransaction = menu.getSlot(1).getItem();
            // The lapis counts as consumed only if the slot held lapis before and now holds the
            // same lapis or is empty. For example, with 3 lapis before, 1 after and lapisSaving
            // 25, there is a 25% chance the slot is restored to the full 3.
            boolean lapisStillPresent = lapisBeforeTransaction.is(Items.LAPIS_LAZULI)
                    && (lapisAfterTransaction.isEmpty()
                    || ItemStack.isSameItemSameComponents(lapisBeforeTransaction, lapisAfterTransaction));
            if (lapisStillPresent
                    && lapisBeforeTransaction.getCount() > lapisAfterTransaction.getCount()
                    && lapisSaving > 0.0
                    && player.getRandom().nextDouble() < lapisSaving / 100.0) {
                menu.getSlot(1).set(lapisBeforeTransaction);
            }

            long experienceAfter = ExperienceCosts.available(player);
            // The spent amount is clamped at 0, so a balance that rose during the action never
            // produces a negative refund.
            long spent = Math.max(0L, experienceBefore - experienceAfter);
            long refunded = ExperienceMath.percentageRefund(spent, enchantingRefund);
            if (refunded > 0L) {
                ExperienceCosts.refund(serverPlayer, refunded);
            }

            boolean copiedBook = item.is(Items.BOOK)
                    && enchanted.is(Items.ENCHANTED_BOOK)
                    && bookCopy > 0.0
                    && player.getRandom().nextDouble() < bookCopy / 100.0;
            if (copiedBook) {
                ItemStack duplicate = enchanted.copy();
                duplicate.setCount(1);
                // Anything the inventory could not take is dropped at the player instead.
                if (!player.getInventory().add(duplicate) && !duplicate.isEmpty()) {
                    player.drop(duplicate, false);
                }
            }

            // Pushes the restored lapis and any other slot changes to the client.
            menu.broadcastChanges();
            SkillAtlas.LOGGER.debug(
                    "Enchanting major bonuses: player={}, experienceSpent={}, experienceRefunded={}, bookCopied={}",
                    player.getScoreboardName(), spent, refunded, copiedBook
            );
        });
    }
}
