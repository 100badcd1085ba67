// Stand-in for Minecraft's TextureSetup: which texture view and sampler a GUI element draws with, if any.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public record TextureSetup(GpuTextureView texture, GpuSampler sampler) {
    private static final TextureSetup NO_TEXTURE = new TextureSetup(null, null);

    public static TextureSetup noTexture() {
        return NO_TEXTURE;
    }

    public static TextureSetup singleTexture(GpuTextureView texture, GpuSampler sampler) {
        return new TextureSetup(texture, sampler);
    }
}
