/*
 * Applies the bound operator's skill attributes to furnace smelting speed and experience. A
 * furnace menu click is bracketed by beforeClick and afterClick: if the click added input or fuel,
 * the clicking player is stored as the furnace's owner through FurnaceState. value resolves that
 * owner on the server and reads an attribute from them, or 0.0 when none applies. advance turns
 * each one-tick progress step into a faster step and keeps the fractional remainder in carry.
 * collectExperience sets a thread-local bonus that experienceAmount reads while the furnace pops
 * experience.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.SkillAttributes;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.Vec3;

public final class FurnaceSkills {
    /**
     * Holds the experience bonus only while collectExperience runs, so experienceAmount can read
     * it without a furnace argument; outside that call it is unset.
     */
    private static final ThreadLocal<Double> EXPERIENCE = new ThreadLocal<>();

    /**
     * Copies of slot 0 (input) and slot 1 (fuel) taken before a click, compared against the live
     * slots afterwards.
     */
    public record InputSnapshot(AbstractFurnaceBlockEntity furnace, ItemStack input, ItemStack fuel) {}

    private FurnaceSkills() {}

    /**
     * Gives 0.0 on a client level, when no owner is bound, or when the owner is not currently
     * online.
     */
    public static double value(AbstractFurnaceBlockEntity furnace, Holder<Attribute> attribute) {
        if (furnace.getLevel() instanceof ServerLevel level) {
            UUID operator = ((FurnaceState) furnace).skillAtlas$owner();
            ServerPlayer owner = operator == null ? null : level.getServer().getPlayerList().getPlayer(operator);
            return owner == null ? 0.0 : SkillAttributes.value(owner, attribute);
        }
        return 0.0;
    }

    /**
     * Returns null unless a server player clicks in a furnace menu whose slot 0 is backed by a
     * furnace block entity; the stacks are copied so the click cannot change the snapshot.
     */
    public static InputSnapshot beforeClick(AbstractContainerMenu menu, Player player) {
        if (!(player instanceof ServerPlayer) || !(menu instanceof AbstractFurnaceMenu) ||
                !(menu.getSlot(0).container instanceof AbstractFurnaceBlockEntity furnace)) return null;
        return new InputSnapshot(furnace, furnace.getItem(0).copy(), furnace.getItem(1).copy());
    }

    public static void afterClick(InputSnapshot snapshot, Player player) {
        // Binding happens only when the click put something into input or fuel; taking output or
        // removing items leaves the owner unchanged.
        if (snapshot == null || !(added(snapshot.input, snapshot.furnace.getItem(0)) ||
                added(snapshot.fuel, snapshot.furnace.getItem(1)))) return;
        FurnaceState state = (FurnaceState) snapshot.furnace;
        // Rebinds only on a real owner change, and setChanged marks the block entity so the new
        // owner is saved.
        if (!player.getUUID().equals(state.skillAtlas$owner())) {
            state.skillAtlas$owner(player.getUUID());
            snapshot.furnace.setChanged();
            SkillAtlas.LOGGER.debug("Furnace operator bound: player={}, furnace={}",
                    player.getScoreboardName(), snapshot.furnace.getBlockPos());
        }
    }

    /**
     * True when the slot is non-empty and holds a different item or components, or more of the
     * same; e.g. 3 ore then 5 ore is true, 5 then 2 is false, anything then empty is false.
     */
    private static boolean added(ItemStack before, ItemStack after) {
        return !after.isEmpty() && (!ItemStack.isSameItemSameComponents(before, after) ||
                after.getCount() > before.getCount());
    }

    /**
     * requested is the progress value the furnace is about to store; the return value is stored
     * instead.
     */
    public static int advance(AbstractFurnaceBlockEntity furnace, int requested) {
        FurnaceState state = (FurnaceState) furnace;
        int previous = state.skillAtlas$progress();
        // Normal smelting advances one tick at a time; anything else is passed through unchanged.
        if (requested != previous + 1 || previous >= state.skillAtlas$totalTime())
        {
            // Progress that stays or goes back means a reset or new item, so leftover carry is
            // dropped rather than boosting the next item.
            if (requested <= previous) {
                state.skillAtlas$carry(0.0);
            }
            return requested;
        }

        double speed = value(furnace, SkillAttributes.SMELTING_SPEED);
        if (speed <= 0.0) {
            state.skillAtlas$carry(0.0);
            return requested;
        }

        // With speed 50 and carry 0, amount is 1.5, giving 1 tick and carry 0.5; next tick amount
        // is 2.0, giving 2 ticks and carry 0. The epsilon keeps a sum like 1.9999999 from flooring
        // to 1.
        double amount = 1.0 + speed / 100.0 + state.skillAtlas$carry();
        int ticks = (int) Math.floor(amount + 1.0e-9);
        state.skillAtlas$carry(Math.max(0.0, amount - ticks));
        // Never moves past totalTime; the long addition avoids int overflow before the clamp.
        return (int) Math.min(state.skillAtlas$totalTime(), (long) previous + ticks);
    }

    public static List<RecipeHolder<?>> collectExperience(AbstractFurnaceBlockEntity furnace, ServerLevel level, Vec3 pos) {
        // The prior value is restored in finally so a nested call leaves the outer bonus in place.
        Double previous = EXPERIENCE.get();
        EXPERIENCE.set(value(furnace, SkillAttributes.SMELTING_EXPERIENCE));
        try {
            return furnace.getRecipesToAwardAndPopExperience(level, pos);
        } finally {
            if (previous == null) {
                EXPERIENCE.remove();
            } else {
                EXPERIENCE.set(previous);
            }
        }
    }

    public static int experienceAmount(int original, ServerLevel level) {
        Double bonus = EXPERIENCE.get();
        // Without a positive bonus, the furnace's own amount is kept unchanged.
        if (bonus == null || bonus <= 0.0) return original;
        // Bonus is a percentage: original 10 with bonus 25 gives 12.5, capped at
        // Integer.MAX_VALUE, then turned into a whole amount by SkillAttributes.roll with the
        // level's random source.
        return SkillAttributes.roll(Math.min(Integer.MAX_VALUE, original * (1.0 + bonus / 100.0)), level.getRandom());
    }
}
