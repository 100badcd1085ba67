/*
 * Converts between levels and total experience points with a three-piece quadratic, and computes
 * point balances and percentage refunds while saturating at Long.MAX_VALUE instead of wrapping.
 */
package com.hp.skillatlas.data;

/**
 * Experience totals kept as longs. Very large values saturate at Long.MAX_VALUE
 * instead of wrapping.
 */
public final class ExperienceMath {
    private ExperienceMath() {}

    /** Vanilla-compatible total required to enter {@code level}. */
    public static long atLevel(int level) {
        // Negative levels count as 0. Level 10 gives 100+60 = 160, level 20 gives
        // (2000-1620+720)/2 = 550, and level 40 gives (14400-13000+4440)/2 = 2920.
        double n = Math.max(0, level);
        double total;
        if (level <= 16) {
            total = n * n + 6.0 * n;
        } else if (level <= 31) {
            total = (5.0 * n * n - 81.0 * n + 720.0) / 2.0;
        } else {
            total = (9.0 * n * n - 325.0 * n + 4440.0) / 2.0;
        }
        return (long) Math.min(Long.MAX_VALUE, total);
    }

    public static long available(int level, float progress, int nextLevelCost) {
        long atLevel = atLevel(level);
        // A progress of 0.5 toward a cost of 37 adds round(18.5) = 19. A negative product counts
        // as 0.
        long fraction = Math.max(0L, Math.round((double) progress * nextLevelCost));
        return atLevel > Long.MAX_VALUE - fraction ? Long.MAX_VALUE : atLevel + fraction;
    }

    public static int levelFor(long points) {
        int low = 0;
        int high = Integer.MAX_VALUE;
        while (low < high) {
            // Binary search for the highest level whose total is at most points. The midpoint
            // rounds up so low = middle always advances, and long arithmetic avoids overflow near
            // Integer.MAX_VALUE.
            int middle = low + (int) ((((long) high - low + 1L) / 2L));
            if (atLevel(middle) <= points) low = middle;
            else high = middle - 1;
        }
        return low;
    }

    public static long percentageRefund(long spent, double percent) {
        if (spent <= 0L || !Double.isFinite(percent)) return 0L;
        double bounded = Math.max(0.0, Math.min(100.0, percent));
        // Percent is clamped to 0..100 and the result is floored: 33.3% of 10 gives 3.
        return Math.min(spent, (long) Math.floor(spent * (bounded / 100.0)));
    }
}
