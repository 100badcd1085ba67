// Stand-in for Minecraft's ChatFormatting: the formatting codes the mod names, and stripping of "§x" codes.
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    GOLD(0xFFAA00);

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    public static String stripFormatting(String text) {
        return text == null ? null : CODES.matcher(text).replaceAll("");
    }
}
