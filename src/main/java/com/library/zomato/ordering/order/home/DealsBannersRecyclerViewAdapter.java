/*
 * Binds a list of promotional banners to card views in a RecyclerView. Each card shows a
 * background image and, when the banner carries a restaurant with a positive id, that restaurant's
 * name, cuisines, cost, delivery time and minimum order. The constructor fixes the card width from
 * the given width and the item count, and precomputes the longest banner title, which every card
 * writes into its res_name_invisible view. onBindViewHolder hands each banner to setDataOnView.
 * That method fills the text, picks the tag style by banner type, wires clicks to the Listener
 * only when a deeplink exists, loads the image, and logs one analytics view event per newly
 * reached position.
 */
package com.library.zomato.ordering.order.home;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.utils.ZUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class DealsBannersRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String REQUIRED_HEIGHT_BANNER = "required_height_banner";
    private static final String REQUIRED_WIDTH_BANNER = "required_width_banner";
    /**
     * Fraction of the constructor's width given to each card; set to 1 in the constructor when
     * there is exactly one banner.
     */
    private float PAGE_WIDTH_RATIO = 0.5f;
    /**
     * Only maxTitle is filled, by setMaxValues; it stays empty until a non-blank title is seen.
     */
    private String maxTitle = "", maxDescription="", maxLocality = "";
    /**
     * Pixel height applied to every banner image: a quarter of the constructor's width, e.g. 1080
     * gives 270.
     */
    int mBannerImageHeight = 0;
    /**
     * Small padding in pixels, used for the card margins and subtracted from the card width.
     */
    int bannerPadding = 0;
    private int mBannerWidth;
    private Context context;
    private ArrayList<ZBanner> localBannersList;
    private Listener listener;

    public DealsBannersRecyclerViewAdapter(final Context context, final Listener listener,
                                           final ArrayList<ZBanner> localBannersList, int width) {
        this.context = context;
        this.listener = listener;
        this.localBannersList = localBannersList;
        // getItemCount reads localBannersList, so the list must be assigned first. With one banner
        // the card takes the full width, otherwise half, e.g. width 1080 gives mBannerWidth 540.
        if(getItemCount() == 1)
            PAGE_WIDTH_RATIO = 1f;
        mBannerWidth = (int) (width * PAGE_WIDTH_RATIO);
        setMaxValues();
        // Starts at -1 so that the first bound position, 0, counts as new and is tracked.
        mImpressionIndex = -1;
        bannerPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small);
        mBannerImageHeight = width/4;
    }

    /**
     * Walks every banner and keeps the longest non-blank title. On a tie the earlier title wins
     * because the comparison is strict. A null or empty list leaves maxTitle empty.
     */
    private void setMaxValues(){
        maxTitle = "";
        if (localBannersList != null && localBannersList.size()>=1){
            for(ZBanner banner : localBannersList) {
                if(!StringUtils.isBlank(banner.getTitle()))
                if(banner.getTitle().length() > maxTitle.length()){
                    maxTitle = banner.getTitle();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ordering_banner_deal_cardview, parent, false);
        // Width is mBannerWidth minus four paddings, and the left and right margins add two
        // paddings back. For example, 540 with padding 8 gives a 508-pixel view plus 16 pixels of
        // margin.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mBannerWidth - (4*bannerPadding), RecyclerView.LayoutParams.MATCH_PARENT);
        params.rightMargin = bannerPadding;
        params.leftMargin = bannerPadding;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    private void setDataOnView(final ZBanner banner, ViewHolder holder, final int position, String maxTitle){
        ZMenuItem menuItem = banner.getMenuItem();
        final Restaurant restaurant = banner.getRestaurant();
        // Restaurant details are shown only for a restaurant with a positive id; otherwise the
        // whole text block is hidden and only the image remains.
        if (restaurant!= null && restaurant.getId()>0){

            holder.tv_resNameInvisible.setText(maxTitle);
            // equals is called on the banner type, so the type must be non-null here.
            // "express_item" gets the menu item's icon and serves text; any other type gets the
            // banner's tagline.
            if(banner.getBannerType().equals("express_item"))
                setUpTagForExpressMeals(holder.layout, menuItem);
            else {
                setUpTagForNormalBanner(holder.layout, banner);
            }
            holder.tv_resName.setText(restaurant.getName());

            // Cuisines are checked only for null or exactly empty, unlike the fields below, which
            // use isBlank.
            if(restaurant.getCuisines()!=null && !restaurant.getCuisines().equals("")) {
                holder.tv_cuisines.setText(restaurant.getCuisines());
                holder.tv_cuisines.setVisibility(View.VISIBLE);
            }
            else {
                holder.tv_cuisines.setVisibility(View.GONE);
            }

            // Each optional field is hidden when blank, so a recycled holder never keeps the
            // previous banner's value visible.
            if(!StringUtils.isBlank(restaurant.getCostDisplay())) {
                holder.tv_costPerPerson.setText(restaurant.getCostDisplay());
                holder.tv_costPerPerson.setVisibility(View.VISIBLE);
            }
            else{
                holder.tv_costPerPerson.setVisibility(View.GONE);
            }

            if(!StringUtils.isBlank(restaurant.getAverageDeliveryTimeDisplay())) {
                holder.tv_deliveryTime.setText(restaurant.getAverageDeliveryTimeDisplay());
                holder.tv_deliveryTime.setVisibility(View.VISIBLE);
            }
            else{
                holder.tv_deliveryTime.setVisibility(View.GONE);
            }

            if(!StringUtils.isBlank(restaurant.getMinOrderDisplay())) {
                holder.tv_minOrder.setText(restaurant.getMinOrderDisplay());
                holder.tv_minOrder.setVisibility(View.VISIBLE);
            }
            else{
                holder.tv_minOrder.setVisibility(View.GONE);
            }
            holder.tv_resName.setPadding(0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_tiny), 0, 0);
            holder.tv_cuisines.setPadding(0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_tiny), 0, 0);
            holder.layoutTimeOrder.setPadding(0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_tiny), 0, 0);
            holder.bannerContent.setVisibility(View.VISIBLE);
        }
        else {
            holder.bannerContent.setVisibility(View.GONE);
        }

        UiUtils.getScreenWidth(context);
        // Overrides the image height every bind, so every card image has the same height
        // regardless of the layout file.
        holder.imageView.getLayoutParams().height = mBannerImageHeight;
        holder.imageView.setOval(false);
        holder.imageView.setTag("");

        // The card is clickable only when the deeplink has non-whitespace text. Otherwise its
        // listener is cleared, so a recycled card cannot fire the previous banner's click.
        if (banner.getDeeplink()!=null && banner.getDeeplink().trim().length()>0) {
            holder.cardView.setEnabled(true);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null, in which case taps do nothing.
                    if (listener!=null)
                        listener.onBannerClick(banner, position);
                }
            });
        } else {
            holder.cardView.setEnabled(false);
            holder.cardView.setOnClickListener(null);
        }

        boolean isValid = ImageLoader.isValidUrl(banner.getBannerBackroundImage());
        String drawableUri = "drawable://" + R.drawable.icon_ads_place_holder;
        ImageLoader.loadImage(holder.imageView, null, banner.getBannerBackroundImage(),
                isValid ? 0 : 5, ZUtil.getImageLoadingListener(holder.imageView,
                        isValid, drawableUri));

        // Impressions are logged once per position while moving forward: mImpressionIndex holds
        // the highest position logged. After reaching 3, rebinding 0 to 3 logs nothing and binding
        // 4 logs once. refreshDataSet does not reset it.
        if(position > mImpressionIndex){
            sendToJumboForBannerView(banner, banner.getBannerType().equals("express_item"), position);
            mImpressionIndex = position;
        }
    }

    private int mImpressionIndex;

    /**
     * Express banners are logged with the banner's restaurant id as the entity. Other banners
     * parse the deeplink so that the event carries its target type and value.
     */
    private void sendToJumboForBannerView(ZBanner banner, boolean isExpress, int position){
        if(isExpress)
                AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder().
                            setEventName("o2adview_emeals").
                            setBannerId(String.valueOf(banner.getBannerId())).
                            setEntityId("" + banner.getResId()).
                            setPosition(String.valueOf(position)).
                            build());
        else {
            // Either element may be null when the host is not order, reslist or refer, or when
            // parsing threw.
            String[] resId_Name = getInfoFromDeepLink(banner.getDeeplink());
            AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder().
                            setEventName("o2adview_home").
                            setBannerId(String.valueOf(banner.getBannerId())).
                            setEntityId(resId_Name[1]).
                            setDeeplinkType(resId_Name[0]).
                            setDeeplinkValue(resId_Name[1]).
                            setPosition(String.valueOf(position)).
                            build());
        }
    }

    // Returns the deeplink's target type and its id(s)
    private String[] getInfoFromDeepLink(String deeplink){

        // details[0] holds the target type and details[1] holds the value; both stay null for an
        // unrecognised host.
        String[] details = new String[2];

        try {

            Uri deeplinkUri = Uri.parse(deeplink);
            // A host of order maps to type restaurant with the first path segment as the id. For
            // example, host order with path /123 yields {"restaurant","123"}. With no usable
            // segment, the id stays null.
            if (deeplinkUri.getHost()!=null && deeplinkUri.getHost().equals("order")) {
                details[0] = "restaurant";
                List<String> pathSegments = deeplinkUri.getPathSegments();
                if (pathSegments != null && pathSegments.size()>0) {
                    String id = pathSegments.get(0);
                    if (id != null && id.trim().length()>0)
                        try {
                            details[1] = id;
                        }catch (NumberFormatException exception){
                            details[1] = "";
                            return details;
                        }
                }
            } else if (deeplinkUri.getHost()!=null && deeplinkUri.getHost().equals("reslist")) {
                // reslist takes the ids query parameter, or an empty string when the query or that
                // parameter is missing or blank.
                details[0] = "reslist";
                if (deeplinkUri.getQuery() != null && deeplinkUri.getQuery().trim().length()>0) {
                    if (deeplinkUri.getQueryParameter("ids") != null && deeplinkUri.getQueryParameter("ids").trim().length()>0) {
                        details[1] = deeplinkUri.getQueryParameter("ids");
                    }else
                        details[1] = "";
                }
                else
                    details[1] = "";
            }else if (deeplinkUri.getHost()!=null && deeplinkUri.getHost().equals("refer")) {
                // refer carries no value, so an empty string is stored.
                details[0] = "refer";
                details[1] = "";
            }

        } catch (Exception e) {
            // Exceptions and Errors are both logged rather than thrown, and the method returns
            // whatever was filled in before the failure.
            CrashReporter.logException(e);
        } catch (Error err){
            CrashReporter.logException(err);
        }

        return details;
    }

    private void setUpTagForNormalBanner(LinearLayout layout, ZBanner banner){
        // Normal banners never show the veg or non-veg icon.
        layout.findViewById(R.id.non_veg_or_veg_icon).setVisibility(View.GONE);
        ZTextView tagLine = (ZTextView)layout.findViewById(R.id.serves_text);

        String tagString = banner.getTagline();
        if(tagString!=null && !tagString.isEmpty()){
            tagLine.setText(tagString);
            layout.findViewById(R.id.serves_text_container).setVisibility(View.VISIBLE);
            tagLine.setTextColor(ResourceUtils.getColor(R.color.color_white));
            // The tagline container uses the banner's own background color when ZUtil accepts it
            // as a color, otherwise the green feedback color; the text is always white.
            if(ZUtil.isValidColor(banner.getTaglineBgColor()))
                layout.findViewById(R.id.serves_text_container).setBackgroundColor(Color.parseColor(banner.getTaglineBgColor()));
            else
                layout.findViewById(R.id.serves_text_container).setBackgroundColor(ResourceUtils.getColor(R.color.color_green_feedback));
        }
        else{
            layout.findViewById(R.id.serves_text_container).setVisibility(View.GONE);
        }
    }

    private void setUpTagForExpressMeals(LinearLayout layout, ZMenuItem menuItem){
        ImageView imageView = (ImageView) layout.findViewById(R.id.non_veg_or_veg_icon);
        // The icon is a square one-thirtieth of the screen width on each side, e.g. 36 pixels on a
        // 1080-wide screen, and the image is loaded at that same size.
        imageView.getLayoutParams().height = UiUtils.getScreenWidth(context)/30;
        imageView.getLayoutParams().width = UiUtils.getScreenWidth(context)/30;


        ZTextView tagLine = (ZTextView)layout.findViewById(R.id.serves_text);
        if (menuItem!= null && menuItem.getItemTagImageUrl()!=null && !menuItem.getItemTagImageUrl().isEmpty()){
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageResized(imageView, menuItem.getItemTagImageUrl(),
                    UiUtils.getScreenWidth(context)/30, UiUtils.getScreenWidth(context)/30);
        }
        else{
            imageView.setVisibility(View.GONE);
        }
        // The right margin separates the icon from the serves text only when that text is shown;
        // otherwise it is reset to 0 for recycled views.
        if(menuItem!= null && menuItem.getServes()!=null && !menuItem.getServes().isEmpty()){
            tagLine.setText(menuItem.getServes());
            tagLine.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small);
        }
        else{
            tagLine.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).rightMargin = 0;
        }
        // The container is shown when either the icon or the text is visible, styled as black text
        // on dark yellow; with neither, the container is hidden.
        if (imageView.getVisibility() == View.VISIBLE || tagLine.getVisibility()==View.VISIBLE){
            layout.findViewById(R.id.serves_text_container).setVisibility(View.VISIBLE);
            tagLine.setTextColor(ResourceUtils.getColor(R.color.color_black));
            layout.findViewById(R.id.serves_text_container).setBackgroundColor(ResourceUtils.getColor(R.color.color_yellow_dark));
        }
        else{
            layout.findViewById(R.id.serves_text_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry binds nothing, and the holder keeps whatever it showed before.
        ZBanner banner = localBannersList.get(position);
        if(banner!=null)
            setDataOnView(banner, (ViewHolder)holder, position, maxTitle);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return localBannersList != null ? localBannersList.size() : 0;
    }

    /**
     * Clears the bitmap of a card leaving the screen so it does not carry its old image into the
     * next bind.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((ViewHolder)holder).imageView.setImageBitmap(null);
        super.onViewRecycled(holder);
    }

    /**
     * Replaces the list and recomputes the longest title. mBannerWidth and PAGE_WIDTH_RATIO keep
     * the values set in the constructor.
     */
    public void refreshDataSet(ArrayList<ZBanner> datSet){
        this.localBannersList = datSet;
        notifyDataSetChanged();
        setMaxValues();
    }

    /**
     * Callback for taps on banners that have a deeplink; it receives the banner and its adapter
     * position.
     */
    interface Listener {
        void onBannerClick(ZBanner banner, int position);
    }
    /**
     * Caches the views of one inflated card. Some are looked up under the root LinearLayout and
     * the rest from the whole item view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        RoundedImageView imageView;
        TextView tv_resName, tv_cuisines, tv_costPerPerson, tv_resNameInvisible, tv_cuisinesInvisible,
                tv_costPerPersonInvisible, tv_deliveryTime, tv_deliveryTimeInvisible, tv_minOrder, tv_minOrderInvisible;
        CardView cardView;
        LinearLayout layout, layoutTimeOrder;
        RelativeLayout bannerContent;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root layout must be found first, because the image, name and cuisines lookups go
            // through it.
            layout = (LinearLayout) itemView.findViewById(R.id.ordering_banner_pager_item_root);
            bannerContent = (RelativeLayout)itemView.findViewById(R.id.banner_content);
            imageView = (RoundedImageView) layout.findViewById(R.id.banner_image);
            tv_resName = (TextView) layout.findViewById(R.id.res_name);
            cardView = (CardView) itemView.findViewById(R.id.ordering_root_cardview);
            tv_resNameInvisible = (TextView) itemView.findViewById(R.id.res_name_invisible);
            tv_cuisines = (TextView) layout.findViewById(R.id.tv_res_cuisines);
            tv_cuisinesInvisible = (TextView) itemView.findViewById(R.id.tv_res_cuisines_invisible);
            tv_costPerPerson = (TextView) itemView.findViewById(R.id.cost_per_person);
            tv_costPerPersonInvisible = (TextView) itemView.findViewById(R.id.cost_per_person_invisible);
            tv_deliveryTimeInvisible = (TextView) itemView.findViewById(R.id.tv_delivery_time_invisible);
            tv_deliveryTime = (TextView) itemView.findViewById(R.id.tv_delivery_time);
            tv_minOrderInvisible = (TextView) itemView.findViewById(R.id.tv_min_order_invisible);
            tv_minOrder = (TextView) itemView.findViewById(R.id.tv_min_order);
            layoutTimeOrder = (LinearLayout)itemView.findViewById(R.id.layout_time_order);
        }
    }

}
