/*
 * Converts player actions into points for configured point pools. rebuild compiles each pool's
 * targets, grouped by rule type, into exact ids and tags, and must run before any event can match.
 * Each event method checks that the player counts, finds the pools of its rule type whose targets
 * match the subject, and calls progress. progress accumulates a per-pool counter in the player's
 * PlayerProgress, converts full counter targets into points up to the pool limit, marks data dirty
 * and queues a sync. RULES is static shared state replaced wholesale on each rebuild.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.AtlasConfig;
import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.RuleType;
import com.hp.skillatlas.data.Texts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class PointTracker {
    /**
     * A pool's targets split into exact registry ids and tags; a target starting with "#" is a
     * tag.
     */
    private record Compiled(PointPool pool, Set<Identifier> ids, List<Identifier> tags) {
        boolean matches(Identifier id, Predicate<Identifier> tag) {
            // A pool with no targets matches everything of its rule type.
            if (ids.isEmpty() && tags.isEmpty()) return true;
            if (id != null && ids.contains(id)) return true;
            for (Identifier t : tags) if (tag.test(t)) return true;
            return false;
        }
    }

    /**
     * Pools grouped by rule type; a type with no pools is absent rather than mapped to an empty
     * list.
     */
    private static final Map<RuleType, List<Compiled>> RULES = new EnumMap<>(RuleType.class);

    private PointTracker() {}

    public static void rebuild(AtlasDefinition d) {
        // Cleared first so pools removed from the definition stop counting.
        RULES.clear();
        for (PointPool p : d.pools.values()) {
            Set<Identifier> ids = new HashSet<>();
            List<Identifier> tags = new ArrayList<>();
            for (String t : p.targets) {
                if (t.startsWith("#")) {
                    tags.add(Identifier.parse(t.substring(1)));
                } else {
                    ids.add(Identifier.parse(t));
                }
            }
            RULES.computeIfAbsent(p.method, k -> new ArrayList<>()).add(new Compiled(p, ids, tags));
        }
    }

    private static List<Compiled> rules(RuleType type) {
        return RULES.getOrDefault(type, Collections.emptyList());
    }

    /**
     * Fake players never count; creative and spectator players count only when COUNT_CREATIVE is
     * enabled.
     */
    private static boolean counts(ServerPlayer player) {
        if (player instanceof FakePlayer) return false;
        return AtlasConfig.COUNT_CREATIVE.get() || (!player.isCreative() && !player.isSpectator());
    }

    public static void kill(ServerPlayer player, LivingEntity victim) {
        if (rules(RuleType.KILL).isEmpty() || !counts(player)) return;
        EntityType<?> type = victim.getType();
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Hostility is decided by the Enemy marker interface, not by the victim's current
        // behavior.
        boolean hostile = victim instanceof Enemy;
        SkillAtlas.LOGGER.debug("Kill tracked: player={}, entity={}, hostile={}",
                player.getGameProfile().name(), id, hostile);
        for (Compiled c : rules(RuleType.KILL)) {
            if (c.pool.hostileOnly() && !hostile) continue;
            if (c.matches(id, t -> type.builtInRegistryHolder().is(TagKey.create(Registries.ENTITY_TYPE, t)))) {
                progress(player, c.pool, 1L);
            }
        }
    }

    public static void mine(ServerPlayer player, BlockState state) {
        if (rules(RuleType.MINE).isEmpty() || state.isAir() || !counts(player)) return;
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        for (Compiled c : rules(RuleType.MINE)) {
            if (c.matches(id, t -> state.is(TagKey.create(Registries.BLOCK, t)))) {
                progress(player, c.pool, 1L);
            }
        }
    }

    /**
     * Shared by item-based rule types; progress grows by the stack count, so one 16-item stack
     * adds 16.
     */
    public static void item(ServerPlayer player, RuleType type, ItemStack stack) {
        if (rules(type).isEmpty() || stack.isEmpty() || !counts(player)) return;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        for (Compiled c : rules(type)) {
            if (c.matches(id, t -> stack.is(TagKey.create(Registries.ITEM, t)))) {
                progress(player, c.pool, stack.getCount());
            }
        }
    }

    /**
     * No empty-rules early return here, but with no HARVEST rules the loop simply does nothing.
     */
    public static void harvest(ServerPlayer player, BlockState state) {
        if (!counts(player)) return;
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        for (Compiled c : rules(RuleType.HARVEST)) {
            if (c.matches(id, t -> state.is(TagKey.create(Registries.BLOCK, t)))) {
                progress(player, c.pool, 1L);
            }
        }
    }

    public static void fish(ServerPlayer player, List<ItemStack> drops) {
        if (!counts(player) || drops.stream().allMatch(ItemStack::isEmpty)) return;
        for (Compiled c : rules(RuleType.FISH)) {
            // A catch adds 1 to each matching pool at most once, however many of its drops match.
            boolean matches = drops.stream()
                    .filter(stack -> !stack.isEmpty())
                    .anyMatch(stack -> c.matches(BuiltInRegistries.ITEM.getKey(stack.getItem()),
                            t -> stack.is(TagKey.create(Registries.ITEM, t))));
            if (matches) progress(player, c.pool, 1L);
        }
    }

    public static void advancement(ServerPlayer player, Identifier id, boolean displayed) {
        if (rules(RuleType.ADVANCEMENT).isEmpty() || !counts(player)) return;
        for (Compiled c : rules(RuleType.ADVANCEMENT)) {
            // A pool with no ids counts only advancements shown to players; tags are ignored for
            // this rule type.
            if (c.ids.isEmpty()) {
                if (displayed) progress(player, c.pool, 1L);
            } else if (c.ids.contains(id)) {
                progress(player, c.pool, 1L);
            }
        }
    }

    public static void second(ServerPlayer player) {
        if (rules(RuleType.PLAYTIME).isEmpty() || !counts(player)) return;
        for (Compiled c : rules(RuleType.PLAYTIME)) progress(player, c.pool, 1L);
    }

    /** Adds a moved distance, given in centimeters, to every movement pool. */
    public static void movement(ServerPlayer player, int centimeters) {
        // Nothing is counted while AtlasServer has no running server.
        if (AtlasServer.server() == null || centimeters <= 0
                || rules(RuleType.MOVEMENT).isEmpty() || !counts(player)) return;
        for (Compiled c : rules(RuleType.MOVEMENT)) progress(player, c.pool, centimeters);
    }

    private static void progress(ServerPlayer player, PointPool pool, long amount) {
        PlayerProgress p = AtlasServer.progress(player);
        long awarded = p.awarded(pool.id);
        // Once a limited pool has paid its limit, further actions no longer advance even its
        // counter.
        if (pool.limit > 0 && awarded >= pool.limit) return;

        long total = p.counter(pool.id) + amount;
        long target = pool.counterTarget();
        // E.g. target 100, points 2, counter 80, amount 250: total 330 gives gain 6 and counter
        // 30; with limit 10 and 7 awarded, gain drops to 3.
        long gain = total / target * pool.points;
        p.setCounter(pool.id, total % target);
        if (pool.limit > 0) gain = Math.min(gain, pool.limit - awarded);

        // Saved and synced even when no points are gained, because the counter itself changed.
        AtlasServer.data().setDirty();
        AtlasServer.markSync(player);
        if (gain <= 0) return;
        // Both the spendable points and the lifetime awarded total rise, the latter feeding the
        // limit check.
        p.addPoints(pool.id, gain);
        p.addAwarded(pool.id, gain);
        if (AtlasConfig.NOTIFY_POINTS.get()) {
            // The pool name is shown in the player's language and the pool's color as an
            // action-bar message.
            Component name = Texts.component(
                    AtlasServer.definition().texts.display(pool.name, player.getLanguage()), pool.id)
                    .withStyle(s -> s.withColor(pool.color));
            player.sendSystemMessage(Component.translatable(
                    "skill_atlas.message.points_gained", gain, name), true);
        }
    }
}
