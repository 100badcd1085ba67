// Stand-in for Minecraft's Abilities: what a player's game mode lets it do.
package net.minecraft.world.entity.player;

/**
 * Only three flags here; Minecraft also has invulnerable and mayBuild.
 */
public class Abilities {
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
