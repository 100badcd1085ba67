// Stand-in for Minecraft's SweetBerryBushBlock: a bush growing through ages 0-3 whose berries are picked by hand.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

public class SweetBerryBushBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
    private static final ResourceKey<LootTable> HARVEST = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.withDefaultNamespace("harvest/sweet_berry_bush"));

    public SweetBerryBushBlock() {
        registerDefaultState(new BlockState(this, Map.<Property<?>, Comparable<?>>of(AGE, 0)));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return !level.getBlockState(new BlockPos(pos.getX(), pos.getY() - 1, pos.getZ())).isAir();
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                            BlockHitResult hit) {
        if (state.getValue(AGE) <= 1) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel serverLevel) {
            dropFromBlockInteractLootTable(serverLevel, HARVEST, state, null, null, player,
                    (dropLevel, stack) -> popResource(dropLevel, pos, stack));
            level.setBlock(pos, state.setValue(AGE, 1), UPDATE_CLIENTS);
        }
        return InteractionResult.SUCCESS;
    }
}
