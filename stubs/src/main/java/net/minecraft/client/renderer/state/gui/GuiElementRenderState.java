// Stand-in for Minecraft's GuiElementRenderState: one submitted GUI element (pipeline, texture, clip, bounds, vertices).
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface GuiElementRenderState {
    void buildVertices(VertexConsumer consumer);
}
