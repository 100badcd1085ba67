// Stand-in for blaze3d's RenderPipeline: a named pipeline built from snippets; nothing is compiled or drawn.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private RenderPipeline() {
    }

    public static Builder builder(Snippet... snippets) {
        // The snippets are ignored here, while the real builder takes on their settings.
        return new Builder();
    }

    public record Snippet(String name) {
    }

    public static final class Builder {
        private Identifier location;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("RenderPipeline without a location");
            }
            return new RenderPipeline();
        }
    }
}
