// Stand-in for blaze3d's NativeImage: a decoded image's size, read from a PNG stream with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        return new NativeImage(image.getWidth(), image.getHeight());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Nothing is freed here; the real close releases the image's native memory.
     */
    @Override
    public void close() {
    }
}
