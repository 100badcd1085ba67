// Stand-in for Minecraft's CocoaBlock: a cocoa pod growing through ages 0-2.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class CocoaBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 2);

    public CocoaBlock() {
        registerDefaultState(new BlockState(this, Map.<Property<?>, Comparable<?>>of(AGE, 0)));
    }
}
