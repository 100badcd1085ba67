// Stand-in for Minecraft's Font: a fixed 6 px advance per character and 9 px lines; measures, truncates and word-wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int ADVANCE = 6;

    private final StringSplitter splitter = new StringSplitter(ADVANCE);

    public StringSplitter getSplitter() {
        return splitter;
    }

    public int width(String text) {
        // Every code point is 6 px wide here, formatting codes included; Minecraft uses each
        // glyph's width and skips § codes.
        return (int) Math.ceil(splitter.stringWidth(text));
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (width(text.substring(0, next)) > maxWidth) {
                break;
            }
            end = next;
        }
        return text.substring(0, end);
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                if (word.isEmpty()) {
                    continue;
                }
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(sequence(line));
                }
                while (width(word) > maxWidth) {
                    String head = plainSubstrByWidth(word, maxWidth);
                    if (head.isEmpty()) {
                        head = word.substring(0, word.offsetByCodePoints(0, 1));
                    }
                    lines.add(sequence(head));
                    word = word.substring(head.length());
                }
                line = word;
            }
            lines.add(sequence(line));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String text) {
        return () -> text;
    }
}
