// Stand-in for Minecraft's StatType: a family of statistics, one Stat per value.
package net.minecraft.stats;

public class StatType<T> {
    private final String name;

    public StatType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "StatType{" + name + "}";
    }
}
