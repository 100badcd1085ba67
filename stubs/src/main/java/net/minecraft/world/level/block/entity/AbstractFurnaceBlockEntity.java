// Stand-in for Minecraft's AbstractFurnaceBlockEntity: input, fuel and result slots, and a simple smelting tick.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
    private static final int COOK_TIME = 200;

    private record Smelting(Item input, Item result, float experience) {
    }

    private static final Map<Item, RecipeHolder<Smelting>> SMELTING = new LinkedHashMap<>();
    private static final Map<Item, Integer> FUEL = Map.of(Items.COAL, 1600, Items.COAL_BLOCK, 16000,
            Items.BLAZE_ROD, 2400);

    static {
        smelting("iron_ingot_from_smelting_raw_iron", Items.RAW_IRON, Items.IRON_INGOT, 0.7F);
        smelting("gold_ingot_from_smelting_raw_gold", Items.RAW_GOLD, Items.GOLD_INGOT, 1.0F);
        smelting("copper_ingot_from_smelting_raw_copper", Items.RAW_COPPER, Items.COPPER_INGOT, 0.7F);
        smelting("iron_ingot_from_smelting_iron_ore", Items.IRON_ORE, Items.IRON_INGOT, 0.7F);
        smelting("gold_ingot_from_smelting_gold_ore", Items.GOLD_ORE, Items.GOLD_INGOT, 1.0F);
        smelting("netherite_scrap", Items.ANCIENT_DEBRIS, Items.NETHERITE_SCRAP, 2.0F);
        smelting("stone", Items.COBBLESTONE, Items.STONE, 0.1F);
    }

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    private int litTimeRemaining;
    private int litTotalTime;
    private int cookingTimer;
    private int cookingTotalTime = COOK_TIME;
    private final Map<Identifier, Integer> recipesUsed = new LinkedHashMap<>();

    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    private static void smelting(String id, Item input, Item result, float experience) {
        SMELTING.put(input, new RecipeHolder<>(Identifier.withDefaultNamespace(id),
                new Smelting(input, result, experience)));
    }

    private boolean isLit() {
        return litTimeRemaining > 0;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        boolean sameInput = slot == 0 && ItemStack.isSameItemSameComponents(items.get(0), stack);
        items.set(slot, stack);
        if (slot == 0 && !sameInput) {
            cookingTotalTime = COOK_TIME;
            cookingTimer = 0;
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (int i = 0; i < items.size(); i++) {
            output.store("Slot" + i, ItemStack.OPTIONAL_CODEC, items.get(i));
        }
        output.putInt("cooking_time_spent", cookingTimer);
        output.putInt("cooking_total_time", cookingTotalTime);
        output.putInt("lit_time_remaining", litTimeRemaining);
        output.putInt("lit_total_time", litTotalTime);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int i = 0; i < items.size(); i++) {
            items.set(i, input.read("Slot" + i, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        }
        cookingTimer = input.getIntOr("cooking_time_spent", 0);
        cookingTotalTime = input.getIntOr("cooking_total_time", COOK_TIME);
        litTimeRemaining = input.getIntOr("lit_time_remaining", 0);
        litTotalTime = input.getIntOr("lit_total_time", 0);
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        if (furnace.isLit()) {
            furnace.litTimeRemaining = furnace.litTimeRemaining - 1;
        }
        ItemStack input = furnace.items.get(0);
        ItemStack fuel = furnace.items.get(1);
        RecipeHolder<Smelting> recipe = input.isEmpty() ? null : SMELTING.get(input.getItem());
        boolean canBurn = recipe != null && canBurn(furnace.items, recipe.value().result(), furnace.getMaxStackSize());
        int fuelTime = fuel.isEmpty() ? 0 : FUEL.getOrDefault(fuel.getItem(), 0);
        if (!furnace.isLit() && canBurn && fuelTime > 0) {
            furnace.litTimeRemaining = fuelTime;
            furnace.litTotalTime = fuelTime;
            fuel.shrink(1);
        }
        if (furnace.isLit() && canBurn) {
            furnace.cookingTimer = furnace.cookingTimer + 1;
            if (furnace.cookingTimer >= furnace.cookingTotalTime) {
                furnace.cookingTimer = 0;
                furnace.cookingTotalTime = COOK_TIME;
                burn(furnace.items, input, new ItemStack(recipe.value().result()));
                furnace.recipesUsed.merge(recipe.id(), 1, Integer::sum);
            }
        } else if (furnace.cookingTimer > 0) {
            furnace.cookingTimer = Math.max(0, furnace.cookingTimer - 2);
        }
        if (wasLit != furnace.isLit() || canBurn) {
            furnace.setChanged();
        }
    }

    private static boolean canBurn(NonNullList<ItemStack> items, Item result, int maxStackSize) {
        ItemStack output = items.get(2);
        if (output.isEmpty()) {
            return true;
        }
        return output.is(result) && output.getCount() < Math.min(maxStackSize, output.getMaxStackSize());
    }

    private static void burn(NonNullList<ItemStack> items, ItemStack input, ItemStack result) {
        ItemStack output = items.get(2);
        if (output.isEmpty()) {
            items.set(2, result.copy());
        } else if (ItemStack.isSameItemSameComponents(output, result)) {
            output.grow(result.getCount());
        }
        input.shrink(1);
    }

    public void awardUsedRecipesAndPopExperience(ServerPlayer player) {
        if (player.level() instanceof ServerLevel serverLevel) {
            getRecipesToAwardAndPopExperience(serverLevel, player.position());
        }
    }

    public List<RecipeHolder<?>> getRecipesToAwardAndPopExperience(ServerLevel level, Vec3 pos) {
        List<RecipeHolder<?>> awarded = new ArrayList<>();
        recipesUsed.forEach((id, count) -> {
            for (RecipeHolder<Smelting> recipe : SMELTING.values()) {
                if (recipe.id().equals(id)) {
                    awarded.add(recipe);
                    createExperience(level, pos, count, recipe.value().experience());
                }
            }
        });
        recipesUsed.clear();
        return awarded;
    }

    private static void createExperience(ServerLevel level, Vec3 pos, int count, float experience) {
        float total = count * experience;
        int whole = (int) Math.floor(total);
        if (level.getRandom().nextDouble() < total - whole) {
            whole++;
        }
        ExperienceOrb.award(level, pos, whole);
    }
}
