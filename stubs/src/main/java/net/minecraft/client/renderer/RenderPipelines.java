// Stand-in for Minecraft's RenderPipelines: the GUI snippets and the textured GUI pipeline.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet GUI_SNIPPET = new RenderPipeline.Snippet("gui");
    public static final RenderPipeline.Snippet GUI_TEXTURED_SNIPPET = new RenderPipeline.Snippet("gui_textured");
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder(GUI_TEXTURED_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .build();
}
