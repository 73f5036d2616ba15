/*
 * Fills one restaurant row of a RecyclerView list from a Restaurant2 item. The constructor looks
 * up the row's child views once. bind then pushes the item's name, locality, establishment and
 * cuisines, cost for two, rating, thumbnail and membership state into those views, and hands visit
 * counts to a RedVisitsView built around a sub-container. Membership also sets the row's look: the
 * root's children are drawn fully opaque for members and at 0.3 alpha otherwise. Holders are
 * recycled, and a few steps leave a view untouched on some input (blank thumbnail URL, cost for
 * two unavailable), so such a view can keep the previous item's content.
 */
package com.application.zomato.red.screens.search;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.red.screens.banner.RedBannerBaseAdapter;
import com.application.zomato.red.screens.banner.RedVisitsView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.model.RedMembership;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

public class RestaurantViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ZTextView restaurantName;
    private ZTextView location;
    private ZTextView establishmentType;
    private ZTextView costForTwo;

    private RoundedImageView imageView;

    private TextView ongoingVisitText;
    private RedVisitsView visitsView;

    private View mainContainer;
    private ZRatingView ratingView;

    /**
     * itemView must come from a layout holding every id looked up below, and it must be a
     * ViewGroup, because bind casts it to set the children's alpha.
     */
    public RestaurantViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;

        restaurantName = (ZTextView) rootView.findViewById(R.id.tv_restaurant_name);
        location = (ZTextView) rootView.findViewById(R.id.tv_restaurant_location);
        establishmentType = (ZTextView) rootView.findViewById(R.id.tv_establishment_type);
        costForTwo = (ZTextView) rootView.findViewById(R.id.tv_cft);

        visitsView = new RedVisitsView(rootView.findViewById(R.id.red_visits_container));

        ratingView = (ZRatingView) rootView.findViewById(R.id.red_rating_view);

        imageView = (RoundedImageView) rootView.findViewById(R.id.restaurant_imageview);

        mainContainer = rootView.findViewById(R.id.red_item_main_container);

        ongoingVisitText = (TextView) rootView.findViewById(R.id.tv_ongoing_visit_here);
    }

    /**
     * A null item returns at once, so a recycled row keeps showing whatever the previous item
     * bound. A null clickListener leaves any listener already set on the main container in place.
     */
    public void bind(Restaurant2 item,RedBannerBaseAdapter.OnBannerClickListener clickListener){
        if(item!=null) {
            setClickListener(item,clickListener);
            restaurantName.setText(item.getName());
            location.setText(item.getLocalityVerbose());
            bindCuisines(item);
            bindCost(item);
            bindRating(item);
            loadThumbnail(item);

            // One membership object feeds three things: the ongoing-visit label, the visit counts
            // view and the row alpha.
            RedMembership obj = item.getRedMembership();
            bindOngoingVisit(obj);

            visitsView.bindVisits(obj);

            // A null membership counts as not a member, so rows without membership data are dimmed
            // to 0.3.
            if (obj!=null && obj.isRedMember()){
                UiUtils.setChildrenAlpha((ViewGroup)rootView, 1f);
            }else {
                UiUtils.setChildrenAlpha((ViewGroup)rootView, 0.3f);
            }
        }
    }

    /**
     * The label is shown only when the membership is non-null, the visit is ongoing and the text
     * is not blank. Any other case sets it to GONE, so it takes no space in the row.
     */
    void bindOngoingVisit(RedMembership obj){
        if (obj != null && obj.isOngoingVisit() && !StringUtils.isBlank((CharSequence) obj.getOngoingVisitText())){
            ongoingVisitText.setVisibility(View.VISIBLE);
            ongoingVisitText.setText(obj.getOngoingVisitText());
        }else{
            ongoingVisitText.setVisibility(View.GONE);
        }
    }

    /**
     * A blank thumbnail URL skips loading entirely, so the ImageView keeps the previous row's
     * bitmap. If a download fails, the listener starts a second load of a bundled drawable into
     * the same view. The other three callbacks do nothing.
     */
    void loadThumbnail(Restaurant2 restaurant){
        if(!StringUtils.isBlank((CharSequence) restaurant.getThumbimage())) {
            ImageLoader.loadImage(imageView, null, restaurant.getThumbimage(), 0, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(View view) {

                }

                @Override
                public void onLoadingFailed(View view, FailReason failReason) {
                    // The fallback load passes no listener, so a failure here does not start
                    // another retry.
                    ImageLoader.loadImage(imageView, null, "drawable://2130837970");
                }

                @Override
                public void onLoadingComplete(View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(View view) {

                }
            });
        }
    }

    void bindRating(Restaurant2 item){
        ratingView.setRating(item.getUserRating());
    }

    /**
     * The item is captured per bind, so a recycled holder's click always reports the item bound
     * last. The click passes the whole root view, the item id and the item. Only the main
     * container is clickable, not the full root.
     */
    void setClickListener(final Restaurant2 item, final RedBannerBaseAdapter.OnBannerClickListener clickListener){
        if(clickListener!=null){
            mainContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(rootView,item.getId(),item);
                }
            });
        }
    }

    void bindCost(Restaurant2 res){
        // The currency defaults to an empty string. With no symbol the text becomes " 499", with
        // the leading space kept.
        String currencySymbol = "";
        if(res!=null){
            currencySymbol = res.getCurrency();
        }
        // Cost is cast to int, so 499.9 shows as 499. With a suffixed currency the text reads "499
        // $", otherwise "$ 499". A cost of zero or less hides the view, and a positive cost
        // shows it. When cft is unavailable the view is left as it was.
        if(res.isCftAvailable()){
            int cost = res.getCft();
            if(cost>0){
                costForTwo.setVisibility(View.VISIBLE);
                if (res.isCurrencySuffix()) {
                    costForTwo.setText(ResourceUtils.getFormattedString(R.string.for_two, new Object[]{String.valueOf(cost) + " " + currencySymbol}));
                } else {
                    costForTwo.setText(ResourceUtils.getFormattedString(R.string.for_two, new Object[]{currencySymbol + " " + String.valueOf(cost)}));
                }
            }else{
                costForTwo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the first establishment is used. For example, establishments ["Cafe", "Bar"] with
     * cuisines "Italian" gives "Cafe - Italian". A null or empty list shows the cuisines alone.
     */
    void bindCuisines(Restaurant2 res){
        if(CollectionUtils.isNullOrEmpty(res.getEstablishments())){
            establishmentType.setText(res.getCuisines());
        } else {
            establishmentType.setText(res.getEstablishments().get(0) + " - " + res.getCuisines());
        }
    }
}
