// Stand-in for NeoForge's BlockDropsEvent: the item entities and experience a broken block drops, which listeners may change; cancellable.
package net.neoforged.neoforge.event.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge's BlockDropsEvent, this stub carries no block entity or tool, and takes the
 * dropped experience straight from its caller.
 */
public class BlockDropsEvent extends Event implements ICancellableEvent {
    private final ServerLevel level;
    private final BlockPos pos;
    private final BlockState state;
    private final List<ItemEntity> drops;
    private final Entity breaker;
    private int droppedExperience;

    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, List<ItemEntity> drops, Entity breaker,
            int droppedExperience) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.drops = new ArrayList<>(drops);
        this.breaker = breaker;
        this.droppedExperience = droppedExperience;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public List<ItemEntity> getDrops() {
        return drops;
    }

    public Entity getBreaker() {
        return breaker;
    }

    public int getDroppedExperience() {
        return droppedExperience;
    }

    public void setDroppedExperience(int droppedExperience) {
        this.droppedExperience = droppedExperience;
    }
}
