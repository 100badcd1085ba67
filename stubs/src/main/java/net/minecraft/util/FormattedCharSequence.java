// Stand-in for Minecraft's FormattedCharSequence: a line of text ready to draw (only its characters are kept).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();
}
