package com.application.zomato.ads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.ads.client.AdsListener;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.model.spotlight.SpotlightAdGroup;
import com.zomato.ui.android.images.ImageLoader;

import java.util.List;

/**
 * The horizontal strip of a restaurant's spotlight ads: each ad's picture (sized by the group)
 * and title. A tap records the click for the restaurant and hands the ad to the listener.
 */
public class AdsController extends RecyclerView.Adapter<AdsController.SpotlightHolder> {

    private final Context context;
    private final SpotlightAdGroup adGroup;
    private final int resId;
    private final AdsListener listener;

    public AdsController(Context context, SpotlightAdGroup adGroup, int resId, AdsListener listener) {
        this.context = context;
        this.adGroup = adGroup;
        this.resId = resId;
        this.listener = listener;
    }

    private List<SpotlightAd> ads() {
        return adGroup.getSpotlightAds();
    }

    @Override
    public SpotlightHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        int width = adGroup.getImageWidth(context);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        item.addView(image, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        item.addView(title, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SpotlightHolder(item, image, title);
    }

    @Override
    public void onBindViewHolder(SpotlightHolder holder, int position) {
        final SpotlightAd ad = ads().get(position);
        final int adPosition = position;
        ImageLoader.load(ad.getImageUrl(), holder.image, ImageLoader.defaultOptions);
        holder.title.setText(ad.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adGroup.trackClick(context, resId, adPosition);
                if (listener != null) {
                    listener.onSpotlightAdClicked(ad, adPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return adGroup == null || ads() == null ? 0 : ads().size();
    }

    static class SpotlightHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        SpotlightHolder(View itemView, ImageView image, TextView title) {
            super(itemView);
            this.image = image;
            this.title = title;
        }
    }
}
