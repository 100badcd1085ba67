// Stand-in for Minecraft's AbstractTexture: a loaded texture's (inert) GPU view and sampler.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public class AbstractTexture implements AutoCloseable {
    private final GpuTextureView textureView = new GpuTextureView();
    private final GpuSampler sampler = new GpuSampler();

    public GpuTextureView getTextureView() {
        return textureView;
    }

    public GpuSampler getSampler() {
        return sampler;
    }

    /**
     * Empty here; the game frees GPU resources.
     */
    @Override
    public void close() {
    }
}
