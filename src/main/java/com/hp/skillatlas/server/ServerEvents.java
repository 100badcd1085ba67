/*
 * Connects NeoForge bus events to the mod's server logic. Lifecycle events start and stop
 * AtlasServer, register its commands and drive its server tick. Each server player tick drives
 * RewardManager, and every 20th tick calls PointTracker.second. Other handlers either scale event
 * amounts by percentage attributes read through SkillAttributes (healing, jumping, fall damage,
 * experience, mining speed, looting, drops) or report kills, mining, crafting, smelting, fishing
 * and advancements to PointTracker. Several handlers run at LOWEST priority and skip cancelled
 * events, so they act on values other listeners have already settled.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.data.MovementMath;
import com.hp.skillatlas.data.RuleType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.enchanting.EnchantedEntityLootEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PermissionsChangedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = SkillAtlas.MOD_ID)
public final class ServerEvents {

    private ServerEvents() {}

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        AtlasServer.start(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        AtlasServer.stop();
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        AtlasCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips ticks while AtlasServer has no server set.
        if (AtlasServer.server() != null) {
            AtlasServer.tick();
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player entities are skipped. At the normal rate of 20 ticks per second, the
        // modulo gate calls PointTracker.second about once per second.
        if (!(event.getEntity() instanceof ServerPlayer player) || AtlasServer.server() == null) {
            return;
        }
        RewardManager.tick(player);
        if (player.tickCount % 20 == 0) {
            PointTracker.second(player);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AtlasServer.login(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AtlasServer.logout(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Rebuilds the reward modifiers on the player object the respawn event supplies. Only then
        // is health filled, so the new maximum already includes any health bonus. Leaving the End
        // after conquering it keeps the current health.
        RewardManager.refresh(player);
        if (!event.isEndConquered()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    @SubscribeEvent
    public static void onPermissions(PermissionsChangedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only marks the player for a later sync instead of sending anything here.
            AtlasServer.markSync(player);
        }
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (event.getEntity() instanceof ServerPlayer player
                && RewardManager.immune(player, event.getEffectInstance().getEffect())) {
            // Stops any effect in the player's immunity set from being applied, whatever its
            // source.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The attribute is a percentage. A bonus of 25 turns a 4-point heal into 4 × 1.25 = 5.
        double bonus = SkillAttributes.value(player, SkillAttributes.HEALING_EFFICIENCY);
        if (bonus != 0) {
            event.setAmount((float) (event.getAmount() * (1 + bonus / 100)));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        // Jumps in water or lava and while flying keep vanilla motion. LOWEST priority lets this
        // set the final vertical velocity after other listeners.
        if (!(event.getEntity() instanceof Player player) || player.isInWater() || player.isInLava()
                || player.getAbilities().flying) {
            return;
        }
        double height = SkillAttributes.value(player, SkillAttributes.JUMP_HEIGHT);
        if (height <= 0) {
            return;
        }
        Vec3 movement = player.getDeltaMovement();
        // The current gravity attribute is passed with the target height, so MovementMath works
        // with the player's actual gravity rather than a fixed value.
        double gravity = player.getAttributeValue(Attributes.GRAVITY);
        player.setDeltaMovement(movement.x,
                MovementMath.jumpVelocity(movement.y, height, gravity),
                movement.z);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFallDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getSource().is(DamageTypeTags.IS_FALL)) {
            return;
        }
        double reduction = SkillAttributes.value(player, SkillAttributes.FALL_DAMAGE_REDUCTION);
        if (reduction <= 0) {
            return;
        }
        float original = event.getAmount();
        // A reduction of 40 turns 10 damage into 10 × 0.6 = 6. A reduction of 100 or more is
        // floored to zero damage by Math.max.
        event.setAmount((float) (original * Math.max(0, 1 - reduction / 100)));
        SkillAtlas.LOGGER.debug("Fall damage reduced: player={}, reduction={}, damage={} -> {}",
                player.getScoreboardName(), reduction, original, event.getAmount());
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        // Only kills by a server player that drop some experience are scaled.
        if (!(event.getAttackingPlayer() instanceof ServerPlayer player)
                || event.getDroppedExperience() <= 0) {
            return;
        }
        double bonus = SkillAttributes.value(player, SkillAttributes.EXPERIENCE_GAIN);
        if (bonus != 0) {
            // With a bonus of 50, 7 experience becomes 10.5 before SkillAttributes.roll turns it
            // into a whole amount.
            event.setDroppedExperience(SkillAttributes.roll(
                    event.getDroppedExperience() * (1 + bonus / 100), player.getRandom()));
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        double bonus = SkillAttributes.value(event.getEntity(), SkillAttributes.MINING_SPEED);
        if (bonus != 0) {
            // A bonus of 30 raises a speed of 2.0 to 2.6. At -100 or below the factor is floored
            // to 0, so mining makes no progress.
            event.setNewSpeed(event.getNewSpeed() * (float) Math.max(0, 1 + bonus / 100));
        }
    }

    @SubscribeEvent
    public static void onLooting(EnchantedEntityLootEvent event) {
        DamageSource source = event.getDamageSource();
        // Acts only when Looting is evaluated and a server player caused the damage. The rolled
        // bonus adds to the existing Looting level instead of replacing it.
        if (event.getEnchantment().is(Enchantments.LOOTING)
                && source != null
                && source.getEntity() instanceof ServerPlayer player) {
            double bonus = SkillAttributes.value(player, SkillAttributes.LOOTING);
            if (bonus > 0) {
                event.setEnchantmentLevel(event.getEnchantmentLevel()
                        + SkillAttributes.roll(bonus, player.getRandom()));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Kills whose source entity is the dying player itself earn no points.
        if (!event.isCanceled() && event.getSource().getEntity() instanceof ServerPlayer player
                && player != event.getEntity()) {
            PointTracker.kill(player, event.getEntity());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BreakBlockEvent event) {
        // A cancelled break reaches neither point tracking nor harvest rewards.
        if (!event.isCanceled() && event.getPlayer() instanceof ServerPlayer player) {
            PointTracker.mine(player, event.getState());
            HarvestRewards.harvest(player, event.getState());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockDrops(BlockDropsEvent event) {
        if (event.isCanceled() || !(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }

        // These are the same stack objects the drop entities hold, so FarmingBonuses can change or
        // empty the original drops in place.
        List<ItemStack> originalDrops = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            originalDrops.add(drop.getItem());
        }
        List<ItemStack> adjusted = FarmingBonuses.drops(event.getState(),
                event.getLevel(), event.getPos(), player, originalDrops);

        // Removes drop entities whose stacks are now empty.
        event.getDrops().removeIf(drop -> drop.getItem().isEmpty());
        // Entries past the original count are extra stacks. With 2 original drops and 3 adjusted
        // stacks, only index 2 is spawned, at the block's centre with the default pickup delay.
        for (int i = originalDrops.size(); i < adjusted.size(); i++) {
            ItemStack stack = adjusted.get(i);
            if (!stack.isEmpty()) {
                ItemEntity added = new ItemEntity(event.getLevel(), event.getPos().getX() + 0.5D,
                        event.getPos().getY() + 0.5D, event.getPos().getZ() + 0.5D, stack);
                added.setDefaultPickUpDelay();
                event.getDrops().add(added);
            }
        }

        // The mining experience bonus needs a survival or adventure player, a block in the ores
        // tag and some base experience.
        if (!player.getAbilities().instabuild && !player.isSpectator()
                && event.getState().is(Tags.Blocks.ORES) && event.getDroppedExperience() > 0) {
            double bonus = SkillAttributes.value(player, SkillAttributes.MINING_EXPERIENCE);
            if (bonus != 0) {
                int original = event.getDroppedExperience();
                // The product is capped at Integer.MAX_VALUE before rolling, so a huge bonus
                // cannot push the result past the int range.
                double scaled = Math.min(Integer.MAX_VALUE,
                        original * Math.max(0, 1 + bonus / 100));
                event.setDroppedExperience(SkillAttributes.roll(scaled, player.getRandom()));
                SkillAtlas.LOGGER.debug("Mining experience bonus for {} at {}: {} -> {}",
                        player.getGameProfile().name(), event.getPos(),
                        original, event.getDroppedExperience());
            }
        }
    }

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PointTracker.item(player, RuleType.CRAFT, event.getCrafting());
        }
    }

    @SubscribeEvent
    public static void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PointTracker.item(player, RuleType.SMELT, event.getSmelting());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFish(ItemFishedEvent event) {
        if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            PointTracker.fish(player, event.getDrops());
        }
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Also passes whether the advancement has a display, which separates shown
            // advancements from those without one, such as recipe unlocks.
            PointTracker.advancement(player, event.getAdvancement().id(),
                    event.getAdvancement().value().display().isPresent());
        }
    }
}
