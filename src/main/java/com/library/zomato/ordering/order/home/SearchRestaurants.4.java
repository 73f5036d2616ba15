package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.data.JSONObject;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZFeatureInfo;
import com.library.zomato.ordering.data.ZInstruction;
import com.library.zomato.ordering.data.ZPopup;
import com.library.zomato.ordering.order.RestaurantListActivity;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.ZSeeAllDealsView;
import com.library.zomato.ordering.views.ZTreatsPlanView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.image.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment listing delivery restaurants. The list carries optional pre-order, banner, treats and
 * cuisine headers, and the fragment also handles swipe-to-refresh.
 */
public class SearchRestaurants extends ZomatoSupportFragment implements SwipeRefreshLayout.OnRefreshListener {
    private DealsBannersRecyclerViewAdapter dealsRecyclerViewAdapter;
    private HashMap<String, String> filterMap;
    private int height;
    private LayoutInflater inflater;
    private BannersRecyclerViewAdapter infoBannersRecyclerViewAdapter;
    private Activity mActivity;
    private View mGetView;
    StickyHeaderExpandableListView mRestaurantList;
    UserAddress mUserSelectedAddress;
    private SharedPreferences prefs;
    private BannersRecyclerViewAdapter recommendationsRecyclerViewAdapter;
    private int width;
    private ArrayList<ZBanner> mTopInfoBanners;
    private ArrayList<ZBanner> mDealsBanners;
    private ArrayList<ZBanner> mRecommendedBanners;
    private ArrayList<Cuisine> mDeliveryCuisinesFilters;
    private String topBannersHeaderText;
    private String dealsBannersHeaderText;
    private String recommendationsBannersHeaderText;
    private String restaurantsHeaderText;
    private boolean showListHeaders;
    private ZFeatureInfo newZFeatureInfo;
    private int mPreOrderEventId;
    int mOldRestaurantSnippetImageHeight;
    int mOldRestaurantSnippetImageWidth;
    String placeHolderImage;
    private ZBanner mTreatsPlanInfo;
    private ZBanner mSeeAllDealsInfo;
    JSONObject filterMapJsonObject;


