// Stand-in for Minecraft's StatType: a family of statistics, one Stat per value.
package net.minecraft.stats;

public class StatType<T> {
    public StatType(String name) {
    }
}
