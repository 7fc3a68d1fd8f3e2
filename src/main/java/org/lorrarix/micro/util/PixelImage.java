package org.lorrarix.micro.util;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A ".pix" image: unsigned short width, unsigned short height, then width * height ARGB ints,
 * row by row (big-endian).
 */
public class PixelImage {

    public int width;
    public int height;
    /** ARGB pixels for Image.createRGBImage(pixels, width, height, true). */
    public int[] pixels;

    /**
     * Reads a big-endian unsigned width and height, then one int per pixel; a 10 x 4 image is a
     * 4-byte header plus 40 ints (160 bytes).
     */
    public static PixelImage read(DataInputStream in) throws IOException {
        PixelImage image = new PixelImage();
        image.width = in.readUnsignedShort();
        image.height = in.readUnsignedShort();
        image.pixels = new int[image.width * image.height];
        for (int i = 0; i < image.pixels.length; i++) {
            image.pixels[i] = in.readInt();
        }
        return image;
    }
}
