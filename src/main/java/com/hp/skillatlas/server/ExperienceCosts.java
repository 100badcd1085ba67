/*
 * Treats a player's experience as one point total and moves it through ExperienceMath between
 * levels plus progress. Costs are deducted only after a NeoForge XpChange event passes unchanged.
 * Refunds are added with saturation at Long.MAX_VALUE.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.data.ExperienceMath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

public final class ExperienceCosts {
    private ExperienceCosts() {
    }

    public static long available(Player player) {
        return ExperienceMath.available(
                player.experienceLevel,
                player.experienceProgress,
                player.getXpNeededForNextLevel()
        );
    }

    /**
     * Returns false for a negative amount, an insufficient balance, or a cancelled or altered
     * event. An amount of 0 succeeds without posting any event.
     */
    public static boolean spend(ServerPlayer player, int amount) {
        long current = available(player);
        if (amount < 0 || current < amount) {
            return false;
        }
        if (amount == 0) {
            return true;
        }

        var event = new PlayerXpEvent.XpChange(player, -amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled() || event.getAmount() != -amount) {
            return false;
        }

        // Listeners may have changed the balance, so check it again before deducting.
        current = available(player);
        if (current < amount) {
            return false;
        }

        set(player, current - amount);
        return true;
    }

    public static void refund(ServerPlayer player, long amount) {
        long current = available(player);
        // Saturating add: if the current total plus the amount would exceed Long.MAX_VALUE, the
        // total is set to Long.MAX_VALUE instead of wrapping negative.
        long refunded = current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount;
        set(player, refunded);
    }

    /**
     * Rewrites the whole balance: levels come from the point total, and progress is the points
     * left above that level's threshold. totalExperience is capped at Integer.MAX_VALUE.
     */
    private static void set(ServerPlayer player, long points) {
        int levels = ExperienceMath.levelFor(points);
        player.setExperienceLevels(levels);
        player.setExperiencePoints((int) (points - ExperienceMath.atLevel(levels)));
        player.totalExperience = (int) Long.min(Integer.MAX_VALUE, points);
    }
}
