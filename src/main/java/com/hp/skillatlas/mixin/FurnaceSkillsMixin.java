/*
 * Attaches skill effects to every furnace-type block entity. It adds an operator UUID and a
 * fractional progress carry that are saved and loaded with the block's data, and it exposes those
 * and the shadowed cooking and fuel fields through FurnaceState. Inside serverTick, each write to
 * the cooking timer goes through FurnaceSkills.advance, and freshly lit fuel is lengthened by the
 * fuel-efficiency skill, with the fuel gauge total following the lengthened time. Smelting a raw
 * material may add one extra result, and experience collection and orb amounts are routed through
 * FurnaceSkills.
 */
package com.hp.skillatlas.mixin;

import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.server.FurnaceSkills;
import com.hp.skillatlas.server.FurnaceState;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class FurnaceSkillsMixin implements FurnaceState {
    @Shadow
    private int cookingTimer;
    @Shadow
    private int cookingTotalTime;
    @Shadow
    private int litTimeRemaining;

    @Shadow
    private int litTotalTime;
    /**
     * Null until set through skillAtlas$owner, and written to saved data only when non-null.
     */
    @Unique
    private UUID skillAtlas$operator;
    /**
     * A fractional part of cooking progress kept between ticks; loading forces it into the range 0
     * inclusive to 1 exclusive.
     */
    @Unique
    private double skillAtlas$progressCarry;

    @Override
    public UUID skillAtlas$owner() {
        return this.skillAtlas$operator;
    }

    @Override
    public void skillAtlas$owner(UUID operator) {
        this.skillAtlas$operator = operator;
    }

    @Override
    public double skillAtlas$carry() {
        return this.skillAtlas$progressCarry;
    }

    @Override
    public void skillAtlas$carry(double progress) {
        this.skillAtlas$progressCarry = progress;
    }

    @Override
    public int skillAtlas$progress() {
        return this.cookingTimer;
    }

    /**
     * Assigns the shadowed field directly, outside serverTick, so the write does not re-enter the
     * cookingTimer redirect; skillAtlas$advance relies on this to store its result.
     */
    @Override
    public void skillAtlas$progress(int progress) {
        this.cookingTimer = progress;
    }

    @Override
    public int skillAtlas$totalTime() {
        return this.cookingTotalTime;
    }

    @Override
    public int skillAtlas$burnTime() {
        return this.litTimeRemaining;
    }

    @Override
    public void skillAtlas$burnTime(int time) {
        // Direct field write, so it does not pass through the litTimeRemaining redirect in
        // serverTick again.
        this.litTimeRemaining = time;
    }

    /**
     * Runs after the vanilla fields are written, so the extra keys sit beside them in the same
     * output.
     */
    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void skillAtlas$save(ValueOutput output, CallbackInfo ci) {
        if (this.skillAtlas$operator != null) {
            output.store("SkillAtlasOperator", UUIDUtil.CODEC, this.skillAtlas$operator);
        }
        output.putDouble("SkillAtlasProgressCarry", this.skillAtlas$progressCarry);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void skillAtlas$load(ValueInput input, CallbackInfo ci) {
        // A missing or unreadable key leaves the furnace with no operator.
        this.skillAtlas$operator = input.read("SkillAtlasOperator", UUIDUtil.CODEC).orElse(null);
        double progress = input.getDoubleOr("SkillAtlasProgressCarry", 0.0);
        // NaN or infinity becomes 0. Otherwise the value is clamped, so 1.5 becomes the largest
        // double below 1.0 and -0.2 becomes 0.
        this.skillAtlas$progressCarry = Double.isFinite(progress)
                ? Math.max(0.0D, Math.min(Math.nextDown(1.0D), progress))
                : 0.0D;
    }

    /**
     * Replaces every assignment to cookingTimer in serverTick. The value is the timer the vanilla
     * code meant to store, and FurnaceSkills.advance decides what is actually stored. The method
     * is static because the redirected tick is static.
     */
    @Redirect(method = "serverTick",
            at = @At(value = "FIELD",
                    target = "Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;cookingTimer:I",
                    opcode = Opcodes.PUTFIELD))
    private static void skillAtlas$advance(AbstractFurnaceBlockEntity furnace, int value) {
        ((FurnaceState) furnace).skillAtlas$progress(FurnaceSkills.advance(furnace, value));
    }

    @Redirect(method = "serverTick",
            at = @At(value = "FIELD",
                    target = "Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;litTimeRemaining:I",
                    opcode = Opcodes.PUTFIELD))
    private static void skillAtlas$fuel(AbstractFurnaceBlockEntity furnace, int value) {
        FurnaceState state = (FurnaceState) furnace;
        // The bonus applies only when the furnace was out of fuel and a positive burn time is
        // being set, which is when new fuel is lit; countdown writes during a burn pass through
        // unchanged. For example, 1600 ticks with a bonus of 25 becomes round(1600 × 1.25) = 2000.
        if (state.skillAtlas$burnTime() <= 0 && value > 0) {
            double bonus = FurnaceSkills.value(furnace, SkillAttributes.FUEL_EFFICIENCY);
            // Math.round returns a long, so the result is capped at Integer.MAX_VALUE before the
            // int cast to avoid wrapping on a very large bonus.
            value = (int) Math.min(Integer.MAX_VALUE, Math.round(value * (1.0D + bonus / 100.0D)));
        }
        state.skillAtlas$burnTime(value);
    }

    @WrapOperation(method = "serverTick",
            at = @At(value = "FIELD",
                    target = "Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;litTotalTime:I",
                    opcode = Opcodes.PUTFIELD))
    private static void skillAtlas$fuelGauge(AbstractFurnaceBlockEntity furnace, int units,
                                             Operation<Void> original) {
        // Discards the vanilla value and stores the burn time held at that moment. When the
        // boosted fuel write has already happened, the gauge total equals the lengthened burn, so
        // the flame indicator starts full.
        original.call(furnace, ((FurnaceState) furnace).skillAtlas$burnTime());
    }

    @WrapOperation(method = "serverTick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;burn(Lnet/minecraft/core/NonNullList;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)V"))
    private static void skillAtlas$doubleOutput(NonNullList<ItemStack> items,
                                                ItemStack input,
                                                ItemStack result,
                                                Operation<Void> original, ServerLevel level, BlockPos pos,
                                                BlockState state, AbstractFurnaceBlockEntity furnace) {
        // The tag is checked before burn runs, because burn consumes the input and the stack may
        // be empty afterwards.
        boolean raw = input.is(Tags.Items.RAW_MATERIALS);
        original.call(items, input, result);
        if (raw) {
            double chance = FurnaceSkills.value(furnace, SkillAttributes.RAW_ORE_DOUBLE_CHANCE);
            // Slot index 2 is the furnace output, which now already contains this smelt's result.
            ItemStack output = items.get(2);
            int extra = result.getCount();
            // The bonus copy is added only if the output still holds the same item and components
            // as the result and one more batch fits under both the furnace's and the item's stack
            // limit. The long cast keeps that sum from overflowing. With a chance of 30, a roll
            // below 0.30 succeeds; an output of 64 with a result count of 1 never gets the bonus.
            if (chance > 0.0D && ItemStack.isSameItemSameComponents(output, result)
                    && (long) output.getCount() + extra <= Math.min(furnace.getMaxStackSize(),
                    output.getMaxStackSize())
                    && level.getRandom().nextDouble() < chance / 100.0D) {
                output.grow(extra);
            }
        }
    }

    /**
     * The vanilla recipe-and-experience collection is replaced by FurnaceSkills.collectExperience
     * for the same furnace, level and position.
     */
    @Redirect(method = "awardUsedRecipesAndPopExperience",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/entity/AbstractFurnaceBlockEntity;getRecipesToAwardAndPopExperience(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/phys/Vec3;)Ljava/util/List;"))
    private List<RecipeHolder<?>> skillAtlas$experienceContext(AbstractFurnaceBlockEntity furnace,
                                                               ServerLevel level, Vec3 pos) {
        return FurnaceSkills.collectExperience(furnace, level, pos);
    }

    @Redirect(method = "createExperience",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/ExperienceOrb;award(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/phys/Vec3;I)V"))
    private static void skillAtlas$experience(ServerLevel level, Vec3 pos, int amount) {
        // The vanilla experience amount passes through FurnaceSkills.experienceAmount before the
        // orbs are spawned.
        ExperienceOrb.award(level, pos, FurnaceSkills.experienceAmount(amount, level));
    }
}
