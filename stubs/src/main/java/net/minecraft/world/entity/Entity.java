// Stand-in for Minecraft's Entity: a thing in a level with a type, id, position, motion and random source.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected UUID uuid = UUID.randomUUID();
    public int tickCount;
    // Stand-in: set directly instead of being computed from the fluids around the entity.
    public boolean inWater;
    /**
     * Like inWater, set directly; the game derives it from the lava around the entity.
     */
    public boolean inLava;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Always the type's translated name; the game returns a custom name when one is set.
     */
    public Component getName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isInLava() {
        return inLava;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 movement) {
        this.deltaMovement = movement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }
}
