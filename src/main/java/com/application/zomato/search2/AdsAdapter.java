/*
 * Shows a horizontal list of sponsored ad cards in search results and reports impressions and
 * clicks to analytics. The constructor derives card and image sizes from the given width and finds
 * the longest heading and description across all ads. Each bound card gets those longest texts in
 * hidden text views next to its own text. Impressions are logged once per section position,
 * through a static map that all adapters share. Clicks open the ad target and log a click event.
 */
package com.application.zomato.search2;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.application.zomato.R;
import com.application.zomato.main.ads.AdClickHelper;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.AdSource;
import com.application.zomato.model.CityInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every instance: maps a section position to the highest item index already logged
     * as an impression in that section, so rebinding an earlier card does not log it again.
     */
    private static LinkedHashMap<Integer, Integer> impressionTracked = new LinkedHashMap<>();
    ArrayList<AdItem> ads;
    AdSource source;
    Context context;
    private int contentWidth;
    private int imageHeight;
    private CityInfo sizeConfig;
    int position;
    int pageNumber;
    private String bestHeading = "";
    private String bestDescription = "";
    private String clickSource = "";

    public AdsAdapter(Context context, ArrayList<AdItem> ads2, AdSource source2, int contentWidth2, CityInfo sizeConfig2, int pageNumber2, int position2, String clickSource) {
        this.context = context;
        ads = ads2;
        source = source2;
        // With contentWidth2 = 1080 this gives 19 * 1080 / 48 = 427, computed from the full width
        // before padding is removed.
        imageHeight = 19 * contentWidth2 / 48;
        // Removes side padding on both edges; with 1080 px and a 16 px padding_side this stores
        // 1048, which sets card width and image height later.
        contentWidth = contentWidth2 - context.getResources().getDimensionPixelOffset(R.dimen.padding_side) * 2;
        sizeConfig = sizeConfig2;
        pageNumber = pageNumber2;
        position = position2;
        this.clickSource = clickSource;
        // Must run after ads is assigned, since it iterates that list; a null list would throw
        // here.
        computeBestTexts();
    }

    /**
     * Keeps the heading and description with the longest trimmed length, skipping blank ones, and
     * stores them untrimmed; on a tie the earlier ad wins. For headings "Pizza" and " Burger Deal
     * " the trimmed lengths are 5 and 11, so the second is kept.
     */
    private void computeBestTexts() {
        for (AdItem item : ads) {
            if (!StringUtils.isBlank(item.getHeading()) && item.getHeading().trim().length() > bestHeading.trim().length()) {
                bestHeading = item.getHeading();
            }
            if (!StringUtils.isBlank(item.getDescription()) && item.getDescription().trim().length() > bestDescription.trim().length()) {
                bestDescription = item.getDescription();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.ad_view, parent, false);
        // Each card is 70% of the padded width, e.g. (int) (0.7 * 1048) = 733 px, and fills the
        // parent's height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (0.7f * contentWidth), RecyclerView.LayoutParams.MATCH_PARENT);
        params.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.padding_small);
        params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.padding_small);

        // The params go on the inner card view found by id, not on the inflated root.
        itemView.findViewById(R.id.sponsored_cardview).setLayoutParams(params);
        return new AdViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position2) {
        AdItem item = ads.get(position2);
        // A null entry gets no binding and no impression, so the holder keeps whatever it last
        // showed.
        if (item != null) {
            bindAdView(item, (AdViewHolder) holder, position2, bestHeading, bestDescription);
            trackImpression(position2);
        }

    }

    /**
     * Empties the shared map, so every section can log its impressions again.
     */
    public static void clearTracking() {
        if (impressionTracked != null)
            impressionTracked.clear();
    }

    private void trackImpression(int position2) {
        if (impressionTracked == null) {
            impressionTracked = new LinkedHashMap<>();
        }

        // Logs when this section position has no entry yet, or when this item index is past the
        // highest one logged. Example: with 2 stored, binding index 1 logs nothing, binding index
        // 3 logs and stores 3.
        boolean isNotTracked = !impressionTracked.containsKey(position) || impressionTracked.get(position) < position2;

        if (isNotTracked) {
            impressionTracked.put(position, position2);
            // Item index and section position are sent 1-based.
            AnalyticsTracker.track("jadtracking", ads.get(position2).buildTrackingParams(source, position2 + 1, "impression", "search", position + 1, pageNumber, false), "", "");
        }
    }

    private void bindAdView(final AdItem ad, final AdViewHolder holder, final int j, String bestHeading2, String bestDescription2) {
        // Blank headings and descriptions are set to an empty string, so a recycled holder never
        // shows the previous ad's text.
        if (!StringUtils.isBlank(ad.getHeading())) {
            holder.heading.setText(ad.getHeading());
        } else {
            holder.heading.setText("");
        }
        if (!StringUtils.isBlank(ad.getDescription())) {
            holder.description.setText(ad.getDescription());
        } else {
            holder.description.setText("");
        }
        // Every card gets the same longest texts in its invisible views, whatever its own text is.
        holder.headingInvisible.setText(bestHeading2);
        holder.descriptionInvisible.setText(bestDescription2);
        // With contentWidth 1048 this is 57 * 1048 / 240 = 248 px; padding_regular is then added
        // to it.
        int imgHeight = 57 * contentWidth / 240;
        holder.image.getLayoutParams().height = imgHeight + (int) context.getResources().getDimension(R.dimen.padding_regular);
        holder.image.setOval(false);
        int radius = context.getResources().getDimensionPixelSize(R.dimen.corner_radius_medium);
        // Only the top two corners are rounded.
        holder.image.setCornerRadius(radius, radius, 0.0F, 0.0F);
        holder.image.setTag("");
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.load(holder.image, null, ad.getImageUrl());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // j is the adapter position captured at bind time and is used as the click index.
                onAdClicked(j, ad);
            }
        });
    }

    private void onAdClicked(int j, AdItem ad) {
        // sizeConfig may be null, in which case only the ad target opens and the analytics event
        // is sent.
        if (sizeConfig != null) {
            sizeConfig.trackClick();
        }
        AdClickHelper.openAdTarget(ad, context, true, "search_page", "sponsored", j, this.clickSource, "ads_source_search");
        AnalyticsTracker.track("jadtracking", ad.buildTrackingParams(source, j + 1, "click", "search", position + 1, pageNumber, false), "", "");
    }

    @Override
    public int getItemCount() {
        return ads == null ? 0 : ads.size();
    }

    /**
     * Inner class, so each holder keeps a reference to the adapter; the views are cast to the
     * types the ad_view layout is expected to use.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        ZTextView heading;
        ZTextView description;
        CardView card;
        ZTextView headingInvisible;
        ZTextView descriptionInvisible;

        public AdViewHolder(View v) {
            super(v);

            image =  (RoundedImageView) v.findViewById(R.id.image_container);
            heading = (ZTextView) v.findViewById(R.id.heading_text);
            description = (ZTextView) v.findViewById(R.id.description_text);
            card = (CardView) v.findViewById(R.id.sponsored_cardview);
            headingInvisible = (ZTextView) v.findViewById(R.id.heading_text_invisible);
            descriptionInvisible = (ZTextView) v.findViewById(R.id.description_text_invisible);
        }
    }

    /**
     * bestHeading and bestDescription are not reset here, so computeBestTexts only replaces them
     * with longer texts from the new list.
     */
    public void updateAds(ArrayList<AdItem> ads2, AdSource source2, int page, int position2) {
        pageNumber = page;
        position = position2;

        ads = ads2;
        source = source2;
        notifyDataSetChanged();
        computeBestTexts();
    }
}
