// Stand-in for Minecraft's SharedSuggestionProvider: offers candidates for tab completion, which the start does not ask for.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /**
     * Offers nothing here, unlike the game.
     */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        return builder.buildFuture();
    }
}
