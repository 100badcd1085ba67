/*
 * Turns a player's skill levels into live bonuses: attribute modifiers, mob effects reapplied on a
 * timer, and effect immunities. refresh first strips every reward modifier from the player. It
 * then reads the current level of each leveled node, re-adds that level's attribute modifiers, and
 * collects its effect and immunity rewards into a per-player Active record kept in a static map
 * keyed by UUID. tick and immune read only that map, so they do nothing for a player until refresh
 * has run for them. runCommands is separate and runs the command rewards of one given level.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.data.AtlasDefinition;
import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.data.Reward;
import com.hp.skillatlas.data.RewardType;
import com.hp.skillatlas.data.SkillLevel;
import com.hp.skillatlas.data.SkillNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class RewardManager {

    /**
     * Namespace that refresh matches, together with a "reward/" path prefix, to recognise the
     * modifiers it strips.
     */
    public static final String MODIFIER = "skill_atlas";

    /**
     * phase is a tick offset in [0, interval) that tick adds to the player's tickCount, so rewards
     * with equal intervals fire on different ticks.
     */
    private record Periodic(Holder<MobEffect> effect, int amplifier, int duration, int interval,
            int phase, boolean particles, boolean icon) {}

    /**
     * Per-player snapshot that refresh builds from scratch and then swaps into ACTIVE whole.
     */
    private static final class Active {
        final List<Periodic> periodic = new ArrayList<>();
        final Set<Holder<MobEffect>> immune = new HashSet<>();
    }

    /**
     * Holds an entry only for players with at least one periodic effect or immunity, so a missing
     * entry means no effect rewards.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();
    /**
     * Keys have the form "kind:id", so each unknown target is logged once until clear empties the
     * set.
     */
    private static final Set<String> WARNED = new HashSet<>();

    private RewardManager() {}

    public static void refresh(ServerPlayer player) {
        AtlasDefinition def = AtlasServer.definition();
        PlayerProgress progress = AtlasServer.progress(player);

        // Sweeps every registered attribute, not just those named by current rewards, so modifiers
        // from rewards dropped from the definition or from a lower level are removed too.
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            AttributeInstance instance = player.getAttributes().getInstance(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (instance == null) {
                continue;
            }
            for (AttributeModifier modifier : instance.getModifiers()) {
                if (modifier.id().getNamespace().equals(MODIFIER) && modifier.id().getPath().startsWith("reward/")) {
                    instance.removeModifier(modifier);
                }
            }
        }

        Active active = new Active();
        // Only the current level's rewards apply, not those of lower levels. Unknown nodes and
        // levels of zero or below are skipped, and a stored level above the node's max is clamped;
        // for example, stored 7 with maxLevel 5 reads levels.get(4).
        for (Map.Entry<String, Integer> entry : progress.levels().entrySet()) {
            SkillNode node = def.nodes.get(entry.getKey());
            if (node == null || entry.getValue() <= 0) {
                continue;
            }
            int level = Math.min(entry.getValue(), node.maxLevel());
            SkillLevel skillLevel = node.levels.get(level - 1);
            for (int i = 0; i < skillLevel.rewards.size(); i++) {
                Reward reward = skillLevel.rewards.get(i);
                if (reward.type == RewardType.ATTRIBUTE) {
                    Attribute attribute = BuiltInRegistries.ATTRIBUTE.getValue(Identifier.parse(reward.target));
                    AttributeInstance instance = attribute == null ? null
                            : player.getAttributes().getInstance(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
                    if (instance == null) {
                        warn("attribute", reward.target);
                        continue;
                    }
                    // The id encodes node and reward index, for example "reward/<node>/2", so it
                    // falls under the prefix the sweep removes. It stays stable only while the
                    // reward order in that level is unchanged.
                    Identifier id = SkillAtlas.id("reward/" + node.id + "/" + i);
                    // Removing first keeps the add from meeting an id that is already present on
                    // the instance.
                    instance.removeModifier(id);
                    instance.addPermanentModifier(new AttributeModifier(id, reward.amount, operation(reward)));
                } else if (reward.type == RewardType.EFFECT || reward.type == RewardType.IMMUNITY) {
                    Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(Identifier.parse(reward.target)).orElse(null);
                    if (effect == null) {
                        warn("effect", reward.target);
                    } else if (reward.type == RewardType.EFFECT) {
                        // Offset per reward so periodic effects don't all fire on the same tick
                        int phase = Math.floorMod((node.id + i).hashCode(), reward.interval);
                        // floorMod keeps the phase non-negative even for a negative hash; a hash
                        // of -7 with interval 20 gives 13. The reward's interval must be nonzero
                        // for this step.
                        active.periodic.add(new Periodic(effect, reward.amplifier, reward.duration,
                                reward.interval, phase, reward.particles, reward.icon));
                    } else {
                        active.immune.add(effect);
                    }
                }
            }
        }

        // Removing a max-health bonus can leave current health above the new maximum, so it is
        // clamped here.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
        // Immunity also clears an effect the player already has; ServerEvents.onEffectApplicable
        // blocks new ones through immune.
        for (Holder<MobEffect> effect : active.immune) {
            if (player.hasEffect(effect)) {
                player.removeEffect(effect);
            }
        }
        // Dropping an empty record makes tick and immune exit at the map lookup.
        if (active.periodic.isEmpty() && active.immune.isEmpty()) {
            ACTIVE.remove(player.getUUID());
        } else {
            ACTIVE.put(player.getUUID(), active);
        }
    }

    public static void tick(ServerPlayer player) {
        Active active = ACTIVE.get(player.getUUID());
        if (active == null || player.isDeadOrDying()) {
            return;
        }
        for (Periodic entry : active.periodic) {
            // Fires when tickCount + phase is a multiple of interval. With phase 5 and interval
            // 20, it fires at tickCount 15, 35, 55, and so on, each time as an ambient effect
            // instance.
            if ((player.tickCount + entry.phase) % entry.interval == 0) {
                player.addEffect(new MobEffectInstance(entry.effect, entry.duration, entry.amplifier,
                        true, entry.particles, entry.icon));
            }
        }
    }

    /**
     * Returns false for any player without an ACTIVE entry, including one for whom refresh has
     * never run.
     */
    public static boolean immune(ServerPlayer player, Holder<MobEffect> effect) {
        Active active = ACTIVE.get(player.getUUID());
        return active != null && active.immune.contains(effect);
    }

    /**
     * Runs each COMMAND reward of the level as the player, with gamemaster permission and
     * suppressed output. A RuntimeException from one command is logged, and the rest still run.
     */
    public static void runCommands(ServerPlayer player, SkillLevel level) {
        for (Reward reward : level.rewards) {
            if (reward.type != RewardType.COMMAND) {
                continue;
            }
            try {
                player.level().getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack()
                        .withPermission(LevelBasedPermissionSet.GAMEMASTER).withSuppressedOutput(), reward.target);
            } catch (RuntimeException e) {
                SkillAtlas.LOGGER.warn("Skill reward command failed for {}: {} ({})",
                        player.getGameProfile().name(), reward.target, e.toString());
            }
        }
    }

    public static void forget(UUID player) {
        ACTIVE.remove(player);
    }

    /**
     * Also empties WARNED, so unknown targets are warned about again after a restart.
     */
    public static void clear() {
        ACTIVE.clear();
        WARNED.clear();
    }

    /**
     * The switch covers every operation constant with no default branch, so adding a new constant
     * makes this method fail to compile until it is mapped.
     */
    private static AttributeModifier.Operation operation(Reward reward) {
        return switch (reward.operation) {
            case ADD -> AttributeModifier.Operation.ADD_VALUE;
            case MULTIPLY_BASE -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case MULTIPLY_TOTAL -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
        };
    }

    /**
     * Set.add returns false for a key it already holds, which keeps repeats out of the log.
     */
    private static void warn(String kind, String id) {
        if (WARNED.add(kind + ":" + id)) {
            SkillAtlas.LOGGER.warn("Skill atlas references unknown {} {}, reward skipped", kind, id);
        }
    }
}
