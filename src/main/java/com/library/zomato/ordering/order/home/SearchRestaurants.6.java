package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.ZOffer;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.logging.Logger;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment listing restaurant suggestions and search results in an expandable list, with
 * swipe-to-refresh.
 */
public class SearchRestaurants extends ZomatoSupportFragment implements SwipeRefreshLayout.OnRefreshListener {

    public boolean isSearchActive;
    private Activity mActivity;
    /**
     * Compared with 1; only then can the preferred mode override the default mode.
     */
    int mMultipleModeAvail;
    private String mPreferredMode;
    private String mDeafultMode;
    private String mSearchQuery;
    private LayoutInflater inflater;
    private int width, height;

    private int mPreOrderEventId;

    /**
     * Applied to the restaurant image whenever the restaurant is not delivering now.
     */
    ColorMatrixColorFilter mGreyscaleFilter;

    /**
     * Image container width in dp, used only by the plain layout before Android L.
     */
    private static int preLRestaurantImageWidth = 85;
    String placeHolderImage;

    private HashMap<String, String> filterMap;

    /**
     * Search-result impression counter. It lives on the fragment, so it outlives any one adapter,
     * unlike the suggestion counter.
     */
    private int searchListLastViewedPosition;

    /**
     * Adapter over restaurant categories. Each group's children are its restaurants, and each
     * child row is drawn as either an info snippet or a plain snippet.
     */
    private class RestaurantCategoryAdapter extends BaseExpandableListAdapter {

        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> categories;
        /**
         * Suggestion impression counter; it starts at 0 for each adapter instance.
         */
        private int suggestionListLastViewedPosition = 0;


        public RestaurantCategoryAdapter(){
            categories = new ArrayList<>();
        }

