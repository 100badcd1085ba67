/*
 * Holds one player's skill state: node levels, point balances per pool, earning counters, lifetime
 * awards, and a per-node payment history that lets levels be lowered with refunds. The setters
 * keep the maps sparse by dropping zero entries, and points are clamped to 0..MAX_POINTS.
 * Experience refunds are not paid out here; they accumulate until takeExperienceRefund drains
 * them. seed and migrate reconcile the state with an AtlasDefinition and report whether anything
 * changed. save and load round-trip everything through NBT, with load passing values back through
 * the setters so their limits apply again.
 */
package com.hp.skillatlas.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class PlayerProgress {
    /**
     * Upper bound for every pool balance and for the pending experience refund.
     */
    public static final long MAX_POINTS = 1_000_000_000_000L;

    /** Pool key under which experience payments are recorded. */
    public static final String EXPERIENCE = "@experience";

    public record Payment(String pool, long amount) {}

    private final Map<String, Integer> levels = new HashMap<>();
    private final Map<String, Long> points = new HashMap<>();

    private final Map<String, Long> counters = new HashMap<>();

    /** Points a pool has ever granted. */
    private final Map<String, Long> awarded = new HashMap<>();

    /** Per-node purchase history, one entry per level, used for refunds. */
    private final Map<String, List<Payment>> payments = new HashMap<>();

    /**
     * Pools whose initial points were already granted; this set is saved, so seed grants each
     * pool's initial amount at most once per player.
     */
    private final Set<String> seeded = new HashSet<>();

    /**
     * Experience owed from refunded EXPERIENCE payments, summed and capped at MAX_POINTS until
     * takeExperienceRefund clears it.
     */
    private long experienceRefund;

    public int level(String id) { return levels.getOrDefault(id, 0); }

    public Map<String, Integer> levels() { return Collections.unmodifiableMap(levels); }

    /** Levels of zero or below are removed rather than stored. */
    public void setLevel(String id, int value) {
        if (value <= 0) levels.remove(id);
        else levels.put(id, value);
    }

    public long points(String pool) { return points.getOrDefault(pool, 0L); }

    public Map<String, Long> allPoints() { return Collections.unmodifiableMap(points); }

    public void setPoints(String pool, long value) {
        // Clamps to 0..MAX_POINTS and drops the entry at zero, so a pool at 5 given addPoints(-8)
        // is removed rather than stored at -3.
        long bounded = Math.max(0L, Math.min(MAX_POINTS, value));
        if (bounded == 0L) points.remove(pool);
        else points.put(pool, bounded);
    }

    public void addPoints(String pool, long delta) { setPoints(pool, points(pool) + delta); }

    public long counter(String pool) { return counters.getOrDefault(pool, 0L); }

    public void setCounter(String pool, long value) {
        // Counters have no upper cap, unlike points.
        if (value <= 0L) counters.remove(pool);
        else counters.put(pool, value);
    }

    public long awarded(String pool) { return awarded.getOrDefault(pool, 0L); }

    /**
     * Sums into the running total with no clamp.
     */
    public void addAwarded(String pool, long amount) { awarded.merge(pool, amount, Long::sum); }

    public List<Payment> payments(String node) { return payments.getOrDefault(node, Collections.emptyList()); }

    public void recordPayment(String node, String pool, long amount) {
        payments.computeIfAbsent(node, key -> new ArrayList<>()).add(new Payment(pool, amount));
    }

    /** Pads the node's history with empty payments up to the given level. */
    public void alignPayments(String node, int level) {
        // Entry i stands for level i+1, so padding with empty-pool, zero-amount placeholders keeps
        // later payments at their level's index; truncate refunds nothing for placeholders.
        List<Payment> bought = payments.computeIfAbsent(node, key -> new ArrayList<>());
        while (bought.size() < level) bought.add(new Payment("", 0L));
    }

    /** Returns what was given back, per pool. */
    public Map<String, Long> truncate(String node, int level) {
        Map<String, Long> refunded = new HashMap<>();
        List<Payment> bought = payments.get(node);
        if (bought != null) {
            // Pops payments from the top until at most max(0, level) remain. For a history of
            // (gold,3), (gold,5), ("",0) and level 1, the last two are removed and the result is
            // {gold=5}.
            while (bought.size() > Math.max(0, level)) {
                Payment payment = bought.remove(bought.size() - 1);
                if (!payment.pool().isEmpty() && payment.amount() > 0L) refunded.merge(payment.pool(), payment.amount(), Long::sum);
            }
            // An emptied history is dropped so save writes no empty list for the node.
            if (bought.isEmpty()) payments.remove(node);
        }
        // Experience is held for the caller instead of credited as points; other pools go through
        // addPoints and so stay clamped.
        refunded.forEach((pool, amount) -> {
            if (EXPERIENCE.equals(pool)) experienceRefund = Math.min(MAX_POINTS, experienceRefund + amount);
            else addPoints(pool, amount);
        });
        // The level is set even when the node had no history; a level of zero or below removes it.
        setLevel(node, level);
        return refunded;
    }

    /**
     * Read-and-clear: a second call returns 0 until more experience is refunded.
     */
    public long takeExperienceRefund() {
        long value = experienceRefund;
        experienceRefund = 0L;
        return value;
    }

    /** Grants each pool's initial points once, the first time the pool is seen. */
    public boolean seed(AtlasDefinition atlas) {
        boolean dirty = false;
        for (PointPool pool : atlas.pools.values()) {
            // Set.add is true only the first time a pool id is seen; the result is dirty even when
            // initial is zero, so the newly seen pool is still saved.
            if (seeded.add(pool.id)) {
                if (pool.initial > 0) addPoints(pool.id, pool.initial);
                dirty = true;
            }
        }
        return dirty;
    }

    /** Lowers levels above the node's max level, refunding their payments. */
    public boolean migrate(AtlasDefinition atlas, Set<String> nodes) {
        boolean dirty = false;
        // Iterates a copy of the keys because truncate can remove entries from levels. A null node
        // set checks every level; a node absent from the atlas counts as max level 0, so its level
        // is cleared and all its payments refunded.
        for (String id : new ArrayList<>(levels.keySet())) {
            if (nodes != null && !nodes.contains(id)) continue;
            SkillNode node = atlas.nodes.get(id);
            int max = node == null ? 0 : node.maxLevel();
            if (level(id) > max) {
                truncate(id, max);
                dirty = true;
            }
        }
        return dirty;
    }

    /**
     * Each map becomes a compound keyed by id, and payments become per-node lists in level order.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("experience_refund", experienceRefund);
        CompoundTag levelTag = new CompoundTag();
        levels.forEach(levelTag::putInt);
        tag.put("levels", levelTag);
        CompoundTag pointTag = new CompoundTag();
        points.forEach(pointTag::putLong);
        tag.put("points", pointTag);
        CompoundTag counterTag = new CompoundTag();
        counters.forEach(counterTag::putLong);
        tag.put("counters", counterTag);
        CompoundTag awardedTag = new CompoundTag();
        awarded.forEach(awardedTag::putLong);
        tag.put("awarded", awardedTag);
        CompoundTag paymentTag = new CompoundTag();
        payments.forEach((node, list) -> {
            ListTag entries = new ListTag();
            for (Payment payment : list) {
                CompoundTag entry = new CompoundTag();
                entry.putString("pool", payment.pool());
                entry.putLong("amount", payment.amount());
                entries.add(entry);
            }
            paymentTag.put(node, entries);
        });
        tag.put("payments", paymentTag);
        ListTag seededTag = new ListTag();
        for (String pool : seeded) seededTag.add(StringTag.valueOf(pool));
        tag.put("seeded", seededTag);
        return tag;
    }

    public static PlayerProgress load(CompoundTag tag) {
        PlayerProgress progress = new PlayerProgress();
        // The stored refund is clamped again on load.
        progress.experienceRefund = Math.max(0L, Math.min(MAX_POINTS, tag.getLongOr("experience_refund", 0L)));
        CompoundTag levelTag = tag.getCompoundOrEmpty("levels");
        // Levels, points and counters pass through their setters, so non-positive or out-of-range
        // values are dropped or clamped on load.
        for (String key : levelTag.keySet()) progress.setLevel(key, levelTag.getIntOr(key, 0));
        CompoundTag pointTag = tag.getCompoundOrEmpty("points");
        for (String key : pointTag.keySet()) progress.setPoints(key, pointTag.getLongOr(key, 0L));
        CompoundTag counterTag = tag.getCompoundOrEmpty("counters");
        for (String key : counterTag.keySet()) progress.setCounter(key, counterTag.getLongOr(key, 0L));
        CompoundTag awardedTag = tag.getCompoundOrEmpty("awarded");
        // Awarded totals are put directly, bypassing any setter.
        for (String key : awardedTag.keySet()) progress.awarded.put(key, awardedTag.getLongOr(key, 0L));
        CompoundTag paymentTag = tag.getCompoundOrEmpty("payments");
        for (String key : paymentTag.keySet()) {
            ListTag list = paymentTag.getListOrEmpty(key);
            // Entries are appended in list order, restoring each node's level-indexed history.
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompoundOrEmpty(i);
                progress.recordPayment(key, entry.getStringOr("pool", ""), entry.getLongOr("amount", 0L));
            }
        }
        ListTag seededTag = tag.getListOrEmpty("seeded");
        for (int i = 0; i < seededTag.size(); i++) progress.seeded.add(seededTag.getStringOr(i, ""));
        return progress;
    }
}
