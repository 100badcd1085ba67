package com.hp.skillatlas.data;

/** Small helpers for interaction bonuses. */
public final class ActivityMath {
	private ActivityMath() {}

	/** Raises the level by one when the roll succeeds; otherwise keeps the original. */
	public static int boostedEnchantmentLevel(int original, double chance, double roll, int maximum) {
		// Levels of zero or below, and levels already at the maximum, are returned unchanged.
		if (original <= 0 || original >= maximum) {
			return original;
		}
		// The chance is a percent clamped to 0..100 and compared as a fraction. For example, a
		// chance of 25 succeeds when roll < 0.25.
		return roll < Math.min(100.0D, Math.max(0.0D, chance)) / 100.0D ? original + 1 : original;
	}

	/** Keeps the original wait if it is longer than the lure-based minimum. */
	public static int fishingWaitRoll(int original, int lure) {
		// Lure 2 gives a floor of 220.
		return Math.max(original, lure * 100 + 20);
	}
}
