/*
 * Returns a list in which each enchantment's level may be raised by
 * ActivityMath.boostedEnchantmentLevel, using one random draw per entry and keeping the input
 * order.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.data.ActivityMath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/** Boosts enchantment levels by chance while keeping the original order. */
public final class EnchantingBonuses {
	private EnchantingBonuses() {}

	public static List<EnchantmentInstance> apply(List<EnchantmentInstance> original, RandomSource random,
			double chance, int maximum) {
		// The same list object is returned when the chance is not positive or there are no
		// entries.
		if (chance <= 0.0 || original.isEmpty()) return original;
		List<EnchantmentInstance> result = new ArrayList<>(original.size());
		for (EnchantmentInstance entry : original) {
			int level = ActivityMath.boostedEnchantmentLevel(entry.level(), chance,
					random.nextDouble(), maximum);
			// Entries whose level did not change are reused instead of copied.
			result.add(level == entry.level()
					? entry
					: new EnchantmentInstance(entry.enchantment(), level));
		}
		return result;
	}
}
