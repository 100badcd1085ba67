// Stand-in for blaze3d's RenderPipeline: a named pipeline built from snippets; nothing is compiled or drawn.
package com.mojang.blaze3d.pipeline;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final boolean cull;
    private final List<Snippet> snippets;

    private RenderPipeline(Identifier location, boolean cull, List<Snippet> snippets) {
        this.location = location;
        this.cull = cull;
        this.snippets = snippets;
    }

    public static Builder builder(Snippet... snippets) {
        return new Builder(List.of(snippets));
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + ", cull=" + cull + ", snippets=" + snippets + "]";
    }

    public record Snippet(String name) {
    }

    public static final class Builder {
        private final List<Snippet> snippets;
        private Identifier location;
        private boolean cull = true;

        private Builder(List<Snippet> snippets) {
            this.snippets = snippets;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("RenderPipeline without a location");
            }
            return new RenderPipeline(location, cull, snippets);
        }
    }
}
