// Stand-in for Minecraft's Block: a registered kind of block with a default state, an item and a loot table.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Has no Properties constructor, unlike Minecraft's Block, so every block here shares the same
 * default behaviour.
 */
public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;

    private BlockState defaultBlockState = new BlockState(this, Map.of());

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    @Override
    public Item asItem() {
        Item air = Items.AIR;
        return Item.BY_BLOCK.getOrDefault(this, air);
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public Optional<ResourceKey<LootTable>> getLootTable() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        if (id == null || this == Blocks.AIR) {
            return Optional.empty();
        }
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())));
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(this);
    }
}
