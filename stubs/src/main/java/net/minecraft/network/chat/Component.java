// Stand-in for Minecraft's Component: chat text, literal or translated through the en_us language files.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    Style getStyle();

    MutableComponent copy();

    /**
     * Flattens the text to one plain string when called, so styles are lost, unlike Minecraft,
     * whose sequence keeps each character's style.
     */
    default FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }
}
