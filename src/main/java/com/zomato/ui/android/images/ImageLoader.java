package com.zomato.ui.android.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zomato.util.StringUtils;

/**
 * Loads images (web URLs or device file paths) into image views through the image loading
 * library, with a memory and disk cache, showing an optional progress bar meanwhile.
 */
public class ImageLoader {

    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build());
        }
        return loader;
    }

    /** A device path becomes a file URI; URLs stay as they are. */
    private static String toUri(String url) {
        return url != null && url.startsWith("/") ? "file://" + url : url;
    }

    /**
     * Loads the image into the view; the progress bar, when given, shows until it is done. The
     * kind (0 to 6 in the callers) does not change how it loads.
     */
    public static void load(ImageView imageView, final ProgressBar progressBar, String url, int kind) {
        load(imageView, progressBar, url);
    }

    public static void loadImage(ImageView imageView, ProgressBar progressBar, String url, int kind) {
        load(imageView, progressBar, url);
    }

    public static void load(ImageView imageView, final ProgressBar progressBar, String url) {
        if (imageView == null || StringUtils.isBlank(url)) {
            return;
        }
        loader(imageView.getContext()).displayImage(toUri(url), imageView, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void load(String url, ImageView imageView, DisplayImageOptions options) {
        if (imageView == null || StringUtils.isBlank(url)) {
            return;
        }
        loader(imageView.getContext()).displayImage(toUri(url), imageView, options);
    }

    /** Stops a load into the view and clears its image. */
    public static void clear(ImageView imageView) {
        if (imageView != null) {
            loader(imageView.getContext()).cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
