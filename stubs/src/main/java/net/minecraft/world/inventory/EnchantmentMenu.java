// Stand-in for Minecraft's EnchantmentMenu: an enchanting table's item and lapis slots, its offers and their costs.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantmentMenu extends AbstractContainerMenu {
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            EnchantmentMenu.this.slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private final RandomSource random = RandomSource.create();
    private int enchantmentSeed;
    public final int[] costs = new int[3];

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId);
        this.access = access;
        addSlot(new Slot(enchantSlots, 0, 15, 47));
        addSlot(new Slot(enchantSlots, 1, 35, 47));
        addStandardInventorySlots(inventory, 8, 84);
        this.enchantmentSeed = inventory.player.getEnchantmentSeed();
    }

    public int getEnchantmentSeed() {
        return enchantmentSeed;
    }

    private static boolean isEnchantable(ItemStack stack) {
        return stack.is(Items.BOOK)
                || stack.getMaxStackSize() == 1 && !stack.is(Items.ENCHANTED_BOOK)
                && !EnchantmentHelper.hasAnyEnchantments(stack);
    }

    @Override
    public void slotsChanged(Container container) {
        if (container != enchantSlots) {
            return;
        }
        ItemStack stack = container.getItem(0);
        if (stack.isEmpty() || !isEnchantable(stack)) {
            for (int i = 0; i < costs.length; i++) {
                costs[i] = 0;
            }
        } else {
            // Costs match Minecraft's only for a table with no bookshelves nearby, because
            // bookshelves are never counted here; no enchantment hints are set either.
            access.execute((level, pos) -> {
                random.setSeed(enchantmentSeed);
                int base = random.nextInt(8) + 1;
                costs[0] = Math.max(base / 3, 1);
                costs[1] = base * 2 / 3 + 1;
                costs[2] = base;
                for (int i = 0; i < costs.length; i++) {
                    if (costs[i] < i + 1) {
                        costs[i] = 0;
                    }
                }
            });
        }
        broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) {
            return false;
        }
        ItemStack stack = enchantSlots.getItem(0);
        ItemStack lapis = enchantSlots.getItem(1);
        int lapisCost = id + 1;
        boolean creative = player.getAbilities().instabuild;
        if (!creative && (lapis.isEmpty() || lapis.getCount() < lapisCost)) {
            return false;
        }
        if (costs[id] <= 0 || stack.isEmpty()
                || !creative && (player.experienceLevel < lapisCost || player.experienceLevel < costs[id])) {
            return false;
        }
        // Unlike Minecraft's, this awards no statistic or advancement and plays no sound.
        access.execute((level, pos) -> {
            List<EnchantmentInstance> offers = getEnchantmentList(level.registryAccess(), stack, id, costs[id]);
            if (offers.isEmpty()) {
                return;
            }
            player.onEnchantmentPerformed(stack, lapisCost);
            ItemStack result = stack;
            if (stack.is(Items.BOOK)) {
                result = stack.transmuteCopy(Items.ENCHANTED_BOOK, stack.getCount());
                enchantSlots.setItem(0, result);
            }
            for (EnchantmentInstance offer : offers) {
                EnchantmentHelper.updateEnchantments(result,
                        enchantments -> enchantments.upgrade(offer.enchantment(), offer.level()));
            }
            if (!creative) {
                lapis.shrink(lapisCost);
                if (lapis.isEmpty()) {
                    enchantSlots.setItem(1, ItemStack.EMPTY);
                }
            }
            enchantmentSeed = player.getEnchantmentSeed();
            enchantSlots.setChanged();
        });
        return true;
    }

    /**
     * Picks one enchantment uniformly from the whole registry, ignoring the item and enchantment
     * weights, at level 1 + cost / 10 capped by that enchantment's maximum; Minecraft's picks
     * weighted enchantments that fit the item and may add several.
     */
    private List<EnchantmentInstance> getEnchantmentList(RegistryAccess registries, ItemStack stack, int slot,
                                                         int levelCost) {
        random.setSeed(enchantmentSeed + slot);
        Optional<Registry<Enchantment>> registry = registries.lookup(Registries.ENCHANTMENT);
        List<Holder<Enchantment>> candidates = new ArrayList<>();
        registry.ifPresent(enchantments -> {
            for (Enchantment enchantment : enchantments) {
                candidates.add(enchantments.wrapAsHolder(enchantment));
            }
        });
        List<EnchantmentInstance> result = new ArrayList<>();
        if (candidates.isEmpty()) {
            return result;
        }
        Holder<Enchantment> chosen = candidates.get(random.nextInt(candidates.size()));
        int level = Math.max(1, Math.min(chosen.value().getMaxLevel(), 1 + levelCost / 10));
        result.add(new EnchantmentInstance(chosen, level));
        return result;
    }
}
