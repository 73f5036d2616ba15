package com.application.zomato.ads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.main.ads.AdClickHandler;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.AdSource;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A row of served ads (image, heading, description); a tap goes to the click handler. Each ad's
 * impression is sent once per position until initialize starts a new list of ads.
 */
public class AdsInitializer extends RecyclerView.Adapter<AdsInitializer.AdHolder> {

    private static final HashSet<String> trackedImpressions = new HashSet<>();

    private final Context context;
    private final ArrayList<AdItem> ads;
    private final AdClickHandler clickHandler;
    private final AdSource adSource;
    private final int position;
    private final int counter;
    private final boolean isAdsRow;

    public AdsInitializer(Context context, ArrayList<AdItem> ads, AdClickHandler clickHandler, AdSource adSource,
                          int position, int counter, boolean isAdsRow) {
        this.context = context;
        this.ads = ads;
        this.clickHandler = clickHandler;
        this.adSource = adSource;
        this.position = position;
        this.counter = counter;
        this.isAdsRow = isAdsRow;
    }

    /** Forgets the impressions sent, for a new page of ads. */
    public static void initialize() {
        trackedImpressions.clear();
    }

    /** Binds the row's ads (their images load, impressions are sent) once the row is on screen. */
    public void loadAds() {
        notifyDataSetChanged();
    }

    @Override
    public AdHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdHolder(LayoutInflater.from(context).inflate(R.layout.ad_view, parent, false));
    }

    @Override
    public void onBindViewHolder(AdHolder holder, final int adPosition) {
        final AdItem ad = ads.get(adPosition);
        holder.heading.setText(ad.getHeading());
        holder.description.setText(ad.getDescription());
        ImageLoader.load(holder.image, null, ad.getImageUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickHandler != null) {
                    clickHandler.onAdClicked(ad, adPosition);
                }
            }
        });
        if (trackedImpressions.add(position + ":" + adPosition)) {
            AnalyticsTracker.track("jadtracking", ad.buildTrackingParams(adSource, adPosition + 1, "impression", "search",
                    position, counter, isAdsRow), "", "");
        }
    }

    @Override
    public int getItemCount() {
        return ads == null ? 0 : ads.size();
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        final android.widget.ImageView image;
        final ZTextView heading;
        final ZTextView description;

        AdHolder(View view) {
            super(view);
            image = (android.widget.ImageView) view.findViewById(R.id.image_container);
            heading = (ZTextView) view.findViewById(R.id.heading_text);
            description = (ZTextView) view.findViewById(R.id.description_text);
        }
    }
}
