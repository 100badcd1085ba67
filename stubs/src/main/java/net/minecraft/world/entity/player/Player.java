// Stand-in for Minecraft's Player: a living entity with a profile, inventory, game mode, abilities and experience.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;
    protected int enchantmentSeed;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventory = new Inventory(this);
        this.enchantmentSeed = random.nextInt(Integer.MAX_VALUE);
        gameMode.updatePlayerAbilities(abilities);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public String getScoreboardName() {
        return gameProfile.name();
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        gameMode.updatePlayerAbilities(abilities);
        return true;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        if (experienceLevel >= 15) {
            return 37 + (experienceLevel - 15) * 5;
        }
        return 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        PlayerXpEvent.XpChange event = NeoForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(this, points));
        if (event.isCanceled()) {
            return;
        }
        int amount = event.getAmount();
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) totalExperience + amount));
        while (experienceProgress < 0.0F) {
            if (experienceLevel <= 0) {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
                break;
            }
            float missing = experienceProgress * getXpNeededForNextLevel();
            giveExperienceLevels(-1);
            experienceProgress = 1.0F + missing / getXpNeededForNextLevel();
        }
        while (experienceProgress >= 1.0F) {
            float extra = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress = extra / getXpNeededForNextLevel();
        }
    }

    /**
     * Plain addition that posts no event; in Minecraft with NeoForge a cancellable
     * PlayerXpEvent.LevelChange is posted first, and each level-up to a multiple of five plays a
     * sound.
     */
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public void setExperienceLevels(int level) {
        experienceLevel = level;
    }

    public void setExperiencePoints(int points) {
        float needed = getXpNeededForNextLevel();
        float most = (needed - 1.0F) / needed;
        experienceProgress = Math.max(0.0F, Math.min(most, points / needed));
    }

    public int getEnchantmentSeed() {
        return enchantmentSeed;
    }

    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        giveExperienceLevels(-levels);
        enchantmentSeed = random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * Gives the item no throw motion and ignores includeThrowerName, whereas Minecraft's throws
     * the stack from near eye height in the direction the player is looking.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        entity.setPickUpDelay(40);
        level().addFreshEntity(entity);
        return entity;
    }
}