        /**
         * Binds one restaurant row. It never throws to the list: bad data or any binding error
         * yields an empty hidden view.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View v = convertView;
            // Missing or out-of-range group and child data fall through to an empty hidden view
            // rather than throwing.
            if (categories != null && categories.size() > groupPosition && categories.get(groupPosition)!=null && categories.get(groupPosition).getRestaurants()!=null && categories.get(groupPosition).getRestaurants().size() > childPosition) {
                try {
                    final Restaurant res = (Restaurant) categories.get(groupPosition).getRestaurants().get(childPosition);
                    // A row is drawn only for a positive id or a pre-address entry. A pre-address
                    // entry with id 0 is drawn, but its info-snippet click does nothing, because
                    // that click also requires a positive id.
                    if ((res != null && res.getId() > 0)||(res != null && res.getIsPreAddress() == 1)) {

                        // The layout is picked from isShowInfoSnippet only when no view is passed
                        // in; a passed-in view is reused as it is.
                        if (v == null) {
                            if(res.isShowInfoSnippet())
                                v = inflater.inflate(R.layout.ordering_restaurant_info_snippet, parent, false);
                            else {
                                v = inflater.inflate(R.layout.ordering_restaurant_snippet, parent, false);
                            }
                        }

                        // The impression counter only grows by one on each bind where it is at or
                        // below this child position. It tracks how far down the list has been
                        // seen, not which rows were seen. Binding child 0 sends one impression
                        // (counter 0 to 1). Binding child 0 again sends none. Jumping to child 5
                        // then sends one and moves the counter to 2. Scrolling back up never
                        // resends.
                        if(isSearchActive&&searchListLastViewedPosition<=childPosition){
                            searchListLastViewedPosition++;
                            // The impression payload always carries the first category's list,
                            // whatever groupPosition is.
                            sendDataToJumbo(categories.get(0).getRestaurants(), null, res, "impression");
                        }
                        else{
                            // When search is active but the search counter is already past this
                            // position, this suggestion counter is checked instead.
                            if(suggestionListLastViewedPosition<=childPosition){
                                suggestionListLastViewedPosition++;
                                sendDataToJumbo(categories.get(0).getRestaurants(), null, res, "impression");
                            }

                        }

                        // A reused row may come back hidden, so it is made visible again.
                        if (v.getVisibility() != View.VISIBLE)
                            v.setVisibility(View.VISIBLE);

                        if (res.isShowInfoSnippet()) {

                            final RelativeLayout layoutResImage = (RelativeLayout) v.findViewById(R.id.layout_res_image);
                            final RoundedImageView ivResImage = (RoundedImageView) v.findViewById(R.id.iv_res_image);

                            final ZTextView name = (ZTextView) v.findViewById(R.id.tv_res_name);
                            name.setText(res.getName());

                            final ZTextView cuisines = (ZTextView) v.findViewById(R.id.tv_res_cuisines);
                            // Null or exactly empty cuisines hide the line; whitespace-only text
                            // is still shown.
                            if (res.getCuisines() != null && !res.getCuisines().equals("")) {
                                cuisines.setText(res.getCuisines());
                                cuisines.setVisibility(View.VISIBLE);
                            } else {
                                cuisines.setVisibility(View.GONE);
                            }

                            final ZRatingView ratingView = (ZRatingView) v.findViewById(R.id.restaurant_rating);
                            ratingView.setVisibility(View.VISIBLE);
                            ratingView.setRating(res.getUserRating());
                            UiUtils.setRatingBackground(res.getUserRating(), ratingView);

                            //Adding zomato exclusive tag text
                            if (res.getExclusiveZomatoText() != null && res.getExclusiveZomatoText().trim().length() > 0) {
                                v.findViewById(R.id.zomato_exclusive_tag).setVisibility(View.VISIBLE);
                                ((ZTextView) v.findViewById(R.id.zomato_exclusive_tag)).setText(res.getExclusiveZomatoText());
                            } else {
                                v.findViewById(R.id.zomato_exclusive_tag).setVisibility(View.GONE);
                            }

                            //Serves

                            ZTextView serves = (ZTextView) v.findViewById(R.id.tv_serves);
                            if (res.getHighlightDishes() != null && res.getHighlightDishes().trim().length() > 0) {
                                serves.setVisibility(View.VISIBLE);
                                // The label and the dishes go through Html.fromHtml together, so
                                // markup in the dish text is rendered.
                                serves.setText(Html.fromHtml(ResourceUtils.getString(R.string.serves) + " - " + res.getHighlightDishes()));
                            } else {
                                serves.setVisibility(View.GONE);
                            }

                            //Cost per person
                            if (!StringUtils.isBlank(res.getCostDisplay())) {
                                ((TextView) v.findViewById(R.id.cost_per_person)).setText(res.getCostDisplay());
                                v.findViewById(R.id.cost_per_person).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.cost_per_person).setVisibility(View.GONE);
                            }

                            // Cash only
                            if (!StringUtils.isBlank(res.getPaymentDisplay())) {
                                ((ZTextView) v.findViewById(R.id.tv_cash_only)).setText(res.getPaymentDisplay());
                                v.findViewById(R.id.tv_cash_only).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.tv_cash_only).setVisibility(View.GONE);
                            }

                            String deliveryMode = "";

                            // The preferred mode wins only when the multiple-mode flag is exactly
                            // 1 and the mode is non-blank. Otherwise the default mode is used,
                            // otherwise empty. An empty mode matches neither "delivery" nor
                            // "pickup", so the time text is cleared.
                            if (mMultipleModeAvail == 1 && mPreferredMode != null && mPreferredMode.trim().length() > 0) {
                                deliveryMode = mPreferredMode;
                            } else if (mDeafultMode != null && mDeafultMode.trim().length() > 0) {
                                deliveryMode = mDeafultMode;
                            }

                            ZTextView deliveryTime = (ZTextView) v.findViewById(R.id.tv_delivery_time);
                            // During a pre-order event the delivery time and its separator dot are
                            // hidden entirely.
                            if (mPreOrderEventId > 0) {
                                deliveryTime.setVisibility(View.GONE);
                                v.findViewById(R.id.icon_dot1).setVisibility(View.GONE);
                            } else {
                                    String avgTime = "";
                                    // Unlike the plain layout, this branch does not also require
                                    // getAvgDeliveryTime() to be positive.
                                    if (deliveryMode.equalsIgnoreCase("delivery") && !StringUtils.isBlank(res.getAverageDeliveryTimeDisplay())) {
                                        avgTime = res.getAverageDeliveryTimeDisplay();

                                    } else if (deliveryMode.equalsIgnoreCase("pickup")) {
                                        if (res.getAvgPickupTime() > 0) {
                                            // Pickup time is cast to int for the minutes format
                                            // string and is shown only when positive.
                                            avgTime = ResourceUtils.getFormattedString(R.string.ordersdk_minutes, (int) res.getAvgPickupTime());
                                        }
                                    }
                                    deliveryTime.setText(avgTime);
                            }

                            // Min order
                            ZTextView minOrder = (ZTextView) v.findViewById(R.id.tv_min_order);
                            String minOrderStr = ResourceUtils.getFormattedString(R.string.ordersdk_min_order, ZUtil.getPriceStringInteger(res.getCurrency(), res.getMinOrder(), res.isCurrencySuffix()));
                            // A server-supplied min-order text takes precedence over the locally
                            // formatted currency and amount.
                            minOrder.setText(StringUtils.isBlank(res.getMinOrderDisplay()) ? minOrderStr : res.getMinOrderDisplay());
                            ArrayList<Restaurant.ResInfo> resInfoArrayList = res.getResInfoItems();
                            if (resInfoArrayList != null && resInfoArrayList.size() > 0) {
                                Restaurant.ResInfo first = res.getResInfoItems().get(0);
                                // With a single info item, second stays a fresh ResInfo, so field
                                // 2 shows only if that empty object reports non-blank text.
                                Restaurant.ResInfo second = new Restaurant.ResInfo();
                                if(resInfoArrayList.size() > 1){
                                    second = resInfoArrayList.get(1);
                                }

                                if (first != null && !StringUtils.isBlank(first.getText())) {
                                    v.findViewById(R.id.field1_container).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.tv_field1).setVisibility(View.VISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_field1)).setText(first.getText());
                                    if (!StringUtils.isBlank(first.getIcon())) {
                                        ((IconFont) v.findViewById(R.id.iconfont_field1)).setText(first.getIcon());
                                        v.findViewById(R.id.iconfont_field1).setVisibility(View.VISIBLE);
                                    } else {
                                        v.findViewById(R.id.iconfont_field1).setVisibility(View.GONE);
                                    }

                                    // Color.parseColor throws on malformed input, so each colour
                                    // is validated before parsing.
                                    if (ZUtil.isValidColor(first.getTextColor())) {
                                        ((TextView) v.findViewById(R.id.tv_field1)).setTextColor(Color.parseColor(first.getTextColor()));
                                        ((IconFont) v.findViewById(R.id.iconfont_field1)).setTextColor(Color.parseColor(first.getTextColor()));
                                    }

                                    if (ZUtil.isValidColor(first.getBgColor())) {
                                        v.findViewById(R.id.field1_container).setBackgroundColor(Color.parseColor(first.getBgColor()));
                                    }
                                } else {
                                    v.findViewById(R.id.field1_container).setVisibility(View.GONE);
                                    v.findViewById(R.id.tv_field1).setVisibility(View.GONE);
                                }

                                if (second != null && !StringUtils.isBlank(second.getText())) {
                                    v.findViewById(R.id.field2_container).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.tv_field2).setVisibility(View.VISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_field2)).setText(second.getText());
                                    if (!StringUtils.isBlank(second.getIcon())) {
                                        ((IconFont) v.findViewById(R.id.iconfont_field2)).setText(second.getIcon());
                                        v.findViewById(R.id.iconfont_field2).setVisibility(View.VISIBLE);
                                    } else {
                                        v.findViewById(R.id.iconfont_field2).setVisibility(View.GONE);
                                    }

                                    if (ZUtil.isValidColor(second.getTextColor())) {
                                        ((TextView) v.findViewById(R.id.tv_field2)).setTextColor(Color.parseColor(second.getTextColor()));
                                        ((IconFont) v.findViewById(R.id.iconfont_field2)).setTextColor(Color.parseColor(second.getTextColor()));
                                    }

                                    if (ZUtil.isValidColor(second.getBgColor())) {
                                        v.findViewById(R.id.field2_container).setBackgroundColor(Color.parseColor(second.getBgColor()));
                                    }

                                } else {
                                    v.findViewById(R.id.field2_container).setVisibility(View.GONE);
                                    v.findViewById(R.id.tv_field2).setVisibility(View.GONE);
                                }

                                final int corner_radius = ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small);

                                // This runs after the plain background colours set above and
                                // replaces them with shaped backgrounds. With one item, the first
                                // container gets the same radius on every corner.
                                if(resInfoArrayList.size() == 1){
                                    if(first!=null && ZUtil.isValidColor(first.getBgColor())){
                                        UiUtils.setCornerBackground(v.findViewById(R.id.field1_container),
                                                Color.parseColor(first.getBgColor()), corner_radius);
                                    }
                                } else {
                                    // With two items, the radii array holds four x/y pairs. The
                                    // first field rounds only the first two pairs and the second
                                    // field only the last two.
                                    if(first!=null && ZUtil.isValidColor(first.getBgColor())){
                                        UiUtils.setRoundedBackground(v.findViewById(R.id.field1_container),
                                                Color.parseColor(first.getBgColor()),
                                                new float[]{corner_radius, corner_radius,
                                                        corner_radius, corner_radius,
                                                        0, 0, 0, 0});
                                    }
                                    if(second!=null && ZUtil.isValidColor(second.getBgColor())){
                                        UiUtils.setRoundedBackground(v.findViewById(R.id.field2_container),
                                                Color.parseColor(second.getBgColor()),
                                                new float[]{0, 0, 0, 0,
                                                corner_radius, corner_radius, corner_radius, corner_radius});
                                    }
                                }



                                v.findViewById(R.id.info_fields_container).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.info_fields_container).setVisibility(View.GONE);
                            }



                            // A restaurant not delivering now gets a greyscale image.
                            // clearColorFilter removes a filter left on a reused row.
                            if (res.isDeliveringNow()) {
                                ivResImage.clearColorFilter();
                            } else {
                                ivResImage.setColorFilter(mGreyscaleFilter);
                            }

                            if (res.getDeliveryInfo() != null && res.getDeliveryInfo().isHasLogistics()) {
                                v.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.GONE);
                            }

                            //Set Special events/Promotions associated

                            LinearLayout layoutEventPromo = (LinearLayout) v.findViewById(R.id.layout_event_promo);
                            if (res.getSpecialEvent() != null && res.getSpecialEvent().size() > 0) {
                                layoutEventPromo.setVisibility(View.VISIBLE);
                                // Rows are reused, so old promo views are cleared first; otherwise
                                // they would pile up on every bind.
                                layoutEventPromo.removeAllViews();
                                for (int i = 0; i < res.getSpecialEvent().size(); i++) {
                                    // Inflating with a null parent drops the layout_ attributes of
                                    // the event layout's root.
                                    View v_event = inflater.inflate(R.layout.ordering_res_specialevent_layout, null);

                                    ImageView imgEventImage = (ImageView) v_event.findViewById(R.id.iv_special_offer);
                                    ZTextView tvSpecialOfferText = (ZTextView) v_event.findViewById(R.id.tv_special_offer);

                                    tvSpecialOfferText.setText(res.getSpecialEvent().get(i).getEventPromoText());
                                    // Only null is checked here. A malformed colour throws, and
                                    // the catch below hides the whole row.
                                    if (res.getSpecialEvent().get(i).getTextColor() != null) {
                                        tvSpecialOfferText.setTextColor(Color.parseColor(res.getSpecialEvent().get(i).getTextColor()));
                                    }

                                    if (res.getSpecialEvent().get(i).getBackgroundColor() != null) {
                                        // The cast requires the promo text view's background to be
                                        // a GradientDrawable; its colour is changed in place.
                                        GradientDrawable shape = (GradientDrawable) tvSpecialOfferText.getBackground();
                                        shape.setColor(Color.parseColor(res.getSpecialEvent().get(i).getBackgroundColor()));
                                    }

                                    if (res.getSpecialEvent().get(i).getEventPromoImage() != null && res.getSpecialEvent().get(i).getEventPromoImage().length() > 0) {
                                        // Event images are sized to a sixth of the stored width
                                        // and height, e.g. 1080 x 1920 gives 180 x 320.
                                        ImageLoader.loadSizedImage(imgEventImage, res.getSpecialEvent().get(i).getEventPromoImage(), width / 6, height/6);
                                    }

                                    layoutEventPromo.addView(v_event);

                                }
                            } else {
                                layoutEventPromo.setVisibility(View.GONE);
                            }

                            String featuredImageUrlString;

                            // Image fallback order is O2 featured thumb, then O2 featured image,
                            // then the plain thumb image. The last may still be null or empty.
                            if (!StringUtils.isBlank(res.getO2FeaturedImageThumb())) {
                                featuredImageUrlString = res.getO2FeaturedImageThumb();
                            } else {
                                if (!StringUtils.isBlank(res.getO2FeaturedImage())) {
                                    featuredImageUrlString = res.getO2FeaturedImage();
                                } else {
                                    featuredImageUrlString = res.getThumbimage();
                                }
                            }

                            // Before Android L the sizing is posted so it runs after the container
                            // has been laid out. Its measured size is pinned into its layout
                            // params and the image is set to fill it before loading starts.
                            if (!ZUtil.isAndroidL()) {

                                // Copied into a final local so the posted runnable can read it.
                                final String finalImageUrl = featuredImageUrlString;
                                layoutResImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((RelativeLayout.LayoutParams) layoutResImage.getLayoutParams()).height = layoutResImage.getHeight();
                                        ((RelativeLayout.LayoutParams) layoutResImage.getLayoutParams()).width = layoutResImage.getWidth();
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        ivResImage.setLayoutParams(params);
                                        if (finalImageUrl != null && finalImageUrl.length() > 0) {
                                            try {
                                                boolean isCached = ImageLoader.isCached(
                                                        finalImageUrl);
                                                // cached images load without the fade animation
                                                ImageLoader.loadImage(
                                                        ivResImage, null,
                                                        finalImageUrl,
                                                        isCached ? 0 : 5,
                                                        ZUtil.getImageLoadingListener(ivResImage, isCached, placeHolderImage));
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                            }
                                        } else {
                                            // With no URL, the image shows the grey colour instead
                                            // of a photo.
                                            ivResImage.setImageResource(R.color.color_text_grey);
                                        }

                                    }
                                });

                            } else {
                                if (featuredImageUrlString != null && featuredImageUrlString.length() > 0) {
                                    try {
                                        boolean isCached = ImageLoader.isCached(
                                                featuredImageUrlString);
                                        ImageLoader.loadImage(
                                                ivResImage, null,
                                                featuredImageUrlString,
                                                isCached ? 0 : 5,
                                                ZUtil.getImageLoadingListener(ivResImage, isCached, placeHolderImage));
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                } else {
                                    ivResImage.setImageResource(R.color.color_text_grey);
                                }
                            }

                            // The ad tag shows for either tracked ads or boosted ads.
                            if(res.isShouldTrackAsAd() || res.isBoostedAd()){
                                v.findViewById(R.id.tv_ad).setVisibility(View.VISIBLE);
                            }else{
                                v.findViewById(R.id.tv_ad).setVisibility(View.GONE);
                            }

                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (res != null && res.getId() > 0) {
                                        String source = "recommendations";
                                        // Source precedence: a non-blank query means search.
                                        // Otherwise more than one filter entry means filters; a
                                        // single entry does not count. Otherwise it is
                                        // recommendations.
                                        if (!StringUtils.isBlank(mSearchQuery)) {
                                            source = "search";
                                        } else if (filterMap != null && filterMap.size() > 1) {
                                            source = "filters";
                                        }

                                        logCleverTapO2SearchResultClicked(res, childPosition);
                                        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                                                .setAction("O2ResClick")
                                                .setLabel(String.valueOf(childPosition))
                                                .setValue(String.valueOf(res.getId()))
                                                .setSource(source)
                                                .build());

                                        // Uses the same first-category list as the impression
                                        // events.
                                        sendDataToJumbo(categories.get(0).getRestaurants(), null, res, "click");

                                        Bundle bundle = new Bundle();

                                        // A pre-address restaurant passes its vendor id and never
                                        // the event id. The event id goes only to other
                                        // restaurants, and only during a pre-order event.
                                        if(res.getIsPreAddress()==1){
                                            bundle.putInt("vendor_id", res.getVendorId());
                                        } else if (mPreOrderEventId > 0) {
                                            bundle.putInt("event_id", mPreOrderEventId);
                                        }
                                        // Only O2 ads (flag exactly 1) pass the ad parameter; all
                                        // others pass an empty string.
                                        navigateToRestaurantMenu(res.getId(), res.getIsPreAddress(), childPosition, bundle, res.getIsO2Ad() == 1 ? ZUtil.IS_O2_AD_PARAM : "");
                                    }
                                }
                            });

                            v.findViewById(R.id.top_seperator).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.bottom_separator).setVisibility(View.VISIBLE);

                        } else {
                            final RelativeLayout layoutResImage = (RelativeLayout) v.findViewById(R.id.layout_res_image);
                            final RoundedImageView ivResImage = (RoundedImageView) v.findViewById(R.id.iv_res_image);

                            final ZTextView name = (ZTextView) v.findViewById(R.id.tv_res_name);
                            name.setText(res.getName());

                            final ZTextView cuisines = (ZTextView) v.findViewById(R.id.tv_res_cuisines);
                            if (res.getCuisines() != null && !res.getCuisines().equals("")) {
                                cuisines.setText(res.getCuisines());
                                cuisines.setVisibility(View.VISIBLE);
                            } else {
                                cuisines.setVisibility(View.GONE);
                            }

                            ZRatingView ratingView = (ZRatingView) v.findViewById(R.id.restaurant_rating);
                            ratingView.setVisibility(View.VISIBLE);
                            ratingView.setRating(res.getUserRating());

                            UiUtils.setRatingBackground(res.getUserRating(), ratingView);

                            //Adding zomato exclusive tag text
                            if (res.getExclusiveZomatoText() != null && res.getExclusiveZomatoText().trim().length() > 0) {
                                v.findViewById(R.id.zomato_exclusive_tag).setVisibility(View.VISIBLE);
                                String text = res.getExclusiveZomatoText();
                                ((ZTextView) v.findViewById(R.id.zomato_exclusive_tag)).setText(text);
                            } else {
                                v.findViewById(R.id.zomato_exclusive_tag).setVisibility(View.GONE);
                            }

                            //Serves

                            ZTextView serves = (ZTextView) v.findViewById(R.id.tv_serves);
                            if (res.getHighlightDishes() != null && res.getHighlightDishes().trim().length() > 0) {
                                serves.setVisibility(View.VISIBLE);
                                serves.setText(Html.fromHtml(ResourceUtils.getString(R.string.serves) + " - " + res.getHighlightDishes()));
                            } else {
                                serves.setVisibility(View.GONE);
                            }

                            //Cost per person
                            if (!StringUtils.isBlank(res.getCostDisplay())) {
                                ((TextView) v.findViewById(R.id.cost_per_person)).setText(res.getCostDisplay());
                                v.findViewById(R.id.cost_per_person).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.cost_per_person).setVisibility(View.GONE);
                            }

                            String deliveryMode = "";

                            if (mMultipleModeAvail == 1 && mPreferredMode != null && mPreferredMode.trim().length() > 0) {
                                deliveryMode = mPreferredMode;
                            } else if (mDeafultMode != null && mDeafultMode.trim().length() > 0) {
                                deliveryMode = mDeafultMode;
                            }

                            // Delivery time

                            String avgDeliveryTime = "";
                            ZTextView deliveryTime = (ZTextView) v.findViewById(R.id.tv_delivery_time);
                            // Here the delivery display also needs a positive average delivery
                            // time. Pickup shows minutes only when the pickup time is positive.
                            if(deliveryMode.equalsIgnoreCase("delivery") && res.getAvgDeliveryTime() > 0 && !StringUtils.isBlank(res.getAverageDeliveryTimeDisplay())){
                                avgDeliveryTime = res.getAverageDeliveryTimeDisplay();
                            }else if(deliveryMode.equalsIgnoreCase("pickup")){
                                if(res.getAvgPickupTime()>0){
                                    avgDeliveryTime = ResourceUtils.getFormattedString(R.string.ordersdk_minutes, (int) res.getAvgPickupTime());
                                }
                            }
                            deliveryTime.setText(avgDeliveryTime);

                            // Min order
                            ZTextView minOrder = (ZTextView) v.findViewById(R.id.tv_min_order);
                            String minOrderStr = ResourceUtils.getFormattedString(R.string.ordersdk_min_order, ZUtil.getPriceStringInteger(res.getCurrency(), res.getMinOrder(), res.isCurrencySuffix()));
                            minOrder.setText(StringUtils.isBlank(res.getMinOrderDisplay()) ? minOrderStr : res.getMinOrderDisplay());

                            // Cash only
                            if (!StringUtils.isBlank(res.getPaymentDisplay())) {
                                ((ZTextView) v.findViewById(R.id.tv_cash_only)).setText(res.getPaymentDisplay());
                                v.findViewById(R.id.tv_cash_only).setVisibility(View.VISIBLE);
                                // The second dot is shown and hidden together with the cash-only
                                // text it separates.
                                v.findViewById(R.id.icon_dot_2).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.tv_cash_only).setVisibility(View.GONE);
                                v.findViewById(R.id.icon_dot_2).setVisibility(View.GONE);
                            }

                            if (res.isDeliveringNow()) {
                                // restaurant open for delivery

                                if (res.getOpenTimingString() != null && res.getOpenTimingString().length() > 0) {
                                    // Even while delivering, an opening-timing string from the
                                    // server is still shown in the closed slot.
                                    v.findViewById(R.id.tv_closed).setVisibility(View.VISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_closed)).setText(res.getOpenTimingString());
                                } else {
                                    v.findViewById(R.id.tv_closed).setVisibility(View.GONE);
                                }
                                ivResImage.clearColorFilter();

                            } else {
                                // restaurant closed for delivery
                                if (res.getOpenTimingString() != null && res.getOpenTimingString().length() > 0) {
                                    ((TextView) v.findViewById(R.id.tv_closed)).setText(res.getOpenTimingString());
                                } else {
                                    ((TextView) v.findViewById(R.id.tv_closed)).setText(mActivity.getResources().getString(R.string.restaurant_currently_closed_for_delivery));
                                }
                                // Closed rows always show this slot, falling back to the generic
                                // closed text, and the image is greyed.
                                v.findViewById(R.id.tv_closed).setVisibility(View.VISIBLE);
                                ivResImage.setColorFilter(mGreyscaleFilter);
                            }

                            if (res.getDeliveryInfo() != null && res.getDeliveryInfo().isHasLogistics()) {
                                v.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.VISIBLE);
                            } else {
                                v.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.GONE);
                            }

                            ZTextView offerTextView = (ZTextView) v.findViewById(R.id.tv_offer);
                            ZTextView autoApplyTextView = (ZTextView) v.findViewById(R.id.tv_salt_offer_text);

                            ZOffer offer = res.getOffer();

                            // The offer block needs a non-empty subtext. The auto-apply text is
                            // shown beside it even when that text is empty.
                            if(offer!=null && offer.getSubText() != null && !offer.getSubText().isEmpty()){
                                offerTextView.setVisibility(View.VISIBLE);
                                offerTextView.setText(offer.getSubText());

                                autoApplyTextView.setVisibility(View.VISIBLE);
                                autoApplyTextView.setText(offer.getAutoApplyText());

                                if(res.isHasBogoOffer()){
                                    autoApplyTextView.setCustomColor(mActivity.getResources().getColor(R.color.bogo_featured_color));
                                    offerTextView.setBadgeColor(mActivity.getResources().getColor(R.color.bogo_featured_color));
                                }else{
                                    autoApplyTextView.setCustomColor(mActivity.getResources().getColor(R.color.color_green));
                                    offerTextView.setBadgeColor(mActivity.getResources().getColor(R.color.color_green));
                                }

                                // This runs after the colour choice above, so a closed
                                // restaurant's badge is grey even for a BOGO offer.
                                if(!res.isDeliveringNow()){
                                    offerTextView.setBadgeColor(mActivity.getResources().getColor(R.color.color_text_grey));
                                }

                            }else{
                                offerTextView.setVisibility(View.GONE);
                                autoApplyTextView.setVisibility(View.GONE);
                            }

                            //Set Special events/Promotions associated

                            LinearLayout layoutEventPromo = (LinearLayout) v.findViewById(R.id.layout_event_promo);
                            if (res.getSpecialEvent() != null && res.getSpecialEvent().size() > 0) {
                                layoutEventPromo.setVisibility(View.VISIBLE);
                                layoutEventPromo.removeAllViews();
                                for (int i = 0; i < res.getSpecialEvent().size(); i++) {
                                    View v_event = inflater.inflate(R.layout.ordering_res_specialevent_layout, null);

                                    ImageView imgEventImage = (ImageView) v_event.findViewById(R.id.iv_special_offer);
                                    ZTextView tvSpecialOfferText = (ZTextView) v_event.findViewById(R.id.tv_special_offer);

                                    tvSpecialOfferText.setText(res.getSpecialEvent().get(i).getEventPromoText());
                                    if (res.getSpecialEvent().get(i).getTextColor() != null) {
                                        tvSpecialOfferText.setTextColor(Color.parseColor(res.getSpecialEvent().get(i).getTextColor()));
                                    }

                                    if (res.getSpecialEvent().get(i).getBackgroundColor() != null) {
                                        GradientDrawable shape = (GradientDrawable) tvSpecialOfferText.getBackground();
                                        shape.setColor(Color.parseColor(res.getSpecialEvent().get(i).getBackgroundColor()));
                                    }

                                    if (res.getSpecialEvent().get(i).getEventPromoImage() != null && res.getSpecialEvent().get(i).getEventPromoImage().length() > 0) {
                                        ImageLoader.loadSizedImage(imgEventImage, res.getSpecialEvent().get(i).getEventPromoImage(), width / 6, height/6);
                                    }

                                    layoutEventPromo.addView(v_event);

                                }
                            } else {
                                layoutEventPromo.setVisibility(View.GONE);
                            }


                            if (!ZUtil.isAndroidL()) { // For pre L images
                                // Before Android L the row is measured up front so the image
                                // container can be sized from it. A plain pixel width passed as a
                                // measure spec has zero mode bits, so it reads as UNSPECIFIED. The
                                // 0 height spec is UNSPECIFIED with size 0.
                                v.measure(width, 0);
                                // preLRestaurantImageWidth is in dp and is converted to pixels
                                // here.
                                int parentWidth = ZUtil.dipToPixels(preLRestaurantImageWidth);
                                // Container height is the measured row height less the small
                                // padding at top and bottom, e.g. 300 px with 16 px padding gives
                                // 268 px.
                                int parentHeight = v.getMeasuredHeight() - mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small)*2;
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
                                layoutParams.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                                layoutParams.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                                layoutResImage.setLayoutParams(layoutParams);
                                final int padding_top_bottom = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                                layoutResImage.setPadding(0, padding_top_bottom, 0, padding_top_bottom);
                                ivResImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            }

                            final String featuredImageUrl;

                            if (!StringUtils.isBlank(res.getO2FeaturedImageThumb())) {
                                featuredImageUrl = res.getO2FeaturedImageThumb();
                            } else {
                                if (!StringUtils.isBlank(res.getO2FeaturedImage())) {
                                    featuredImageUrl = res.getO2FeaturedImage();
                                } else {
                                    featuredImageUrl = res.getThumbimage();
                                }
                            }

                            if (featuredImageUrl != null && featuredImageUrl.length() > 0) {
                                try {
                                    boolean isCached = ImageLoader.isCached(
                                            featuredImageUrl);
                                    ImageLoader.loadImage(
                                            ivResImage, null,
                                            featuredImageUrl,
                                            isCached ? 0 : 5,
                                            ZUtil.getImageLoadingListener(ivResImage, isCached, placeHolderImage));
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            } else {
                                ivResImage.setImageResource(R.color.color_text_grey);
                            }


                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unlike the info-snippet click, this one does not require a
                                    // positive id.
                                    if (res != null) {

                                        String source = "recommendations";
                                        if (!StringUtils.isBlank(mSearchQuery)) {
                                            source = "search";
                                        } else if (filterMap != null && filterMap.size() > 1) {
                                            source = "filters";
                                        }

                                        // In this layout the ad tag is updated only when the row
                                        // is tapped, not while binding. Here v is the clicked
                                        // view, shadowing the row variable.
                                        if(res.isShouldTrackAsAd() || res.isBoostedAd()){
                                            v.findViewById(R.id.tv_ad).setVisibility(View.VISIBLE);
                                        }else{
                                            v.findViewById(R.id.tv_ad).setVisibility(View.GONE);
                                        }

                                        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                                                .setAction("O2ResClick")
                                                .setLabel(String.valueOf(childPosition))
                                                .setValue(String.valueOf(res.getId()))
                                                .setSource(source)
                                                .build());



                                        Bundle bundle = new Bundle();

                                        if (res.getIsPreAddress() == 1) {
                                            bundle.putInt("vendor_id", res.getVendorId());
                                        } else if (mPreOrderEventId > 0) {
                                            bundle.putInt("event_id", mPreOrderEventId);
                                        }

                                        // This layout never passes the ad parameter.
                                        navigateToRestaurantMenu(res.getId(), res.getIsPreAddress(), childPosition, bundle,"");
                                    }
                                }
                            });
                            v.findViewById(R.id.top_seperator).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.bottom_separator).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // For a restaurant that fails the id and pre-address check, an empty
                        // hidden view stands in for the row.
                        v = new View(mActivity);
                        v.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception while binding lands here, including a malformed colour string
                    // in Color.parseColor or a promo background that is not a GradientDrawable.
                    // The row is logged and replaced by an empty hidden view.
                    Logger.logException(e);
                    v = new View(mActivity);
                    v.setVisibility(View.GONE);
                }
            } else {
                v = new View(mActivity);
                v.setVisibility(View.GONE);
            }
            return v;
        }

    }
}
