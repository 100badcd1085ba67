// Stand-in for Minecraft's Style: the formatting of a component (only the colour is kept).
package net.minecraft.network.chat;

import java.util.Objects;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style other && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color);
    }
}
