package com.hp.skillatlas.data;

/**
 * Jump physics under vanilla's per-tick drag of 0.98.
 */
public final class MovementMath {
    /**
     * The float literal widened to double is slightly above 0.98, so results match float drag math
     * rather than an exact 0.98.
     */
    private static final double DRAG = 0.98f;

    private MovementMath() {}

    /** Apex height reached by a jump launched upward at {@code velocity} under {@code gravity}. */
    private static double jumpHeight(double velocity, double gravity) {
        // Velocity follows v' = (v - g) * DRAG, so v + offset shrinks by DRAG each tick; gravity
        // 0.08 gives offset 3.92.
        double offset = DRAG * gravity / (1.0f - DRAG);
        // Ticks until velocity stops being positive; ceil counts the last rising tick.
        double logK = Math.log1p(velocity / offset) / -Math.log(DRAG);
        double k = Math.ceil(logK);
        // 1 - DRAG^k, via expm1 to keep precision when k is small.
        double drag = -Math.expm1(k * Math.log(DRAG));
        return (velocity + offset) * drag / (1.0f - DRAG) - offset * k;
    }

    /**
     * The launch velocity that jumps {@code extraHeight} higher than {@code original} does, found by
     * bisection. Invalid or non-positive inputs return {@code original} unchanged.
     */
    public static double jumpVelocity(double original, double extraHeight, double gravity) {
        if (original <= 0.0 || extraHeight <= 0.0 || gravity <= 0.0
                || !Double.isFinite(original) || !Double.isFinite(extraHeight) || !Double.isFinite(gravity)) return original;
        double target = jumpHeight(original, gravity) + extraHeight;
        double lower = original;
        double upper = original + 1.0;
        // Height grows with velocity, so doubling ends once upper overshoots the target.
        while (jumpHeight(upper, gravity) < target) {
            upper *= 2.0;
        }
        // 40 halvings narrow the bracket by 2^40.
        for (int i = 0; i < 40; i++) {
            double middle = (lower + upper) / 2.0;
            if (jumpHeight(middle, gravity) < target) lower = middle;
            else upper = middle;
        }
        return (lower + upper) / 2.0;
    }
}
