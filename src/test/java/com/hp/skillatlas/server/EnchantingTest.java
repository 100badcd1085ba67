/*
 * Tests the enchanting bonuses through an EnchantmentMenu subclass that repeats in plain Java the
 * hooks the mod adds to the real menu. These hooks are boosted offer lists, a stored preview tag,
 * a preview sync on every slot change, and button clicks wrapped by EnchantingTransactions.run.
 * Each test boots a fresh game, grants nodes by command and, where a node works by chance, raises
 * its reward so the effect is treated as certain. It then enchants or previews a book and checks
 * lapis, experience, the inventory and the preview packets sent to the player.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.data.ExperienceMath;
import com.hp.skillatlas.network.EnchantingPreviewPacket;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnchantingTest {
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

    // The stand-in menu with what EnchantmentMenuMixin adds.
    static final class Table extends EnchantmentMenu implements EnchantmentMenuState {
        final Player player;
        final ContainerLevelAccess access;
        CompoundTag preview = new CompoundTag();

        Table(Player player) {
            // The access is built before the super call so the same instance can also be kept in a
            // field for clickMenuButton; 7 is the menu's container id.
            ContainerLevelAccess access = ContainerLevelAccess.create(player.level(), new BlockPos(0, 64, 0));
            super(7, player.getInventory(), access);
            this.player = player;
            this.access = access;
        }

        List<EnchantmentInstance> offers(ItemStack stack, int slot, int cost) {
            try {
                // getEnchantmentList is reached by reflection with access checks turned off, and
                // yields the unboosted offers for a slot and cost.
                Method list = EnchantmentMenu.class.getDeclaredMethod("getEnchantmentList", RegistryAccess.class,
                        ItemStack.class, int.class, int.class);
                list.setAccessible(true);
                return (List<EnchantmentInstance>) list.invoke(this, player.level().registryAccess(), stack, slot, cost);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        // getEnchantmentList with what skillAtlas$boostLevels makes of its result.
        public List<EnchantmentInstance> skillAtlas$options(ItemStack stack, int slot, int cost) {
            // The player's enchanting-level-chance attribute value is what EnchantingBonuses.apply
            // uses to decide about raising offer levels.
            double chance = SkillAttributes.value(player, SkillAttributes.ENCHANTING_LEVEL_CHANCE);
            return EnchantingBonuses.apply(offers(stack, slot, cost), RandomSource.create(), chance,
                    stack.is(Items.BOOK) ? 255 : 127);
        }

        public CompoundTag skillAtlas$preview() { return preview; }
        public void skillAtlas$preview(CompoundTag preview) { this.preview = preview; }

        public void slotsChanged(Container container) {
            super.slotsChanged(container);
            // Every slot change re-syncs the preview, which is how putting in lapis in
            // insightPreviewsEveryOfferWithTheCapBonus causes a packet.
            EnchantingPreviews.sync(player, this);
        }

        // Its access.execute redirected to EnchantingTransactions.run (the checks before it change nothing).
        public boolean clickMenuButton(Player clicker, int id) {
            // A lambda cannot assign a local, so a one-element array carries super's result out;
            // it stays false if run never calls the action.
            boolean[] done = {false};
            EnchantingTransactions.run(player, this, access, (level, pos) -> done[0] = super.clickMenuButton(clicker, id));
            return done[0];
        }
    }

    private static void certain(String node) {
        // Sets the first reward of the node's first level to 100, which the tests treat as making
        // the node's chance-based effect certain.
        AtlasServer.definition().nodes.get(node).levels.get(0).rewards.get(0).amount = 100;
    }

    // Enchants a book at level 30 with the first offer, for 1 lapis and 1 level.
    private Table enchantBook() {
        // Level 30 with zero progress makes the experience total exactly atLevel(30), so one level
        // costs atLevel(30) - atLevel(29).
        mc.player.setExperienceLevels(30);
        mc.player.experienceProgress = 0;
        Table table = new Table(mc.player);
        table.getSlot(0).set(new ItemStack(Items.BOOK));
        table.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 5));
        // Button 0 is the first offer, and the click must report success.
        assertTrue(table.clickMenuButton(mc.player, 0));
        return table;
    }

    private long books() {
        // Counts inventory slots holding an enchanted book, not the items in them.
        return mc.player.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(Items.ENCHANTED_BOOK)).count();
    }

    private List<EnchantingPreviewPacket> previews() {
        // The received list is not cleared here, so it gathers every preview sent so far, and
        // getLast gives the newest.
        return NetworkRegistry.received(mc.player).stream().filter(EnchantingPreviewPacket.class::isInstance)
                .map(EnchantingPreviewPacket.class::cast).toList();
    }

    @Test
    void lapisRefundAndBookCopyExceptInCreative() {
        certain("lapis_saving");
        certain("book_copy");
        for (String node : List.of("lapis_saving", "enchanting_refund", "book_copy")) {
            mc.command("/skillatlas grant Dev " + node);
        }
        Table table = enchantBook();
        assertEquals(5, table.getSlot(1).getItem().getCount(), "lapis kept");
        // Spent is one level's worth; 30 % of it comes back, rounded down by integer division, on
        // top of the level-29 total.
        long spent = ExperienceMath.atLevel(30) - ExperienceMath.atLevel(29);
        assertEquals(ExperienceMath.atLevel(29) + spent * 3 / 10, ExperienceCosts.available(mc.player), "30 % back");
        assertEquals(1, books(), "book copied");

        // In creative a level is still spent, but nothing comes back and no copy is made, so the
        // total is the level-29 one and the book count stays 1.
        mc.player.getAbilities().instabuild = true;
        enchantBook();
        assertEquals(ExperienceMath.atLevel(29), ExperienceCosts.available(mc.player));
        assertEquals(1, books());
    }

    @Test
    void insightPreviewsEveryOfferWithTheCapBonus() {
        Table table = new Table(mc.player);
        ItemStack book = new ItemStack(Items.BOOK);
        table.getSlot(0).set(book);
        // With no insight node, putting in a book sends no preview packet.
        assertEquals(List.of(), previews());
        certain("enchanting_cap");
        mc.command("/skillatlas grant Dev enchanting_cap 1");
        mc.command("/skillatlas grant Dev enchanting_insight");
        // Setting lapis calls slotsChanged and so sends a preview.
        table.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 3));
        assertEquals(table.containerId, previews().getLast().menuId());
        // The offer is read again without the boost, so the preview's level is one above it with
        // enchanting_cap at level 1.
        EnchantmentInstance offer = table.offers(book, 0, table.costs[0]).get(0);
        // The preview holds an Offers list whose entries each carry an Entries list of Id and
        // Level; the test reads the first entry of the first offer.
        CompoundTag entry = previews().getLast().preview().getListOrEmpty("Offers").getCompoundOrEmpty(0)
                .getListOrEmpty("Entries").getCompoundOrEmpty(0);
        assertEquals(offer.enchantment().unwrapKey().orElseThrow().identifier().toString(), entry.getStringOr("Id", ""));
        assertEquals(offer.level() + 1, entry.getIntOr("Level", 0), "enchanting_cap");

        mc.command("/skillatlas reset Dev enchanting_insight");
        // After the reset, emptying the lapis slot syncs again, and the preview then sent is an
        // empty tag.
        table.getSlot(1).set(ItemStack.EMPTY);
        assertTrue(previews().getLast().preview().isEmpty(), "cleared");
    }
}
