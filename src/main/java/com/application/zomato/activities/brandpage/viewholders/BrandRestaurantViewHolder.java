/*
 * Fills one restaurant row of a brand list from a RestaurantItem: name, locality, address, an open
 * or closed label with today's hours, a thumbnail, an optional distance and a static map. Tapping
 * the row starts RestaurantPage with a Bundle under the "Init" extra, then notifies the
 * RestaurantListener if there is one. Tapping the map starts directions tracking and logs an
 * analytics event tagged with the brand id and the position. The constructor fixes which position
 * shows the outlet header, and bind sets every visibility on each call, so a recycled row keeps
 * nothing from its last restaurant.
 */
package com.application.zomato.activities.brandpage.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.ui.callbacks.RestaurantListener;
import com.application.zomato.activities.brandpage.model.restaurant.RestaurantItem;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.restaurant.RestaurantDirectionsTracker;
import com.application.zomato.restaurant.RestaurantPage;
import com.zomato.util.ResourceUtils;
import com.zomato.model.TimingSlot;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class BrandRestaurantViewHolder extends RecyclerView.ViewHolder {
    private FrameLayout brandSmallImageContainer;
    private LinearLayout resInfoContainer;
    private ZTextView brandName;
    private ZTextView brandAddress;
    private ZTextView brandAddressSecondary;
    private RelativeLayout timingLayout;
    private ZTextView openCloseString;
    private ZTextView openingHoursString;
    private LinearLayout mapContainer;
    private ZImageView addressMapImage, brandSmallImage;
    private ZTextView friendlyDistance;
    private View rootView;
    // position at which the sorted-restaurants header is shown
    private int highlightPosition = 1;
    private ZTextView sortedRestaurantsString;
    private View topSeparator;
    private LinearLayout sortedRestaurantsContainer;
    private Context context;
    private RestaurantListener clickListener;
    /**
     * Set in every branch of the status check in bind and read right after it to decide whether
     * today's hours are searched. It carries no meaning from one bind to the next.
     */
    private boolean openingSoon = false;
    private String brandId;

    /**
     * isSorted moves the outlet header one row down, from position 1 to 2. brandId is used only to
     * tag the map-tap analytics event.
     */
    public BrandRestaurantViewHolder(Context context, View itemView, RestaurantListener listener, boolean isSorted, String brandId) {
        super(itemView);

        rootView = itemView;
        topSeparator = itemView.findViewById(R.id.restaurant_details_top_separator);
        sortedRestaurantsContainer = (LinearLayout) itemView.findViewById(R.id.sorted_restaurants_string_container);
        sortedRestaurantsString = (ZTextView) itemView.findViewById(R.id.sorted_restaurants_string);
        brandSmallImageContainer = (FrameLayout) itemView.findViewById(R.id.brand_small_image_container);
        brandSmallImage = (ZImageView) itemView.findViewById(R.id.brand_small_image);
        resInfoContainer = (LinearLayout) itemView.findViewById(R.id.res_info_container);
        brandName = (ZTextView) itemView.findViewById(R.id.brand_name);
        brandAddress = (ZTextView) itemView.findViewById(R.id.brand_address);
        brandAddressSecondary = (ZTextView) itemView.findViewById(R.id.brand_address_secondary);
        timingLayout = (RelativeLayout) itemView.findViewById(R.id.timing_layout);
        openCloseString = (ZTextView) itemView.findViewById(R.id.open_close_string);
        openingHoursString = (ZTextView) itemView.findViewById(R.id.opening_hours_string);
        mapContainer = (LinearLayout) itemView.findViewById(R.id.map_container);
        addressMapImage = (ZImageView) itemView.findViewById(R.id.address_map_image);
        friendlyDistance = (ZTextView) itemView.findViewById(R.id.friendly_distance);

        this.context = context;
        this.clickListener = listener;
        this.brandId = brandId;

        if (isSorted) {
            highlightPosition = 2;
        }
    }

    /**
     * The Bundle carries the restaurant id, the result of toRestaurant under "Restaurant", and
     * flags marking the launch as coming from the brand page, not from an ad and not from search.
     * The position argument is not put into the Bundle.
     */
    private void openRestaurantPage(Restaurant2 restaurant, int position) {
        //open res page
        Bundle bundle = new Bundle();
        bundle.putInt("res_id", restaurant.getId());
        bundle.putSerializable("Restaurant", restaurant.toRestaurant(restaurant));
        bundle.putBoolean("is_ad", false);
        bundle.putBoolean("from_search", false);
        bundle.putBoolean("from_brand_page", true);
        bundle.putBoolean("HideOrderForRed", restaurant.shouldHideOrderForRed());
        Intent intent = new Intent(context, RestaurantPage.class);
        intent.putExtra("Init", bundle);
        context.startActivity(intent);
    }

    /**
     * Both click listeners capture the final restaurant and position. Each bind therefore replaces
     * them with listeners for the current data. The restaurant page is started before the optional
     * listener is told about the click.
     */
    @NonNull
    public void bind(final int position, RestaurantItem item) {
        final Restaurant2 restaurant = item.getRestaurant();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRestaurantPage(restaurant, position);

                if (clickListener != null) {
                    clickListener.onRestaurantClicked(restaurant, position);
                }
            }
        });

        // With isSorted false, the row at position 1 shows item.getOutletText() and hides the
        // separator, and every other row shows the separator instead. With isSorted true the same
        // happens at position 2.
        if (position == highlightPosition) {
            sortedRestaurantsString.setText(item.getOutletText());
            topSeparator.setVisibility(View.GONE);
            sortedRestaurantsContainer.setVisibility(View.VISIBLE);
        } else {
            topSeparator.setVisibility(View.VISIBLE);
            sortedRestaurantsContainer.setVisibility(View.GONE);
        }

        // The cast expects the container background to be a GradientDrawable. The fill colour
        // comes from getBackgroundColor, with white used when that string can't be parsed.
        GradientDrawable smallImageContainerDrawable = (GradientDrawable) brandSmallImageContainer.getBackground();
        smallImageContainerDrawable.setColor(parseColorOrDefault(restaurant.getBackgroundColor()));

        brandName.setText(restaurant.getName());
        brandAddress.setText(restaurant.getLocalityVerbose());
        brandAddressSecondary.setText(restaurant.getAddress());

        // "Open now" needs all four conditions: open for business, open status 1, not opening soon
        // and not temporarily closed. Otherwise "opening soon" wins over "closed". For example,
        // open status 1 with the temp-closed flag set gives "closed now", unless isOpeningSoon is
        // also true.
        if (restaurant.isOpenForBusiness() && restaurant.getOpenStatus() == 1 && !restaurant.isOpeningSoon() && !restaurant.isTempClosedFlag()) {
            openCloseString.setTextColor(ResourceUtils.getColor(R.color.color_green_feedback));
            openingSoon = false;
            openCloseString.setText(ResourceUtils.getString(R.string.FILTER_OPEN_NOW));
        } else if (restaurant.isOpeningSoon()) {
            openCloseString.setText(ResourceUtils.getString(R.string.opening_soon));
            openCloseString.setTextColor(ResourceUtils.getColor(R.color.color_yellow_dark));
            // An opening-soon restaurant keeps the hours line hidden and skips the search for
            // today's slot below.
            openingHoursString.setVisibility(View.INVISIBLE);
            openingSoon = true;
        } else {
            openingSoon = false;
            openCloseString.setTextColor(ResourceUtils.getColor(R.color.color_orange));
            openCloseString.setText(ResourceUtils.getString(R.string.closed_now));
        }


        if (!openingSoon) {
            ArrayList<TimingSlot> slotTiming = restaurant.getTimingSlots();

            Calendar c = Calendar.getInstance();
            int todayWeekDay = c.get(Calendar.DAY_OF_WEEK);

            // The hours line is hidden first and shown again only when a slot matches today. A
            // restaurant with no slot for today therefore never shows hours left over from an
            // earlier bind.
            openingHoursString.setVisibility(View.INVISIBLE);
            // show the timing slot that belongs to today
            for (TimingSlot timingSlot : slotTiming) {
                // dayIndexes turns the slot's own day index into a Calendar.DAY_OF_WEEK value so
                // it can be compared with today. If several slots match, each one overwrites the
                // text, so the last match is shown.
                int dayOfWeek = Restaurant2.dayIndexes[timingSlot.getDayIndex()];
                if (todayWeekDay == dayOfWeek) {
                    openingHoursString.setVisibility(View.VISIBLE);
                    openingHoursString.setText(" • " + timingSlot.getTimeText());
                }
            }
        }

        ImageLoader.loadImage(brandSmallImage, null, restaurant.getThumbnailUrl());

        // This sets the distance from isShowDistance, but the branch below hides it again when the
        // coordinates are missing.
        if (item.isShowDistance()) {
            friendlyDistance.setText(restaurant.getDistanceText());
            friendlyDistance.setVisibility(View.VISIBLE);
        } else {
            friendlyDistance.setVisibility(View.INVISIBLE);
        }

        // A value of exactly 0 for either latitude or longitude counts as having no location. The
        // map is square, using the social_snippet_height dimension for both width and height, and
        // carries a pin marker at the same coordinates as its centre.
        if (restaurant.getLongitude() != 0 && restaurant.getLatitude() != 0) {
            // static map centred on the restaurant, with a pin marker
            String mapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=" + restaurant.getLatitude() + ","
                    + restaurant.getLongitude() + "&zoom=15&size=" + ResourceUtils.getDimensionPixelOffset(R.dimen.social_snippet_height) + "x"
                    + ResourceUtils.getDimensionPixelOffset(R.dimen.social_snippet_height)
                    + "&maptype=roadmap&scale=2&markers=icon:http%3A%2F%2Fwww.food-app.example%2Fimages%2Fresprite_location%2Fpin_res2x.png|scale:2|"
                    + restaurant.getLatitude() + "," + restaurant.getLongitude();
            ImageLoader.loadImage(addressMapImage, null, mapUrl);
            mapContainer.setVisibility(View.VISIBLE);
            // For example, brand id "12" at position 3 logs "brand_12" and "map_view_3", with the
            // restaurant id converted to a string.
            mapContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDirections(restaurant);
                    AnalyticsTracker.trackEvent("visited_restaurant_page", "brand_" + brandId, "map_view_" + position, restaurant.getId() + "", "button_tap");
                }
            });
        } else {
            // Without coordinates, neither the map nor the distance is shown, whatever
            // isShowDistance says. INVISIBLE keeps their space in the layout.
            mapContainer.setVisibility(View.INVISIBLE);
            friendlyDistance.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both branches build a RestaurantDirectionsTracker and pass the same trailing arguments to
     * trackDirections. A null restaurant is reported with id -1 and subzone 0.
     */
    private void openDirections(Restaurant2 restaurant) {
        if (restaurant != null) {
            RestaurantDirectionsTracker directionsTracker = new RestaurantDirectionsTracker(context, restaurant);
            directionsTracker.trackDirections(restaurant.getId(), restaurant.getSubzoneId(), "subzone", "res_maps", "trackdirections", "consumer", 1);
        } else {
            RestaurantDirectionsTracker directionsTracker = new RestaurantDirectionsTracker(context, restaurant);
            directionsTracker.trackDirections(-1, 0, "subzone", "res_maps", "trackdirections", "consumer", 1);
        }
    }

    /**
     * Adds a "#" when the string has none, so "FF5722" becomes "#FF5722" before Color.parseColor.
     * Any exception, whether from an invalid format or from calling contains on a null string,
     * falls back to the white colour resource.
     */
    private int parseColorOrDefault(String colorString) {
        int color;
        try {
            if (!colorString.contains("#")) {
                colorString = "#" + colorString;
            }
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            color = ResourceUtils.getColor(R.color.color_white);
        }

        return color;
    }
}
