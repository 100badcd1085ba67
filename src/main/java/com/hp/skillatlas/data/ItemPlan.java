package com.hp.skillatlas.data;

import java.util.List;

/** Staged allocation of item stacks to item costs. */
public final class ItemPlan {
    private ItemPlan() {}

    public interface Matcher {
        /**
         * Whether the stack in slotIndex can serve the cost at costIndex.
         */
        boolean test(int costIndex, int slotIndex);
    }

    /**
     * Specific NBT requirements are allocated before empty NBT entries so a wildcard
     * ingredient cannot consume an item instance reserved by a later specific cost.
     *
     * @return consumed count per slot, or {@code null} when any ingredient has a shortage
     */
    public static int[] plan(List<ItemCost> costs, int[] counts, boolean[] plain,
            Matcher matches, int[] got) {
        // Works on a copy, so counts is never changed.
        int[] left = counts.clone();
        boolean ok = true;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < costs.size(); i++) {
                ItemCost cost = costs.get(i);
                boolean specific = !cost.nbt.isEmpty();
                // Pass 0 handles costs with NBT and pass 1 handles costs without it.
                if (specific != (pass == 0)) continue;
                int need = cost.count;
                int rounds = specific ? 1 : 2;
                for (int round = 0; round < rounds && need > 0; round++) {
                    for (int slot = 0; slot < left.length && need > 0; slot++) {
                        // A cost without NBT takes slots marked plain in round 0 and the other
                        // slots only in round 1.
                        if (left[slot] <= 0 || (!specific && plain[slot] != (round == 0))) continue;
                        if (matches.test(i, slot)) {
                            int used = Math.min(need, left[slot]);
                            left[slot] -= used;
                            need -= used;
                        }
                    }
                }
                // got is filled for every cost, even after a shortage, so callers can report what
                // is missing.
                got[i] = cost.count - need;
                if (need > 0) ok = false;
            }
        }
        if (!ok) return null;
        int[] used = new int[counts.length];
        // For example, counts [5] and one cost of 3 give [3].
        for (int i = 0; i < used.length; i++) used[i] = counts[i] - left[i];
        return used;
    }
}
