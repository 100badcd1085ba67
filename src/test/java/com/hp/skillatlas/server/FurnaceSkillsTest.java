/*
 * Checks the furnace skills by calling FurnaceSkillsMixin's static hooks and the FurnaceSkills
 * click and experience helpers directly on a Furnace subclass that keeps the shadowed fields in
 * plain members. Each test boots a fresh server with the player Dev, grants skill nodes through
 * the /skillatlas command and calls a hook. It then reads the furnace's fields or slots to see
 * what the skill changed.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.skillatlas.mixin.FurnaceSkillsMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FurnaceSkillsTest {
    /**
     * JUnit gives each test a new empty directory, so every boot starts with no saved world or
     * progress.
     */
    @TempDir
    Path run;
    StandInLauncher mc;

    @BeforeEach
    void boot() {
        mc = StandInLauncher.boot(run, "Dev");
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    // The stand-in furnace with what FurnaceSkillsMixin adds, holding the fields it shadows.
    static final class Furnace extends AbstractFurnaceBlockEntity implements FurnaceState {
        UUID owner;
        double carry;
        int progress, burn, experience;

        Furnace(ServerLevel level, UUID owner) {
            // The position and block state are fixed; setLevel attaches the furnace to the
            // overworld before any hook sees it.
            super(new BlockPos(0, 64, 0), Blocks.FURNACE.defaultBlockState());
            setLevel(level);
            this.owner = owner;
        }

        public UUID skillAtlas$owner() { return owner; }
        public void skillAtlas$owner(UUID owner) { this.owner = owner; }
        public double skillAtlas$carry() { return carry; }
        public void skillAtlas$carry(double carry) { this.carry = carry; }
        public int skillAtlas$progress() { return progress; }
        public void skillAtlas$progress(int progress) { this.progress = progress; }
        /**
         * Total cook time is fixed at 200 ticks whatever the recipe.
         */
        public int skillAtlas$totalTime() { return 200; }
        public int skillAtlas$burnTime() { return burn; }
        public void skillAtlas$burnTime(int burn) { this.burn = burn; }

        /**
         * Exposes the protected item list, laid out as input 0, fuel 1 and result 2 as in vanilla
         * furnaces; skillAtlas$doubleOutput takes it as its first argument.
         */
        NonNullList<ItemStack> items() { return items; }

        // createExperience awards 7 points here, through the redirected ExperienceOrb.award.
        @Override
        public List<RecipeHolder<?>> getRecipesToAwardAndPopExperience(ServerLevel level, Vec3 pos) {
            // Stores the adjusted amount in experience for the test to read; returning no recipes
            // leaves nothing else to award.
            experience = FurnaceSkills.experienceAmount(7, level);
            return List.of();
        }
    }

    private Furnace furnace(UUID owner) {
        return new Furnace(mc.server.overworld(), owner);
    }

    /**
     * Picks the first declared method with this name whatever its parameters, so the name must not
     * be overloaded in that class. Invoking with a null receiver limits it to static methods. Any
     * reflection failure, including an exception thrown by the called method, becomes an
     * AssertionError that fails the test.
     */
    private static Object call(Class<?> type, String name, Object... args) {
        Method method = Arrays.stream(type.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findAny().orElseThrow();
        method.setAccessible(true);
        try {
            return method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Passes the arguments straight through, so they must follow the hook's declared parameter
     * order.
     */
    private static void mixin(String name, Object... args) {
        call(FurnaceSkillsMixin.class, name, args);
    }

    // AbstractContainerMenu.clicked with the calls FurnaceMenuClickMixin injects.
    private void click(Furnace furnace, ItemStack carried, int slot) {
        AbstractFurnaceMenu menu = new AbstractFurnaceMenu(1, mc.player.getInventory(), furnace);
        menu.setCarried(carried);
        // The snapshot from beforeClick is taken before clicked changes any slot, and the same
        // snapshot must go to afterClick.
        var snapshot = FurnaceSkills.beforeClick(menu, mc.player);
        menu.clicked(slot, 0, ContainerInput.PICKUP, mc.player);
        FurnaceSkills.afterClick(snapshot, mc.player);
    }

    // serverTick's burn call, wrapped by skillAtlas$doubleOutput.
    private void burn(Furnace furnace, ItemStack result) {
        // The wrapped original is the real static AbstractFurnaceBlockEntity.burn, so when the
        // hook calls original the vanilla result lands in the slots.
        Operation<Void> original = args -> (Void) call(AbstractFurnaceBlockEntity.class, "burn", args);
        // Order: item list, input stack, recipe result, original operation, then level, position,
        // state and the furnace itself.
        mixin("skillAtlas$doubleOutput", furnace.items(), furnace.getItem(0), result, original, mc.server.overworld(),
                furnace.getBlockPos(), furnace.getBlockState(), furnace);
    }

    @Test
    void lastPlayerWhoAddsInputOrFuelOperatesTheFurnace() {
        UUID earlier = UUID.randomUUID();
        Furnace furnace = furnace(earlier);
        furnace.setItem(0, new ItemStack(Items.RAW_IRON, 8));
        // Clicking input slot 0 with nothing carried picks the raw iron up; taking items out must
        // not change the operator.
        click(furnace, ItemStack.EMPTY, 0);
        assertEquals(earlier, furnace.owner, "taking out");
        // Putting coal into fuel slot 1 hands the furnace to the clicking player.
        click(furnace, new ItemStack(Items.COAL), 1);
        assertEquals(mc.player.getUUID(), furnace.owner);
    }

    @Test
    void speedFuelAndExperienceWhileOperatorOnline() {
        for (String node : List.of("smelting_speed_1", "fuel_efficiency", "smelting_experience")) {
            mc.command("/skillatlas grant Dev " + node);
        }
        Furnace furnace = furnace(mc.player.getUUID());
        for (int i = 0; i < 10; i++) {
            // Each call passes the vanilla next value, one above the current progress; with +10 %
            // the ten ticks add up to 10 × 1.1 = 11.
            mixin("skillAtlas$advance", furnace, furnace.progress + 1);
        }
        assertEquals(11, furnace.progress, "ten ticks at +10 %");
        // A vanilla reset to 0 goes through unscaled.
        mixin("skillAtlas$advance", furnace, 0);
        assertEquals(0, furnace.progress, "reset");

        // 1600 is a freshly lit coal's burn time; +50 % makes 1600 × 1.5 = 2400.
        mixin("skillAtlas$fuel", furnace, 1600);
        assertEquals(2400, furnace.burn, "lit by a coal, +50 %");
        // A value one below the current burn time is an ordinary countdown tick and is stored as
        // given.
        mixin("skillAtlas$fuel", furnace, 2399);
        assertEquals(2399, furnace.burn, "burning down");

        // collectExperience reaches the overridden getRecipesToAwardAndPopExperience, whose
        // experienceAmount(7) is doubled to 14 while inside it.
        FurnaceSkills.collectExperience(furnace, mc.server.overworld(), mc.player.position());
        assertEquals(14, furnace.experience, "+100 % of 7");
        assertEquals(7, FurnaceSkills.experienceAmount(7, mc.server.overworld()), "only while collecting");

        // Burn time is cleared and the operator removed from the player list, so the same fresh
        // 1600 must now stay unboosted.
        furnace.burn = 0;
        mc.server.getPlayerList().remove(mc.player);
        mixin("skillAtlas$fuel", furnace, 1600);
        mc.server.getPlayerList().add(mc.player);
        assertEquals(1600, furnace.burn, "operator offline");
    }

    @Test
    void rawMaterialsSmeltToDoubleOutput() {
        // A reward amount of 100 makes the doubling certain, so an exact count can be asserted.
        AtlasServer.definition().nodes.get("raw_ore_doubling").levels.get(0).rewards.get(0).amount = 100;
        mc.command("/skillatlas grant Dev raw_ore_doubling");
        Furnace furnace = furnace(mc.player.getUUID());
        furnace.setItem(0, new ItemStack(Items.RAW_IRON));
        // One raw iron goes through the real burn and gives one ingot, doubled to 2 in result slot
        // 2.
        burn(furnace, new ItemStack(Items.IRON_INGOT));
        assertEquals(2, furnace.getItem(2).getCount());

        furnace.setItem(0, new ItemStack(Items.COBBLESTONE));
        // The result slot is emptied so the count reflects only this smelt; cobblestone is not raw
        // and yields a single stone.
        furnace.setItem(2, ItemStack.EMPTY);
        burn(furnace, new ItemStack(Items.STONE));
        assertEquals(1, furnace.getItem(2).getCount(), "not raw");
    }
}
