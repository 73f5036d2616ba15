package com.application.zomato.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes a picture for showing as a thumbnail: subsampled by powers of two while its longer side
 * stays above the given size in pixels, optionally cut to the centred square.
 */
public class ZDialog {

    public static Bitmap decodeScaled(Uri uri, Context context, int maxSide, BitmapFactory.Options options, boolean squareCrop) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            ImageDecoder.decode(uri, context, bounds);
            int sampleSize = 1;
            while (maxSide > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSide) {
                sampleSize *= 2;
            }
            BitmapFactory.Options decodeOptions = options != null ? options : new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            Bitmap bitmap = ImageDecoder.decode(uri, context, decodeOptions);
            return squareCrop ? ImageDecoder.centreSquare(bitmap) : bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
