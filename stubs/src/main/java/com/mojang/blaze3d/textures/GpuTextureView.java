// Stand-in for blaze3d's GpuTextureView: an inert handle, there is no GPU.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
}
