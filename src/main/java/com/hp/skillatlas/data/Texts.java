package com.hp.skillatlas.data;

import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Turns raw atlas text values (generated atlas keys, lang-file keys or plain text) into UI text.
 * Shared by client and server.
 */
public final class Texts {
    /** Resolves atlas keys to text; set by the client, null on a dedicated server. */
    public static Function<String, String> lookup;

    private Texts() {}

    /** The display text of a raw value: atlas keys are resolved, anything else is returned as it is. */
    public static String display(String raw) {
        if (raw == null) return "";
        // Without a lookup, as on a dedicated server, every raw value is shown unchanged.
        if (lookup == null) return raw;
        String text = lookup.apply(raw);
        // A null from the lookup means the value is not an atlas key, so the raw value is kept.
        return text != null ? text : raw;
    }

    /** A component for a raw value: lang-file keys are translated, other text is literal. */
    public static MutableComponent component(String raw) {
        String text = display(raw);
        if (text.isEmpty()) return Component.empty();
        // Lower-case segments joined by at least one dot count as a lang key.
        // "skill_atlas.atlas.category.gems.name" is translated; "Gems" or "gems" stays literal.
        if (text.matches("[a-z0-9_-]+([.][a-z0-9_-]+)+")) return Component.translatable(text);
        return Component.literal(text);
    }

    /** Like {@link #component(String)}, falling back to the id when the text is blank. */
    public static MutableComponent component(String raw, String id) {
        // Blank covers whitespace-only text after resolution; the id is then shown literally.
        if (display(raw).isBlank()) return Component.literal(id);
        return component(raw);
    }

    /** Removes formatting codes; never null. */
    public static String strip(String text) {
        // Both a null input and a null result of stripping become "".
        String stripped = text == null ? null : ChatFormatting.stripFormatting(text);
        return stripped == null ? "" : stripped;
    }
}
