package com.zomato.ui.android.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zomato.ui.android.d.AppContext;
import com.zomato.util.StringUtils;

import java.io.File;

/**
 * Loads images (web URLs, device file paths, "drawable://" resources) into image views through
 * the image loading library, with a memory and disk cache, showing an optional progress bar
 * meanwhile. The callers name the same few loads in several ways (load, loadImage, display,
 * displayImage, loadWithSize, ...): each form loads the same way. The kind (0 to 6 in the
 * callers) does not change how an image loads.
 */
public class ImageLoader {

    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static final DisplayImageOptions DEFAULT_OPTIONS = defaultOptions;

    /**
     * Told how a load went; a load that cannot start (no view, blank URL) reports nothing.
     */
    public static abstract class ImageLoadingListener {

        public void onLoadingStarted(View view) {
        }

        public void onLoadingFailed(View view, FailReason failReason) {
        }

        public void onLoadingComplete(View view, Bitmap bitmap) {
        }

        public void onLoadingCancelled(View view) {
        }
    }

    /** A listener for a load without a view (the image is only fetched). */
    public static abstract class SingleImageLoadingListener extends ImageLoadingListener {
    }

    /**
     * Loads a drawable resource as a bitmap scaled to a size, off the main thread, and hands it to
     * {@link #onBitmapLoaded}; a failure goes to {@link #onBitmapFailed} and {@link #onError}.
     */
    public static abstract class BitmapLoadListener {

        protected abstract void onBitmapLoaded(Bitmap bitmap, int loadType);

        protected void onBitmapFailed(int loadType) {
        }

        protected void onError(int loadType) {
        }

