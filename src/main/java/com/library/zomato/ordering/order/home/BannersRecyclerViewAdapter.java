/*
 * RecyclerView adapter that renders ZBanner cards. Each card is half the screen width, or the full
 * width when the list holds exactly one banner. Binding fills the title and subtitle, then a tag
 * strip whose style depends on whether the banner is an "express_item". It also loads the image
 * and enables clicks only for banners with a deeplink. The first time each new highest position is
 * bound, an analytics view event is sent. The longest title and subtitle in the list are copied
 * into every card's titleInvisible and subtitleInvisible views. refreshDataSet swaps the list and
 * recomputes those strings.
 */
package com.library.zomato.ordering.order.home;

import android.content.Context;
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
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.utils.ZUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class BannersRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String REQUIRED_WIDTH_BANNER  = "required_width_banner";
    private static final String REQUIRED_HEIGHT_BANNER = "required_height_banner";

    private Context mContext;

    private ArrayList<ZBanner> localBannersList;

    private String         maxTitle         = "";
    private String         maxDescription   = "";
    /**
     * Highest position already tracked as viewed. It starts at -1 so that position 0 is tracked.
     */
    private int            mImpressionIndex;
    private Listener listener;
    /**
     * Fraction of the screen width used per card. It is decided once in the constructor and is not
     * recomputed by refreshDataSet.
     */
    private float          PAGE_WIDTH_RATIO = 0.5f;
    private int            mBannerWidth;
    int mBannerImageHeight = 0;

    int bannerPadding = 0;

    public BannersRecyclerViewAdapter(Context context, Listener listener, ArrayList<ZBanner> localBannersList,int screenWidth)
    {
        this.mContext = context;
        this.listener = listener;
        this.localBannersList = localBannersList;
        // localBannersList must be assigned before this call, because getItemCount reads it. For a
        // 1080 px screen, two banners give mBannerWidth 540 and one banner gives 1080.
        if(getItemCount()==1)
            PAGE_WIDTH_RATIO=1f;
        mBannerWidth = (int) (screenWidth * PAGE_WIDTH_RATIO);
        setMaxValues();
        mImpressionIndex = -1;
        bannerPadding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);

        // The image height depends only on the screen width, not on the card width: 1080 / 4 = 270
        // px.
        mBannerImageHeight = screenWidth/4;
    }

    /**
     * Sets internal data according to the list of Banners
     */
    private void setMaxValues()
    {
        // With a null or empty list, both strings stay "". Blank strings are skipped. The strict >
        // keeps the first of several equally long strings.
        maxTitle = "";
        maxDescription = "";

        if(localBannersList != null && localBannersList.size() >= 1)
        {
            maxTitle = "";
            maxDescription = "";

            for(ZBanner banner : localBannersList)
            {
                // Set max title and descripton
                if(!StringUtils.isBlank(banner.getTitle()))
                    if(banner.getTitle().length() > maxTitle.length()) maxTitle = banner.getTitle();
                if(!StringUtils.isBlank(banner.getSubTitle()))
                    if(banner.getSubTitle().length() > maxDescription.length()) maxDescription = banner.getSubTitle();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.ordering_banner_pager_item_cardview,viewGroup,false);
        // Set width of item
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mBannerWidth - (4*bannerPadding), ViewGroup.LayoutParams.MATCH_PARENT);
        // Each side gets a margin of one padding, while four paddings are taken off the width.
        // With mBannerWidth 540 and an 8 px padding, the card is 508 px wide and takes up 524 px.
        lp.setMargins(bannerPadding, 0, bannerPadding, 0);
        view.setLayoutParams(lp);

        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    private void setDataOnView(final ZBanner banner, final ViewHolder holder, final int position, String max_title, String max_desc)
    {
        ZMenuItem zMenuItem = banner.getMenuItem();
        // Every card gets the same longest strings from setMaxValues, whatever its own text is.
        holder.titleInvisible.setText(max_title);
        holder.subtitleInvisible.setText(max_desc);

        if(banner.getBannerType().equals("express_item"))
        {
            setUpTagForExpressMeals(holder.layout,zMenuItem);
        }
        else
        {
            setUpTagForNormalBanner(holder.layout,banner);
        }
        // Set title
        String title = banner.getTitle();
        holder.titleView.setText(title);

        String subTitle = banner.getSubTitle();// Set subtitle
        // For express items, the subtitle becomes the item's price string, a bullet separator, and
        // then the banner's own subtitle. If the banner has no menu item, the plain subtitle is
        // used.
        if(banner.getBannerType().equals("express_item"))
        {
            if(banner.getMenuItem()!=null) {
            subTitle = ZUtil.getPriceStringInteger(banner.getMenuItem().getCurrency(),banner.getMenuItem().getPrice(),
                    banner.getMenuItem().isCurrencySuffix());
            subTitle = subTitle + " \u2022 " + banner.getSubTitle();
            }

        }


        // The subtitle view is hidden when the final subtitle is null or only whitespace.
        if(subTitle != null && subTitle.trim().length() > 0)
        {
            holder.subTitleView.setText(subTitle);
            holder.subTitleView.setVisibility(View.VISIBLE);
        } else holder.subTitleView.setVisibility(View.GONE);
        
        holder.titleView.setPadding(0,ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),0,0);
        holder.subTitleView.setPadding(0,ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),0,0);

        UiUtils.getScreenWidth(mContext);
        holder.imageView.getLayoutParams().height = mBannerImageHeight;
        holder.imageView.setOval(false);
        // Clears any tag left by an earlier binding of this recycled view.
        holder.imageView.setTag("");

        // Clicks are only enabled when a deeplink is available
        if(banner.getDeeplink() != null && banner.getDeeplink().trim().length() > 0) {
            holder.cardView.setEnabled(true);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onBannerClick(banner, position);
                }
            });
        } else {
            // Holders are reused, so the listener has to be removed here. Otherwise a card without
            // a deeplink would keep the previous banner's click handler.
            holder.cardView.setEnabled(false);
            holder.cardView.setOnClickListener(null);
        }

        boolean cropBanner = false;
        // cropBanner chooses the fourth loadImage argument. It is also passed, with the
        // placeholder tag, to the loading listener.
        if(ImageLoader.isUrlValid(banner.getBannerBackroundImage())) cropBanner = true;

        String tag = "drawable://" + R.drawable.icon_ads_place_holder;

        ImageLoader.loadImage(holder.imageView,
                null,
                banner.getBannerBackroundImage(),
                cropBanner?0:5,
                ZUtil.getImageLoadingListener(holder.imageView,cropBanner,tag));

        // Track each banner impression only once
        if(position > mImpressionIndex)
        {
            // mImpressionIndex only grows, so binding positions 0, 1, 2 and then 1 again sends
            // three events. A position first bound after a higher one has been tracked is never
            // sent.
            boolean isExpress = banner.getBannerType().equals("express_item");
            sendToJumboForBannerView(banner, isExpress,position);
            mImpressionIndex = position;
        }
    }


    /**
     * Express views carry the restaurant id as their section. Other views use the parsed deeplink,
     * with the type written to both section and type, and the parsed id. Those entries can be null
     * when the deeplink host is not recognised.
     */
    private void sendToJumboForBannerView(ZBanner banner,boolean isExpress,int position)
    {
        if(isExpress) {
            AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("o2adview_emeals").setBannerId(String.valueOf(banner.getBannerId()))
                    .setSection(""+banner.getResId()).setPosition(String.valueOf(position)).build());
        }
        else
        { // Parse deeplink and set section, type and id.
            String[] tagParts = getInfoFromDeepLink(banner.getDeeplink());
            AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("o2adview_home").setBannerId(String.valueOf(banner.getBannerId())).setSection(tagParts[0])
                    .setType(tagParts[0]).setId(tagParts[1]).setPosition(String.valueOf(position)).build());
        }
    }

    /**
     * Returns {type, id} parsed from the deeplink host. "order" gives "restaurant" and the first
     * path segment, so a URI with host order and path /123 gives {"restaurant","123"}. "reslist"
     * gives "reslist" and the ids query value, or "" when missing. "refer" gives "refer" and "".
     * Any other host, or a parse failure, leaves both entries null. An "order" link with no path
     * also leaves the id null.
     */
    private String[] getInfoFromDeepLink(String deeplinkUrl)
    {
        String[] tagParts = new String[2];
        try {
            Uri uri = Uri.parse(deeplinkUrl);
            if (uri.getHost() != null && uri.getHost().equals("order")) {
                tagParts[0] = "restaurant";
                List<String> segments = uri.getPathSegments();
                if (segments != null && segments.size() > 0) {
                    String resId = segments.get(0);
                    if (resId != null && resId.trim().length() > 0) {
                        try {
                            tagParts[1] = resId;
                        } catch (NumberFormatException nfe) {
                            tagParts[1] = "";
                            return tagParts;
                        }
                    }
                }
            } else if (uri.getHost() != null && uri.getHost().equals("reslist")) {
                tagParts[0] = "reslist";
                if (uri.getQuery() != null && uri.getQuery().trim().length() > 0) {
                    if (uri.getQueryParameter("ids") != null && uri.getQueryParameter("ids").trim().length() > 0) {
                        tagParts[1] = uri.getQueryParameter("ids");
                    } else {
                        tagParts[1] = "";
                    }
                } else {
                    tagParts[1] = "";
                }
            } else if (uri.getHost() != null && uri.getHost().equals("refer")) {
                tagParts[0] = "refer";
                tagParts[1] = "";
            }
        }catch (Exception e){
            // Errors while logging are swallowed, so parsing a deeplink for analytics cannot break
            // binding.
            try{
                CrashReporter. logException(e);
            }catch(Throwable err){
                // Failures while logging are ignored
            }
        }
        catch(Error er){try{ CrashReporter. logException(er);}catch(Throwable err2){ /* Failures while logging are ignored */ }}
        return tagParts;
    }


    /**
     * Normal banners never show the veg/non-veg icon. A non-empty tagline is shown in a green
     * strip with white text; otherwise the strip is hidden.
     */
    private void setUpTagForNormalBanner(LinearLayout rootView,ZBanner banner)
    {

        View nonVegAndVeg = rootView.findViewById(R.id.non_veg_or_veg_icon);
        nonVegAndVeg.setVisibility(View.GONE);
        ZTextView servesText = (ZTextView) rootView.findViewById(R.id.serves_text);

        if(banner.getTagline()!=null && !banner.getTagline().isEmpty())
        {
            servesText.setText(banner.getTagline());
            rootView.findViewById(R.id.serves_text_container).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.serves_text_container).setBackgroundColor(ResourceUtils.getColor2(R.color.color_green_feedback));

            servesText.setTextColor(ResourceUtils.getColor2(R.color.color_white));
        }
        else
            rootView.findViewById(R.id.serves_text_container).setVisibility(View.GONE);

    }

    private void setUpTagForExpressMeals(LinearLayout rootView,ZMenuItem menuItem)
    {
        ImageView nonVegAndVeg = (ImageView) rootView.findViewById(R.id.non_veg_or_veg_icon);
        // The icon is a square of one thirtieth of the screen width, which is 36 px on a 1080 px
        // screen.
        nonVegAndVeg.getLayoutParams().height = UiUtils.getScreenWidth(mContext)/30;
        nonVegAndVeg.getLayoutParams().width = UiUtils.getScreenWidth(mContext)/30;
        ZTextView servesText = (ZTextView) rootView.findViewById(R.id.serves_text);
        if(menuItem!=null && menuItem.getItemTagImageUrl()!=null && !menuItem.getItemTagImageUrl().isEmpty())
        {
            nonVegAndVeg.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(nonVegAndVeg, menuItem.getItemTagImageUrl(), UiUtils.getScreenWidth(mContext) / 30, UiUtils.getScreenWidth(mContext) / 30);
        }
        else
            nonVegAndVeg.setVisibility(View.GONE);

        if(menuItem!=null && menuItem.getServes()!=null && !menuItem.getServes().isEmpty())
        {
            // The icon's parent layout must be a RelativeLayout for the margin casts below to
            // work. The margin spaces the icon from the serves text only when that text is shown.
            servesText.setText(menuItem.getServes());
            servesText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)nonVegAndVeg.getLayoutParams()).rightMargin = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
        }
        else
        {
            servesText.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)nonVegAndVeg.getLayoutParams()).rightMargin = 0;

        }

        // The strip is hidden only when both the icon and the serves text are hidden. Otherwise it
        // uses a dark yellow background with black text.
        if(nonVegAndVeg.getVisibility()!=View.VISIBLE && servesText.getVisibility()!=View.VISIBLE)
            rootView.findViewById(R.id.serves_text_container).setVisibility(View.GONE);
        else
        {
            rootView.findViewById(R.id.serves_text_container).setVisibility(View.VISIBLE);
            servesText.setTextColor(ResourceUtils.getColor2(R.color.color_black));

             rootView.findViewById(R.id.serves_text_container).setBackgroundColor(ResourceUtils.getColor2(R.color.color_yellow_dark));

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ZBanner banner = localBannersList.get(position);
        // Null list entries are not bound.
        if(banner != null) setDataOnView(banner, (ViewHolder) holder, position, maxTitle, maxDescription);
    }

    @Override
    public int getItemCount() {
        return localBannersList != null ? localBannersList.size() : 0;
    }

    /**
     * Clears the bitmap when a holder is recycled, so the reused view does not keep the previous
     * banner's image.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((ViewHolder)holder).imageView.setImageBitmap(null);
        super.onViewRecycled(holder);
    }


    /**
     * The title, subtitle and image are looked up under the banner root layout. The card and the
     * invisible text views are looked up from the whole item view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        CardView         cardView;
        LinearLayout     layout;
        TextView titleView, subTitleView;
        TextView titleInvisible;
        TextView subtitleInvisible;

        public ViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ordering_banner_pager_item_root);
            imageView = (RoundedImageView) layout.findViewById(R.id.banner_image);

            titleView = (TextView) layout.findViewById(R.id.banner_title);
            subTitleView = (TextView) layout.findViewById(R.id.banner_subtitle);
            cardView = (CardView) view.findViewById(R.id.ordering_root_cardview);
            titleInvisible = (TextView) view.findViewById(R.id.banner_title_invisible);
            subtitleInvisible = (TextView) view.findViewById(R.id.banner_subtitle_invisible);

        }
    }

    /**
     * Only the list and the longest strings are updated, and the card width stays as set in the
     * constructor. Rebinding happens on a later layout pass, so the maxima recomputed after
     * notifying are already in place when cards are bound.
     */
    public void refreshDataSet(ArrayList<ZBanner> localBannersList){
        this.localBannersList=localBannersList;
        notifyDataSetChanged();
        setMaxValues();
    }
    /**
     * Implemented by the owner. It is called on a card click, and only cards with a non-blank
     * deeplink have a click handler.
     */
    interface Listener
    {

        void onBannerClick(ZBanner banner, int position);
    }


}
