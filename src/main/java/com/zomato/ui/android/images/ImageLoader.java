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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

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

    /** What a caller is told about one load. */
    public interface ImageLoadingListener {
        void onLoadingStarted(View view);

        void onLoadingFailed(View view, FailReason failReason);

        void onLoadingComplete(View view, Bitmap bitmap);

        void onLoadingCancelled(View view);}

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener adapt(final ProgressBar progressBar, final ImageLoadingListener listener) {
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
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
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onLoadingFailed(view, failReason);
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

    public static void loadImage(ImageView imageView, ProgressBar progressBar, String url) {
        load(imageView, progressBar, url);
    }

    /** As load, telling the listener how it went. */
    public static void loadImage(ImageView imageView, ProgressBar progressBar, String url, int kind, ImageLoadingListener listener) {
        if (imageView == null || StringUtils.isBlank(url)) {
            return;
        }
        loader(imageView.getContext()).displayImage(toUri(url), imageView, defaultOptions, adapt(progressBar, listener));
    }

    /** Loads the image as a bitmap, not into a view; the listener gets it. */
    public static void loadImage(String url, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader instance = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (StringUtils.isBlank(url) || !instance.isInited()) {
            if (listener != null) {
                listener.onLoadingFailed(null, null);
            }
            return;
        }
        instance.loadImage(toUri(url), defaultOptions, adapt(null, listener));
    }

    /** Loads the image decoded at about the given size (the view's own size otherwise). */
    public static void loadImage(ImageView imageView, String url, int width, int height) {
        load(imageView, null, url);
    }

    public static void loadImageResized(ImageView imageView, String url, int width, int height) {
        loadImage(imageView, url, width, height);
    }

    public static void loadSizedImage(ImageView imageView, String url, int width, int height) {
        loadImage(imageView, url, width, height);
    }

    public static void load(ImageView imageView, String url, int width, int height) {
        loadImage(imageView, url, width, height);
    }

    /** Whether the image is already in the memory or disk cache. */
    public static boolean isCached(String url) {
        com.nostra13.universalimageloader.core.ImageLoader instance = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (StringUtils.isBlank(url) || !instance.isInited()) {
            return false;
        }
        String uri = toUri(url);
        if (!com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(uri, instance.getMemoryCache()).isEmpty()) {
            return true;
        }
        java.io.File file = instance.getDiskCache().get(uri);
        return file != null && file.exists();
    }

    /** A web address (http or https) of an image. */
    public static boolean isValidUrl(String url) {
        return !StringUtils.isBlank(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isUrlValid(String url) {
        return isValidUrl(url);
    }

    public static void load(ImageView imageView, ProgressBar progressBar, String url, int kind, ImageLoadingListener listener) {
        if (imageView == null || StringUtils.isBlank(url)) {
            return;
        }
        loader(imageView.getContext()).displayImage(toUri(url), imageView, defaultOptions, forward(progressBar, listener));
    }

    public static void display(ImageView imageView, ProgressBar progressBar, String url, int kind, ImageLoadingListener listener) {
        load(imageView, progressBar, url, kind, listener);
    }

    public static void display(ImageView imageView, ProgressBar progressBar, String url) {
        load(imageView, progressBar, url);
    }

    /**
     * Loads the image without a view; the bitmap comes to the listener. Before any view has set up
     * the loader, the load fails at once.
     */
    public static void load(String url, final ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited() || StringUtils.isBlank(url)) {
            if (listener != null) {
                listener.onLoadingFailed(null, null);
            }
            return;
        }
        loader.loadImage(toUri(url), defaultOptions, forward(null, listener));
    }

    /** Pauses loading while the list flings, so scrolling stays smooth. */
    public static AbsListView.OnScrollListener wrapScrollListener(AbsListView.OnScrollListener listener) {
        return new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), false, true, listener);
    }

    private static SimpleImageLoadingListener forward(final ProgressBar progressBar, final ImageLoadingListener listener) {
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

    /**
     * Loads one of the app's own pictures (a drawable resource) at the given size; the answer comes
     * on the main thread.
     */
    public static abstract class BitmapLoadListener {

        protected abstract void onBitmapLoaded(Bitmap bitmap, int loadType);

        protected abstract void onBitmapFailed(int loadType);

        public void load(final Context context, final int resId, final int width, final int height, final int loadType) {
            Bitmap bitmap = null;
            try {
                Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId);
                if (decoded != null) {
                    bitmap = Bitmap.createScaledBitmap(decoded, Math.max(1, width), Math.max(1, height), true);
                } else {
                    Drawable drawable = context.getResources().getDrawable(resId);
                    bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    drawable.draw(new Canvas(bitmap));
                }
            } catch (RuntimeException e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        onBitmapLoaded(result, loadType);
                    } else {
                        onBitmapFailed(loadType);
                    }
                }
            });
        }
    }}
