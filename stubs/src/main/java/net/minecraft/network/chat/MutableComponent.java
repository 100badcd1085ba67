// Stand-in for Minecraft's MutableComponent: a literal or translatable text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/**
 * Equality here is identity, unlike Minecraft, whose components are equal when their contents,
 * style and siblings match.
 */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Replaces the whole style, unlike Minecraft, where this method merges the given style over
     * the current one.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return withStyle(change.apply(style));
    }

    /**
     * Only the colour is applied, and formats without a colour such as bold are ignored, unlike
     * Minecraft, which applies every format.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        return format.getColor() == null ? this : withStyle(style.withColor(format.getColor()));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, fallback, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        out.append(literal != null ? literal : Translations.format(key, fallback, args));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }
}
