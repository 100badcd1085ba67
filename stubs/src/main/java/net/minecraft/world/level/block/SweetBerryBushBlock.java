// Stand-in for Minecraft's SweetBerryBushBlock: a bush growing through ages 0-3.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class SweetBerryBushBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);

    public SweetBerryBushBlock() {
        registerDefaultState(new BlockState(this, Map.<Property<?>, Comparable<?>>of(AGE, 0)));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Any block other than air below is enough in this stub, unlike Minecraft, whose bush
        // needs dirt or farmland below.
        return !level.getBlockState(new BlockPos(pos.getX(), pos.getY() - 1, pos.getZ())).isAir();
    }
}
