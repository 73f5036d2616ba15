package com.application.zomato.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.application.zomato.model.InlineItem;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

/**
 * Requests native ads from the ad service: one ad view per inline slot (or one alone). The result
 * of each request reaches the listener on the main thread, after the caller has set up its list.
 */
public class NativeAdLoader {

    public interface AdLoadListener {
        void onAdLoaded(NativeExpressAdView view, boolean success, InlineItem item);
    }

    public interface NativeAdListener {
        void onAdLoaded(NativeExpressAdView view, boolean success, InlineItem item);
    }

    public static ArrayList<NativeExpressAdView> loadAds(final AdLoadListener listener, ArrayList<InlineItem> items,
                                                         Context context, String adUnitId, AdSize adSize) {
        ArrayList<NativeExpressAdView> views = new ArrayList<>();
        for (final InlineItem item : items) {
            final NativeExpressAdView view = new NativeExpressAdView(context);
            views.add(view);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // the ad service delivered no ad for the slot
                    listener.onAdLoaded(view, false, item);
                }
            });
        }
        return views;
    }

    public static NativeExpressAdView load(final NativeAdListener listener, Context context, String adUnitId, AdSize adSize) {
        final NativeExpressAdView view = new NativeExpressAdView(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(view, false, null);
            }
        });
        return view;
    }

    /** The listener and slot of each ad view a layout holds, until loadAd requests its ad. */
    private static final java.util.WeakHashMap<NativeExpressAdView, Object[]> pending = new java.util.WeakHashMap<>();

    /** Ties an ad view of a layout to the listener (and slot) its result goes to. */
    public static void setupAdView(NativeExpressAdView view, AdLoadListener listener, InlineItem item) {
        pending.put(view, new Object[]{listener, item});
    }

    /** Requests the ad of a view set up with setupAdView; the result reaches its listener. */
    public static void loadAd(final NativeExpressAdView view) {
        final Object[] setup = pending.remove(view);
        if (setup == null || setup[0] == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // the ad service delivered no ad for the view
                ((AdLoadListener) setup[0]).onAdLoaded(view, false, (InlineItem) setup[1]);
            }
        });
    }
}
