// Stand-in for Minecraft's GameType: the game modes and the abilities each grants.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public boolean isCreative() {
        return this == CREATIVE;
    }

    public boolean isSurvival() {
        return this == SURVIVAL || this == ADVENTURE;
    }

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.flying = this == SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = this != ADVENTURE && this != SPECTATOR;
    }
}
