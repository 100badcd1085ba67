/*
 * Extends the enchanting table menu with player-aware hooks and implements EnchantmentMenuState.
 * The constructor hook records the owning player, which the other hooks need. Button clicks hand
 * their level-access action to EnchantingTransactions instead of running it directly. Each slot
 * change triggers EnchantingPreviews.sync. Each enchantment list the menu rolls may have its
 * levels raised by EnchantingBonuses using the menu's own random source. A per-menu preview tag is
 * exposed through accessors.
 */
package com.hp.skillatlas.mixin;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.server.EnchantingBonuses;
import com.hp.skillatlas.server.EnchantingPreviews;
import com.hp.skillatlas.server.EnchantingTransactions;
import com.hp.skillatlas.server.EnchantmentMenuState;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMixin implements EnchantmentMenuState {
    /**
     * The menu's own random source, reused so that bonus rolls draw from the same generator as the
     * menu's enchantment rolls.
     */
    @Shadow @Final private RandomSource random;
    /**
     * Mixin binds this to the real method, so the body never runs.
     */
    @Shadow private List<EnchantmentInstance> getEnchantmentList(RegistryAccess registries, ItemStack stack, int slot, int levelCost) {
        throw new AssertionError();
    }

    @Unique private Player skillAtlas$player;
    /**
     * Starts empty per menu and is replaced as a whole by the setter below, not merged.
     */
    @Unique private CompoundTag skillAtlas$preview = new CompoundTag();

    @Override
    public List<EnchantmentInstance> skillAtlas$options(ItemStack stack, int slot, int levelCost) {
        return getEnchantmentList(skillAtlas$player.level().registryAccess(), stack, slot, levelCost);
    }

    @Override public CompoundTag skillAtlas$preview() { return skillAtlas$preview; }
    @Override public void skillAtlas$preview(CompoundTag preview) { skillAtlas$preview = preview; }

    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/inventory/ContainerLevelAccess;)V", at = @At("RETURN"))
    private void skillAtlas$owner(int id, Inventory inventory, ContainerLevelAccess access, CallbackInfo ci) {
        // Only the three-argument constructor is hooked. In any other case the field stays null,
        // and boostLevels skips its work while it is null.
        skillAtlas$player = inventory.player;
    }

    @Redirect(
            method = "clickMenuButton",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/ContainerLevelAccess;execute(Ljava/util/function/BiConsumer;)V")
    )
    private void skillAtlas$transaction(ContainerLevelAccess access, BiConsumer<Level, BlockPos> action) {
        // Replaces the direct execute call and passes the original action along, so
        // EnchantingTransactions controls whether and how it runs.
        EnchantingTransactions.run(skillAtlas$player, (EnchantmentMenu) (Object) this, access, action);
    }

    @Inject(method = "slotsChanged", at = @At("TAIL"))
    private void skillAtlas$preview(Container container, CallbackInfo ci) {
        // Injected at TAIL so the menu's own slot handling has finished before the preview sync.
        EnchantingPreviews.sync(skillAtlas$player, (EnchantmentMenu) (Object) this);
    }

    @Inject(method = "getEnchantmentList", at = @At("RETURN"), cancellable = true)
    private void skillAtlas$boostLevels(
            RegistryAccess registries, ItemStack stack, int slot, int levelCost,
            CallbackInfoReturnable<List<EnchantmentInstance>> cir
    ) {
        if (skillAtlas$player == null) {
            return;
        }
        double chance = SkillAttributes.value(skillAtlas$player, SkillAttributes.ENCHANTING_LEVEL_CHANCE);
        List<EnchantmentInstance> original = cir.getReturnValue();
        // Written as !(chance > 0.0) so that a zero, negative or NaN chance all leave the original
        // list untouched, as does an empty list.
        if (!(chance > 0.0) || original.isEmpty()) {
            return;
        }
        // Level cap handed to EnchantingBonuses: 255 when the item is a book, otherwise 127.
        int maxLevel = stack.is(Items.BOOK) ? 255 : 127;
        List<EnchantmentInstance> boosted = EnchantingBonuses.apply(original, this.random, chance, maxLevel);
        cir.setReturnValue(boosted);
        // The "upgraded" count is the number of boosted entries not equal to any original entry.
        SkillAtlas.LOGGER.debug("Enchanting level bonus: player={}, slot={}, chance={}, upgraded={}, total={}",
                skillAtlas$player.getScoreboardName(), slot, chance,
                boosted.stream().filter(entry -> !original.contains(entry)).count(), boosted.size());
    }
}