    /**
     * Function to display popup
     *
     * @param popup popup to be shown
     */
    private void displayPopup(final ZPopup popup, Bitmap imageBitmap) {

        // Any failure while building or showing the popup is logged, and no popup appears.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            final View popupView = inflater.inflate(
                    R.layout.ordering_popup_layout, null);
            builder.setView(popupView);
            final AlertDialog alertDialog = builder.create();
            builder.setCancelable(false);
            // The dialog itself is made non-cancellable, so back and outside touches are ignored.
            // Only the popup button dismisses it.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            // The popup is 90% of the stored screen width: 1080 gives 972. Its height is a fixed
            // dimension resource.
            final int popupWidth = width * 9 / 10;
            final int popupHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.ordersdk_height150);

            RoundedImageView iconImageView = (RoundedImageView) popupView.findViewById(R.id.popup_image);
            iconImageView.getLayoutParams().width = popupWidth;
            iconImageView.getLayoutParams().height = popupHeight;

            // A null bitmap hides the image rather than leaving an empty slot.
            if (imageBitmap != null) {
                iconImageView.setVisibility(View.VISIBLE);
                iconImageView.setImageBitmap(imageBitmap);
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            // Setting label
            TextView labelTextView = (TextView) popupView.findViewById(R.id.popup_header);
            // The title, message and button each show only when their text is non-blank, and are
            // hidden otherwise.
            if (popup.getTitle() != null && popup.getTitle().trim().length() > 0) {
                labelTextView.setVisibility(View.VISIBLE);
                labelTextView.setText(popup.getTitle());
            } else {
                labelTextView.setVisibility(View.GONE);
            }

            // Setting msg
            TextView msgTextView = (TextView) popupView.findViewById(R.id.popup_text);
            if (popup.getMsg() != null && popup.getMsg().trim().length() > 0) {
                msgTextView.setVisibility(View.VISIBLE);
                msgTextView.setText(popup.getMsg());
            } else {
                msgTextView.setVisibility(View.GONE);
            }

            // Setting popup button text
            TextView popupButton = (TextView) popupView.findViewById(R.id.popup_button);
            if (popup.getButtonLabel() != null && popup.getButtonLabel().trim().length() > 0) {
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setText(popup.getButtonLabel());
                popupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.track(
                                AnalyticsEventBuilder.newBuilder()
                                        .setEventName("O2PopupButtonClicked")
                                        .build());
                        // The dialog is dismissed before any deeplink opens. A blank deeplink only
                        // closes the popup.
                        if (alertDialog != null && alertDialog.isShowing())
                            alertDialog.dismiss();
                        if (popup.getDeeplink() != null && popup.getDeeplink().trim().length() > 0)
                            DeviceUtils.openDeeplink(mActivity, popup.getDeeplink());
                    }
                });
            } else {
                popupButton.setVisibility(View.GONE);
            }
            if (prefs != null)
                prefs.edit().putString("popup_ids", prefs.getString("popup_ids", "") + "," + popup.getId().trim()).commit();
            // A transparent window background means only the inflated layout's own background is
            // visible.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
            // The width override is applied only after show(). copyFrom keeps every other window
            // attribute and changes just the width.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = popupWidth;
            alertDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Headers are found by the tags "headerView" and "preOrderHeaderView" set when they are added.
     * Any other header view is left in place.
     */
    private void removeHeader() {
        if (mRestaurantList != null && mRestaurantList.getHeaderViewsCount() > 0) {
            View headerView = mRestaurantList.findViewWithTag("headerView");
            if (headerView != null)
                mRestaurantList.removeHeaderView(headerView);

            headerView = mRestaurantList.findViewWithTag("preOrderHeaderView");
            if (headerView != null)
                mRestaurantList.removeHeaderView(headerView);
        }
    }

    private void addHeader() {
        // Builds headers only when the list has none, including the pre-order header. removeHeader
        // must run first to rebuild with new data.
        if (mRestaurantList.getHeaderViewsCount() == 0) {
            // The pre-order header is added before the banner header, ahead of it in the list.
            setUpPreOrderHeader(newZFeatureInfo);

            View headerview = inflater.inflate(R.layout.ordering_search_header, mRestaurantList, false);
            RecyclerView rvInfoBanners = (RecyclerView) headerview.findViewById(R.id.rv_info_banners);
            RecyclerView rvDealsBanners = (RecyclerView) headerview.findViewById(R.id.banners_recycler_view_1);
            RecyclerView rvRecommendedBanners = (RecyclerView) headerview.findViewById(R.id.banners_recycler_view_2);

            ZTextView tvInfoBannersHeader = (ZTextView) headerview.findViewById(R.id.tv_info_banners_header);
            ZTextView tvDealsBannersHeader = (ZTextView) headerview.findViewById(R.id.header_text_1);
            ZTextView tvRecommendationsBannersHeader = (ZTextView) headerview.findViewById(R.id.header_text_2);

            headerview.setTag("headerView");

            if (mTopInfoBanners != null && !mTopInfoBanners.isEmpty()) {
                if (!StringUtils.isBlank((CharSequence) topBannersHeaderText)) {
                    tvInfoBannersHeader.setText(topBannersHeaderText);
                    tvInfoBannersHeader.setVisibility(View.VISIBLE);
                } else {
                    tvInfoBannersHeader.setVisibility(View.GONE);
                }

                rvInfoBanners.setVisibility(View.VISIBLE);


                // Horizontal padding is padding_medium minus padding_small, e.g. 16 - 8 = 8.
                // Together with clipToPadding(false), items scroll through the padded edges.
                int horizontalPadding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium)
                        - ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
                int padTop = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
                int padBottom = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny);
                // The visible header text supplies the top spacing, so the list's top padding is
                // dropped.
                if (tvInfoBannersHeader.getVisibility() == View.VISIBLE) {
                    padTop = 0;
                }

                rvInfoBanners.setPadding(horizontalPadding, padTop, horizontalPadding, padBottom);
                rvInfoBanners.setClipToPadding(false);


                infoBannersRecyclerViewAdapter =
                        new BannersRecyclerViewAdapter(mActivity, new BannersRecyclerViewAdapter.Listener() {
                            @Override
                            public void onBannerClick(ZBanner banner, int bannerPosition) {
                                logCleverTapO2HomeBannerClickedEvent(banner, bannerPosition);
                                sendToJumboForBannerClick(banner, false, bannerPosition);
                                DeviceUtils.openDeeplink(mActivity,
                                        appendDeepLink(banner.getDeeplink()));
                            }
                        }, mTopInfoBanners, width);

                rvInfoBanners.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                rvInfoBanners.setAdapter(infoBannersRecyclerViewAdapter);
            } else {
                rvInfoBanners.setVisibility(View.GONE);
                tvInfoBannersHeader.setVisibility(View.GONE);
            }


            ZSeeAllDealsView seeAllDealsView =
                    (ZSeeAllDealsView) headerview.findViewById(R.id.see_all_deals_containers);

            if (mDealsBanners != null && !mDealsBanners.isEmpty()) {

                // "See all deals" appears only when deals banners exist and its title is
                // non-blank.
                if (mSeeAllDealsInfo != null && !StringUtils.isBlank((CharSequence) mSeeAllDealsInfo.getTitle())) {

                    seeAllDealsView.setData(mSeeAllDealsInfo.getTitle(), mSeeAllDealsInfo.getSubTitle());

                    seeAllDealsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            navigateToSearch("has_delivery_offers=1");
                        }
                    });

                    seeAllDealsView.setVisibility(View.VISIBLE);
                    headerview.findViewById(R.id.see_all_deals_containers_wrapper).setVisibility(View.VISIBLE);
                } else {
                    seeAllDealsView.setVisibility(View.GONE);
                    headerview.findViewById(R.id.see_all_deals_containers_wrapper).setVisibility(View.GONE);
                }

                // Unlike the top banner header, whitespace-only text counts as present here and is
                // shown.
                if (dealsBannersHeaderText != null && !dealsBannersHeaderText.isEmpty()) {
                    tvDealsBannersHeader.setText(dealsBannersHeaderText);
                    tvDealsBannersHeader.setVisibility(View.VISIBLE);
                } else {
                    tvDealsBannersHeader.setVisibility(View.GONE);
                }

                rvDealsBanners.setVisibility(View.VISIBLE);

                int horizontalPadding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium)
                        - ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
                int padTop = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
                int padBottom = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny);
                if (tvDealsBannersHeader.getVisibility() == View.VISIBLE) {
                    padTop = 0;
                }

                rvDealsBanners.setPadding(horizontalPadding, padTop, horizontalPadding, padBottom);
                rvDealsBanners.setClipToPadding(false);

                dealsRecyclerViewAdapter =
                        new DealsBannersRecyclerViewAdapter(mActivity, new DealsBannersRecyclerViewAdapter.Listener() {
                            @Override
                            public void onBannerClick(ZBanner banner, int bannerPosition) {
                                logCleverTapO2HomeBannerClickedEvent(banner, bannerPosition);
                                sendToJumboForBannerClick(banner, false, bannerPosition);
                                DeviceUtils.openDeeplink(mActivity, appendDeepLink(banner.getDeeplink()));
                            }
                        }, mDealsBanners, width);

                rvDealsBanners.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                rvDealsBanners.setAdapter(dealsRecyclerViewAdapter);
            } else {
                headerview.findViewById(R.id.see_all_deals_containers_wrapper).setVisibility(View.GONE);
                seeAllDealsView.setVisibility(View.GONE);
                rvDealsBanners.setVisibility(View.GONE);
                tvDealsBannersHeader.setVisibility(View.GONE);
            }


            if (mRecommendedBanners != null && !mRecommendedBanners.isEmpty()) {

                if (recommendationsBannersHeaderText != null && !recommendationsBannersHeaderText.isEmpty()) {
                    tvRecommendationsBannersHeader.setText(recommendationsBannersHeaderText);
                    tvRecommendationsBannersHeader.setVisibility(View.VISIBLE);
                } else {
                    tvRecommendationsBannersHeader.setVisibility(View.GONE);
                }

                rvRecommendedBanners.setVisibility(View.VISIBLE);

                int horizontalPadding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium)
                        - ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
                // Recommendations start from padding_small on top, where the other two rows use
                // padding_medium.
                int padTop = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
                int padBottom = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny);
                if (tvRecommendationsBannersHeader.getVisibility() == View.VISIBLE) {
                    padTop = 0;
                }
                rvRecommendedBanners.setPadding(horizontalPadding, padTop, horizontalPadding, padBottom);
                rvRecommendedBanners.setClipToPadding(false);

                recommendationsRecyclerViewAdapter =
                        new BannersRecyclerViewAdapter(mActivity, new BannersRecyclerViewAdapter.Listener() {
                            @Override
                            public void onBannerClick(ZBanner banner, int bannerPosition) {
                                // Recommended banners pass true and log no CleverTap event, unlike
                                // the top and deals banners.
                                sendToJumboForBannerClick(banner, true, bannerPosition);
                                DeviceUtils.openDeeplink(mActivity,
                                        appendDeepLink(banner.getDeeplink()));
                            }
                        }, mRecommendedBanners, width);

                rvRecommendedBanners.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
                rvRecommendedBanners.setAdapter(recommendationsRecyclerViewAdapter);
            } else {
                rvRecommendedBanners.setVisibility(View.GONE);
                tvRecommendationsBannersHeader.setVisibility(View.GONE);
            }

            //Treats
            View treatsHeaderContainer = headerview.findViewById(R.id.treats_search_header_container);

            if (mTreatsPlanInfo != null && !StringUtils.isBlank((CharSequence) mTreatsPlanInfo.getTitle())) {

                ZTreatsPlanView treatsPlanView = (ZTreatsPlanView) headerview.findViewById(R.id.treats_search_header);

                treatsPlanView.setPlanData(mTreatsPlanInfo.getTitle(), mTreatsPlanInfo.getSubTitle(),
                        "drawable://" + R.drawable.treats_banner_home, mTreatsPlanInfo.getSubSubTitle());

                // Without a non-blank deeplink no click listener is attached.
                if (!StringUtils.isBlank((CharSequence) mTreatsPlanInfo.getDeeplink())) {
                    treatsPlanView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The deeplink is read from the field at click time, so reassigning
                            // mTreatsPlanInfo changes the target.
                            DeviceUtils.openDeeplink(mActivity, mTreatsPlanInfo.getDeeplink());
                            AnalyticsTracker.track(AnalyticsEventBuilder
                                    .newBuilder()
                                    .setEventName("O2TreatsBannerClick")
                                    .setLabel(mTreatsPlanInfo.getDeeplink())
                                    .build());
                        }
                    });
                }

                treatsPlanView.setVisibility(View.VISIBLE);
                treatsHeaderContainer.setVisibility(View.VISIBLE);

            } else {

                treatsHeaderContainer.setVisibility(View.GONE);
            }

            // The cuisine row needs showListHeaders as well as a non-empty cuisine list. Otherwise
            // the scroller and its header are hidden.
            if ((showListHeaders) && (mDeliveryCuisinesFilters != null) && (!mDeliveryCuisinesFilters.isEmpty())) {
                // Example with width 1080, padding_small 8 and padding_medium 16: 1080 - 8*2 - 16
                // = 1048. 1048 / 1.8 gives a box width of 582. That is used because it is not
                // below the 120dp minimum.
                int minWidth = ZUtil.dipToPixels(120.0F);
                int cuisineBoxWidth = (int) (width - (int) (mActivity.getResources().getDimension(
                        R.dimen.padding_small))
                        * 2 - (int) (mActivity.getResources().getDimension(R.dimen.padding_medium)));
                cuisineBoxWidth = (int) (cuisineBoxWidth / 1.8)
                        < minWidth ? minWidth : (int) (cuisineBoxWidth / 1.8);
                LinearLayout layout = (LinearLayout) headerview.findViewById(R.id.layout_cuisines);
                // Clears cuisine views left from an earlier render before adding the current list.
                layout.removeAllViews();
                // Render cuisines
                for (int i = 0; i < mDeliveryCuisinesFilters.size(); i++) {
                    // Inflated without a parent, so layout params are set explicitly below.
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.cuisine_rv_list_item, null, false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cuisineBoxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first box gets medium left padding, the last gets medium right padding,
                    // and middle boxes get small on both sides. With a single cuisine this branch
                    // wins, so it gets small left and medium right margins.
                    if (i == mDeliveryCuisinesFilters.size() - 1) {
                        params.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                        params.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_medium);
                    } else if (i > 0) {
                        params.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                        params.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                    } else {
                        params.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                        params.leftMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_medium);
                    }
                    params.bottomMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_very_small);
                    view.setLayoutParams(params);
                    // Setting cuisine image
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_cuisine);
                    try {
                        ImageLoader.loadImage(imageView, null, mDeliveryCuisinesFilters.get(i).getImageUrl(), 6);
                    } catch (IndexOutOfBoundsException e) {
                        CrashReporter.logException(e);
                    }
                    // The list is read again at click time. If mDeliveryCuisinesFilters changes
                    // after rendering, the click uses whatever is now at this index.
                    final int position = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                sendToJumboForCuisineHomeItemClick(mDeliveryCuisinesFilters.get(position));
                                // The search query is "<key>=<id>", e.g. "k=3".
                                String cuisineFilter = mDeliveryCuisinesFilters.get(position).getKey() + "=" + mDeliveryCuisinesFilters.get(position).getId();
                                navigateToSearch(cuisineFilter);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                CrashReporter.logException(e);
                            }
                        }
                    });
                    layout.addView(view);
                }
            } else {
                headerview.findViewById(R.id.hsv_cuisine).setVisibility(View.GONE);
                headerview.findViewById(R.id.cusines_header).setVisibility(View.GONE);
            }

           // A blank or whitespace-only title hides the restaurants header.
           if (restaurantsHeaderText != null && !"".equals(restaurantsHeaderText.trim())) {
               TextView recommendation_title = (TextView) headerview.findViewById(R.id.restaurants_header);
               recommendation_title.setText(restaurantsHeaderText);
               recommendation_title.setVisibility(View.VISIBLE);
           } else {
               ((TextView) headerview.findViewById(R.id.restaurants_header)).setVisibility(View.GONE);
           }


            mRestaurantList.addHeaderView(headerview);
        }
    }



    /**
     * Source is always "Router". A null or empty query leaves out the search-query extra.
     */
    private void navigateToSearch(String searchUrl){
        Intent intent = new Intent(mActivity, RestaurantListActivity.class);
        intent.putExtra("Source","Router");
        if(searchUrl != null && !searchUrl.isEmpty())
            intent.putExtra("o2_deeplink_search_query",searchUrl);
        startActivity(intent);
    }

    public String getImageSizeInformationStringForUrl() {
        // Returns "" unless both dimensions are positive. Height 200 and width 300 give
        // "&required_height=200&required_width=300", meant to be appended to an existing query.
        if (mOldRestaurantSnippetImageWidth > 0 & mOldRestaurantSnippetImageHeight > 0) {
            return "&required_height=" + mOldRestaurantSnippetImageHeight +
                    "&" + "required_width=" + mOldRestaurantSnippetImageWidth;
        }
        return "";
    }

    /**
     * Builds "&k=v" for each filter entry, e.g. "&a=1&b=2". The order follows HashMap iteration
     * and is not fixed. A null or empty map gives "". As a side effect, entries are copied into
     * filterMapJsonObject. Keys are only added or overwritten there, never removed, and put
     * failures are ignored.
     */
    public String getFilterString() {

        String strFilter = "";
        if (filterMap != null) {
            for (Map.Entry<String, String> entry : filterMap.entrySet()) {
                strFilter += "&" + entry.getKey() + "=" + entry.getValue();
                try {
                    filterMapJsonObject.put(entry.getKey(), entry.getValue());
                } catch (Exception ex) {
                }
            }
        }
        return strFilter;
    }

    public JSONObject getFilterJsonObject() {
        // Called only for its side effect of filling filterMapJsonObject; the returned string is
        // discarded.
        getFilterString();
        return filterMapJsonObject;
    }

    /**
     * Appends the selected address id only when the id is positive and url is non-empty; otherwise
     * url comes back unchanged. With id 42, search url "s" becomes "s?address_id=42" and "s?x=1"
     * becomes "s?x=1&address_id=42". A non-search url gets "address_id=42" with no separator, so
     * the caller must supply one.
     */
    private String getAddressIdAddedURL(String url, boolean isSearchUrl) {
        int address_id = 0;
        if (null != mUserSelectedAddress && mUserSelectedAddress.getId() > 0   && !TextUtils.isEmpty(url)) {
            String separator = "&";
            address_id = mUserSelectedAddress.getId();
            StringBuilder urlBuilder = new StringBuilder();
            if(isSearchUrl) {
                urlBuilder.append(!url.contains("?") ? "?" : separator);
            }
            urlBuilder.append("address_id=").append(address_id);
            url = url + urlBuilder.toString();
        }
        return url;
    }


    private void setUpPreOrderHeader(ZFeatureInfo o2TabDefaultModel) {

        if(o2TabDefaultModel != null) {

            // A positive pre-order event id hides the filters bar, and any other value shows it.
            if (mPreOrderEventId > 0) {
                mGetView.findViewById(R.id.filters).setVisibility(View.GONE);
            } else {
                mGetView.findViewById(R.id.filters).setVisibility(View.VISIBLE);
            }

            // A new pre-order header view is inflated on each call. Instruction items are appended
            // to a fresh container, so they are not duplicated.
            View view = inflater.inflate(R.layout.ordering_pre_order_header, null);

            ImageView headerImageView = (ImageView) view.findViewById(R.id.pre_order_header_image);
            CardView instructionsSection = (CardView) view.findViewById(R.id.how_it_works_section);

            displayPreOrderHeaderImage(o2TabDefaultModel, headerImageView);
            displayInstructionsSection(o2TabDefaultModel, instructionsSection);
            // The tag is set only when the header is actually added, so removeHeader can find it.
            if (mRestaurantList != null) {
                view.setTag("preOrderHeaderView");
                mRestaurantList.addHeaderView(view);
            }
        }
    }

    private void displayPreOrderHeaderImage(ZFeatureInfo o2TabDefaultModel, ImageView headerImageView) {

        headerImageView.setVisibility(View.VISIBLE);
        // Fallback image used when the model's header image is blank.
        String url = "https://images.example/data/res_imagery/18233593_RESTAURANT_0bdc932df2cc8e1fdd4191689e587ee1.jpg";
        if (!StringUtils.isBlank((CharSequence) o2TabDefaultModel.getHeaderImage()))
            url = o2TabDefaultModel.getHeaderImage();

        // Whether the url is cached decides the loader argument and is also passed to the loading
        // listener along with the placeholder.
        boolean isImageCached = ImageLoader.isCached(url);

        ImageLoader.loadImage(headerImageView, null,
                url, !isImageCached ? 5 : 0,
                ZUtil.getImageLoadingListener(headerImageView,
                        isImageCached, placeHolderImage));
    }

    private void displayInstructionsSection(ZFeatureInfo o2TabDefaultModel, CardView instructionsSection) {
        // Expects a non-null instruction set. An empty set leaves the section's visibility and
        // label untouched.
        if (!o2TabDefaultModel.getInstructionSet().isEmpty()) {
            if (!StringUtils.isBlank((CharSequence) o2TabDefaultModel.getHeaderText())) {
                ZTextView howItWorksLabel = (ZTextView) instructionsSection.findViewById(R.id.how_it_works_label);
                howItWorksLabel.setText(o2TabDefaultModel.getHeaderText());
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) instructionsSection.getLayoutParams();
            // The top margin is two thirds of header_image_height: 180 px gives 120 px.
            params.topMargin = (ResourceUtils.getDimensionPixelOffset2(R.dimen.header_image_height) * 2) / 3;
            instructionsSection.setVisibility(View.VISIBLE);
            LinearLayout instructionContainer = (LinearLayout) instructionsSection.findViewById(R.id.how_it_works_items_container);
            for (ZInstruction instruction : o2TabDefaultModel.getInstructionSet()) {
                View instructionView = bindInstructionDataToInstructionItemView(instruction);
                instructionContainer.addView(instructionView);
            }
        }
    }

}
