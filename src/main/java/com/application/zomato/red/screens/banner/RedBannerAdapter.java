/*
 * Binds a horizontal strip of banners into RecyclerView cards, each half the screen width. The
 * constructor and setBanners rebuild the base adapter's item list from the banner list, and
 * onBindViewHolder hands the banner at each position to BannerViewHolder.bind. Binding chooses
 * between a plain banner card and a restaurant card, loads images with a fallback, tracks a shown
 * event once per banner object and wires a tap handler that opens the banner's deeplink.
 */
package com.application.zomato.red.screens.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.main.home.HomeUtils;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.red.screens.search.SearchResponse;
import com.application.zomato.tracking.EventTracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.List;

public class RedBannerAdapter extends BaseBrandAdapter {

    Context context2;
    /**
     * Source for binding: onBindViewHolder reads from this list by position, not from the items
     * added in rebuild.
     */
    List<SearchResponse.Banner> banners;

    public RedBannerAdapter(Context context, List<SearchResponse.Banner> banners) {
        super(context);
        context2 = context;
        this.banners = banners;
        rebuild();
    }

    /**
     * Clears the base adapter's items, then adds one new Banner built from each entry, in list
     * order.
     */
    private void rebuild() {
        clearItems();

        for (SearchResponse.Banner banner : banners) {
            addItem(new SearchResponse.Banner(banner));
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context2).inflate(R.layout.item_red_banner, parent, false);
        CardView cardView = (CardView) itemView.findViewById(R.id.cardview);
        // Card width is half the screen, e.g. 540 px on a 1080 px screen, and a height of -1 is
        // MATCH_PARENT, so the card fills the strip's height; small padding on both sides
        // separates the cards.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(UiUtils.getScreenWidth(context2) / 2, -1);
        params.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.padding_small);
        params.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.padding_small);
        cardView.setLayoutParams(params);
        // The image and the gradient share one params object, sized to the card width and the
        // banner height from HomeUtils, so the gradient lies exactly over the image.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(UiUtils.getScreenWidth(context2) / 2, HomeUtils.getBannerImageHeight(context2));
        itemView.findViewById(R.id.restaurant_image).setLayoutParams(imageParams);
        itemView.findViewById(R.id.gradient).setLayoutParams(imageParams);

        return new BannerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BannerViewHolder holder = (BannerViewHolder) viewHolder;
        holder.bind(banners.get(position));
    }

    /**
     * rebuild runs before notifyDataSetChanged so that the redraw sees the new items.
     */
    public void setBanners(List<SearchResponse.Banner> banners) {
        this.banners = banners;
        rebuild();
        notifyDataSetChanged();
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView restaurantImage;
        RelativeLayout includedLayout;
        ZRatingView ratingView;
        ZTextView nameText, localityText, cuisinesText, descriptionText;
        View gradientView, rootView;
        CardView cardView;
        RedVisitsView visitsView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            restaurantImage = (ImageView) rootView.findViewById(R.id.restaurant_image);
            nameText = (ZTextView) rootView.findViewById(R.id.restaurant_name);
            localityText = (ZTextView) rootView.findViewById(R.id.restaurant_locality);
            descriptionText = (ZTextView) rootView.findViewById(R.id.description);
            cardView = (CardView) rootView.findViewById(R.id.cardview);
            gradientView = rootView.findViewById(R.id.gradient);
            // The gradient starts hidden and is hidden again each time an image load starts.
            gradientView.setVisibility(View.GONE);
            includedLayout = (RelativeLayout) rootView.findViewById(R.id.included_layout);
            ratingView = (ZRatingView) rootView.findViewById(R.id.rating_view);
            cuisinesText = (ZTextView) rootView.findViewById(R.id.restaurant_cuisines);
            visitsView = new RedVisitsView(rootView.findViewById(R.id.red_visits_container));
        }

        /**
         * Holders are recycled, so each branch below sets the visibility of the rating, visits,
         * cuisines and locality views itself rather than relying on defaults; a null banner hides
         * the whole card.
         */
        public void bind(final SearchResponse.Banner banner) {

            if (banner != null) {
                cardView.setVisibility(View.VISIBLE);
                // The selected flag marks a banner object as already reported, so RedBannerShown
                // is tracked at most once per object even when the row is bound again on scroll.
                if (!banner.isSelected()) {
                    EventTracker.trackRating("RedBannerShown", String.valueOf(banner.getBannerId()));
                    banner.setSelected(true);
                }
                try {
                    // The banner image is loaded first; for a restaurant banner with a restaurant
                    // object, the restaurant thumbnail replaces it further down.
                    ImageLoader.display(restaurantImage, null, banner.getImgUrl(), 0, new ImageLoader.ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(View view) {
                            gradientView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(View view, FailReason failReason) {
                            // On failure a fixed drawable URI is shown instead; errors from this
                            // fallback are logged rather than thrown, and so are errors from the
                            // outer display call.
                            try {
                                ImageLoader.display(restaurantImage, null, "drawable://2130837970");
                            } catch (Throwable e) {
                                CrashReporter.logException(e);
                            }
                        }

                        @Override
                        public void onLoadingComplete(View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(View view) {
                        }
                    });
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                nameText.setText(banner.getTitle());
                descriptionText.setText(banner.getSubtitle());
                // The description is shown by default and is hidden only when a restaurant banner
                // moves its subtitle into the locality line.
                descriptionText.setVisibility(View.VISIBLE);
                // Any banner type other than restaurant, compared ignoring case, gets a
                // title-and-subtitle card with the restaurant details hidden and no click handler.
                if (!banner.getBannerType().equalsIgnoreCase("restaurant")) {
                    ratingView.setVisibility(View.GONE);
                    visitsView.setVisible(false);
                    cuisinesText.setVisibility(View.GONE);
                    localityText.setVisibility(View.GONE);
                    includedLayout.setOnClickListener(null);
                } else {
                    // A blank subtitle hides locality and leaves the description showing that same
                    // blank text; otherwise the subtitle moves from the description to the
                    // locality line.
                    if (StringUtils.isBlank(banner.getSubtitle())) {
                        localityText.setVisibility(View.GONE);
                    } else {
                        localityText.setText(banner.getSubtitle());
                        localityText.setVisibility(View.VISIBLE);
                        descriptionText.setVisibility(View.GONE);
                    }
                    final Restaurant2 restaurant = banner.getRedResObj();

                    if (restaurant != null) {
                        ratingView.setVisibility(View.VISIBLE);
                        // Restaurant data overrides the banner: the thumbnail replaces the banner
                        // image, and a non-blank name replaces the title.
                        ratingView.setRating(restaurant.getUserRating());
                        ImageLoader.display(restaurantImage, null, restaurant.getThumbimage());
                        visitsView.bindVisits(restaurant.getRedMembership());
                        visitsView.setVisible(true);
                        // Visits are shown, but the branding icon is hidden in banner cards even
                        // if bindVisits has just shown it.
                        visitsView.setBrandingVisible(false);

                        if (!StringUtils.isBlank(restaurant.getName())) {
                            nameText.setText(restaurant.getName());
                        }

                        if (!StringUtils.isBlank(restaurant.getCuisines())) {
                            // The cuisines text is the prefix and the list joined by a hyphen;
                            // e.g. prefix A and cuisines B give A-B.
                            cuisinesText.setText(restaurant.getCuisinesPrefix() + "-" + restaurant.getCuisines());
                            cuisinesText.setVisibility(View.VISIBLE);
                        } else {
                            cuisinesText.setVisibility(View.GONE);
                        }
                    } else {
                        ratingView.setVisibility(View.GONE);
                        visitsView.setVisible(false);
                        cuisinesText.setVisibility(View.GONE);
                    }
                    includedLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A blank deeplink opens nothing, but the tap is still tracked.
                            if (!StringUtils.isBlank(banner.getDeeplink())) {
                                DeviceUtils.openDeepLink(context2, banner.getDeeplink());
                            }
                            EventTracker.trackRating("RedBannerTapped", String.valueOf(banner.getBannerId()));
                        }
                    });
                }
            } else {
                cardView.setVisibility(View.GONE);
            }
        }
    }
}
