package com.application.zomato.imageFilters.imageProcessors;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Applies per-channel lookup tables to an image.
 */
public class ImageCombiner {

    /**
     * A copy of the image whose red, green, blue and alpha levels go through their tables.
     */
    public static Bitmap combine(int[] redLut, int[] greenLut, int[] blueLut, int[] alphaLut, Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            pixels[i] = Color.argb(alphaLut[Color.alpha(pixel)], redLut[Color.red(pixel)],
                    greenLut[Color.green(pixel)], blueLut[Color.blue(pixel)]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
