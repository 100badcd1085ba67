// Stand-in for brigadier's SuggestionsBuilder: the start offers no tab completion, so it builds empty suggestions.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    public CompletableFuture<Suggestions> buildFuture() {
        // Always empty; brigadier's returns what was suggested to the builder.
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
