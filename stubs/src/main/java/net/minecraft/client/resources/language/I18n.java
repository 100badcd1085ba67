// Stand-in for Minecraft's I18n: whether the language files on the classpath have a key (asked through Component's own table).
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public final class I18n {
    private static final String MISSING = "\u0000missing";

    public static boolean exists(String key) {
        return !Component.translatableWithFallback(key, MISSING).getString().equals(MISSING);
    }
}
