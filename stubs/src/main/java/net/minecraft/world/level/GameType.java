// Stand-in for Minecraft's GameType: the game modes and the abilities each grants.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    /**
     * Invulnerability and build permission are left unchanged here, unlike Minecraft, which sets
     * both.
     */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.flying = this == SPECTATOR || abilities.flying && abilities.mayfly;
    }
}
