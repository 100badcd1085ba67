// Stand-in for Minecraft's NetherWartBlock: nether wart, growing through ages 0-3 on the ground below it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class NetherWartBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Here any non-air block below passes; Minecraft needs soul sand.
        return !level.getBlockState(new BlockPos(pos.getX(), pos.getY() - 1, pos.getZ())).isAir();
    }
}
