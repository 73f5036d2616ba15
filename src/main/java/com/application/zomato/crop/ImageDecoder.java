/*
 * Reads the image twice through the content resolver. A bounds-only pass gives its size, then a
 * full decode uses the sample size chosen from that size. decode opens and closes its own stream
 * on each call, and centreSquare is shared with the thumbnail decoder. Any exception along the way
 * ends in a null result.
 */
package com.application.zomato.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decodes a picture for uploading: subsampled by powers of two until its pixels take no more than
 * the given size in kilobytes (4 bytes a pixel), optionally cut to the centred square.
 */
public class ImageDecoder {

    public static Bitmap decodeBitmap(Uri uri, Context context, int maxSizeKb, BitmapFactory.Options options, boolean squareCrop) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight. It allocates no pixels.
            decode(uri, context, bounds);
            int sampleSize = 1;
            // When the bounds pass could not read the image, outWidth is not positive and the loop
            // is skipped. Example: a 4000×3000 image with maxSizeKb 2048 (2,097,152 bytes) needs
            // 48,000,000 bytes at 1, 12,000,000 at 2, 3,000,000 at 4 and 750,000 at 8, so the
            // sample size is 8.
            while (bounds.outWidth > 0 && (long) (bounds.outWidth / sampleSize) * (bounds.outHeight / sampleSize) * 4 > maxSizeKb * 1024L) {
                sampleSize *= 2;
            }
            // A caller-supplied options object is used as given, and its inSampleSize is
            // overwritten.
            BitmapFactory.Options decodeOptions = options != null ? options : new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            Bitmap bitmap = decode(uri, context, decodeOptions);
            return squareCrop ? centreSquare(bitmap) : bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Crops equally from both ends of the longer side. For example, 500×375 gives a 375-pixel
     * square starting at x 62.
     */
    static Bitmap centreSquare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
