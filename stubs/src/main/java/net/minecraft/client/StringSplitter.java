// Stand-in for Minecraft's StringSplitter: measures text with a width per code point.
package net.minecraft.client;

import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    private final int advance;

    public StringSplitter(int advance) {
        this.advance = advance;
    }

    public float stringWidth(String text) {
        // Counts § codes; Minecraft skips them.
        return text.codePointCount(0, text.length()) * advance;
    }

    public float stringWidth(FormattedCharSequence text) {
        return stringWidth(text.text());
    }
}