        public void load(Context context, int drawableRes, int width, int height, final int loadType) {
            loader(context).loadImage("drawable://" + drawableRes, new ImageSize(width, height), defaultOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    onBitmapLoaded(loadedImage, loadType);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    onBitmapFailed(loadType);
                    onError(loadType);
                }
            });
        }
    }

    /** Sets the library up at the app's start: some callers (the search cards) call it directly before any load through here. */
    public static void init(Context context) {
        loader(context);
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build());
        }
        return loader;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader() {
        return loader(AppContext.getApplication());
    }

    /** A device path becomes a file URI; URLs stay as they are. */
    private static String toUri(String url) {
        return url != null && url.startsWith("/") ? "file://" + url : url;
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrap(final ProgressBar progressBar, final ImageLoadingListener listener) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onLoadingStarted(view);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onLoadingComplete(view, loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onLoadingFailed(view, failReason);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onLoadingCancelled(view);
                }
            }
        };
    }

    // ----------------- into a view ------------------------------------------------

    /** Loads the image into the view; the progress bar, when given, shows until it is done. */
    public static void load(ImageView imageView, ProgressBar progressBar, String url, int kind, ImageLoadingListener listener) {
        if (imageView == null || StringUtils.isBlank(url)) {
            return;
        }
        loader(imageView.getContext()).displayImage(toUri(url), imageView, defaultOptions, wrap(progressBar, listener));
    }

    public static void load(ImageView imageView, ProgressBar progressBar, String url, int kind) {
        load(imageView, progressBar, url, kind, null);
    }

    public static void load(ImageView imageView, ProgressBar progressBar, String url) {
        load(imageView, progressBar, url, 0, null);
    }

    public static void loadImage(ImageView imageView, ProgressBar progressBar, String url, int kind, ImageLoadingListener listener) {
        load(imageView, progressBar, url, kind, listener);
    }

    public static void loadImage(ImageView imageView, ProgressBar progressBar, String url, int kind) {
        load(imageView, progressBar, url, kind, null);
    }

    public static void loadImage(ImageView imageView, ProgressBar progressBar, String url) {
        load(imageView, progressBar, url, 0, null);
    }

    public static void loadImageWithListener(ImageView imageView, ProgressBar progressBar, String url, int kind, ImageLoadingListener listener) {
        load(imageView, progressBar, url, kind, listener);
    }

    public static void display(ImageView imageView, ProgressBar progressBar, String url, int kind, ImageLoadingListener listener) {
        load(imageView, progressBar, url, kind, listener);
    }

    public static void display(ImageView imageView, ProgressBar progressBar, String url) {
        load(imageView, progressBar, url, 0, null);
    }

    public static void displayImage(ImageView imageView, ProgressBar progressBar, String url, int kind, ImageLoadingListener listener) {
        load(imageView, progressBar, url, kind, listener);
    }

    public static void displayImage(ImageView imageView, ProgressBar progressBar, String url, int kind) {
        load(imageView, progressBar, url, kind, null);
    }

    public static void displayImage(ImageView imageView, ProgressBar progressBar, String url) {
        load(imageView, progressBar, url, 0, null);
    }

    public static void load(String url, ImageView imageView, DisplayImageOptions options) {
        if (imageView == null || StringUtils.isBlank(url)) {
            return;
        }
        loader(imageView.getContext()).displayImage(toUri(url), imageView, options);
    }

    public static void loadImage(String url, ImageView imageView, DisplayImageOptions options) {
        load(url, imageView, options);
    }

    /** Loads the image decoded to about the given size (in pixels), to spare memory. */
    public static void load(ImageView imageView, String url, int width, int height) {
        if (imageView == null || StringUtils.isBlank(url)) {
            return;
        }
        loader(imageView.getContext()).displayImage(toUri(url), new SizedImageAware(imageView, width, height), defaultOptions);
    }

    public static void loadImage(ImageView imageView, String url, int width, int height) {
        load(imageView, url, width, height);
    }

    public static void loadImageResized(ImageView imageView, String url, int width, int height) {
        load(imageView, url, width, height);
    }

    public static void loadImageWithSize(ImageView imageView, String url, int width, int height) {
        load(imageView, url, width, height);
    }

    public static void loadSizedImage(ImageView imageView, String url, int width, int height) {
        load(imageView, url, width, height);
    }

    public static void loadWithSize(ImageView imageView, String url, int width, int height) {
        load(imageView, url, width, height);
    }

    public static void loadInto(ImageView imageView, String url, int width, int height) {
        load(imageView, url, width, height);
    }

    /** Stops a load into the view and clears its image. */
    public static void clear(ImageView imageView) {
        if (imageView != null) {
            loader(imageView.getContext()).cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }
    }

    // ----------------- without a view ---------------------------------------------

    /** Fetches the image (into the caches) and tells the listener with the bitmap. */
    public static void loadImage(String url, ImageLoadingListener listener) {
        if (!StringUtils.isBlank(url) && Looper.myLooper() != Looper.getMainLooper()) {
            // on a worker (the push service's, which tells the screens of the push once this returns) it is had there, the listener told before the return
            listener.onLoadingStarted(null);
            Bitmap bitmap = loadBitmap(url);
            if (bitmap != null) listener.onLoadingComplete(null, bitmap); else listener.onLoadingFailed(null, null);
        } else if (!StringUtils.isBlank(url)) {
            loader().loadImage(toUri(url), defaultOptions, wrap(null, listener));
        }
    }

    public static void load(String url, ImageLoadingListener listener) {
        loadImage(url, listener);
    }

    public static void loadBitmap(String url, int width, int height, ImageLoadingListener listener) {
        if (!StringUtils.isBlank(url)) {
            loader().loadImage(toUri(url), new ImageSize(width, height), defaultOptions, wrap(null, listener));
        }
    }

    public static void displayImage(String url, int width, int height, SingleImageLoadingListener listener) {
        loadBitmap(url, width, height, listener);
    }

    /** Fetches the image on this thread (not the main one); null when it cannot be had. */
    public static Bitmap loadBitmap(String url) {
        return StringUtils.isBlank(url) ? null : loader().loadImageSync(toUri(url), defaultOptions);
    }

    /** True when the image is in the memory or disk cache. */
    public static boolean isCached(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        com.nostra13.universalimageloader.core.ImageLoader loader = loader();
        if (!MemoryCacheUtils.findCachedBitmapsForImageUri(toUri(url), loader.getMemoryCache()).isEmpty()) {
            return true;
        }
        File file = DiskCacheUtils.findInCache(toUri(url), loader.getDiskCache());
        return file != null && file.exists();
    }

    /** True for a URL the loader can fetch (web, file or resource). */
    public static boolean isValidUrl(String url) {
        return !StringUtils.isBlank(url) && (url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://") || url.startsWith("drawable://") || url.startsWith("/"));
    }

    public static boolean isUrlValid(String url) {
        return isValidUrl(url);
    }

    /** Pauses loading while a list flings, handing the scroll events on. */
    public static AbsListView.OnScrollListener wrapScrollListener(AbsListView.OnScrollListener listener) {
        return new PauseOnScrollListener(loader(), false, true, listener);
    }

    /** An image view target that asks for its image at a given size. */
    private static class SizedImageAware extends ImageViewAware {

        private final int width;
        private final int height;

        SizedImageAware(ImageView imageView, int width, int height) {
            super(imageView);
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width > 0 ? width : super.getWidth();
        }

        @Override
        public int getHeight() {
            return height > 0 ? height : super.getHeight();
        }
    }
}
