/*
 * Turns a tapped ad into navigation plus tracking. openAdTarget fires the ad's tracking pixel,
 * then picks a destination: restaurant page, collection page, external browser view or search
 * results, logging a button tap in every branch except the external link. openAdAt and
 * openDeepLink handle spotlight ads instead: they record the click on the group, fire the ad's
 * impression pixels and route its deeplink through the deep-link router. Tracking calls are queued
 * asynchronously with empty callbacks, so their outcome is ignored and never holds up navigation.
 * The remaining helpers size cards and build a query fragment.
 */
package com.application.zomato.main.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.ads.AdTracker;
import com.application.zomato.app.AppUtils;
import com.application.zomato.collections.detail.CollectionDetailsActivity;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.model.spotlight.SpotlightAdGroup;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.search.SearchResultsActivity;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ServiceFactory;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdClickHelper {

    public static void openAdTarget(final AdItem adItem, Context context, boolean fromSearchResults
            , String triggerPage,String triggerIdentifier,final int position,String adsTrackingSource,
            String surgeAdsSource) {
        adItem.getLink();
        // Impressions are tracked before the branch, so every tap is counted, including a
        // collection tap that then does nothing because its id is 0.
        trackAdImpressions(adItem);

        AppUtils.logDebug("Ads Entity type"," "+adItem.getEntityType());
        // Branch order matters: entity type is checked first, so a restaurant entity opens the
        // restaurant page whatever its link type; only non-restaurant ads are routed by link type.
        if(adItem.getEntityType().equals("restaurant")) {
            Bundle rData = new Bundle();
            try {
                rData.putInt("res_id", adItem.getEntityId());
            }catch (Exception e)
            {
                CrashReporter.logException(e);
            }
            rData.putBoolean("fromSearchResults", fromSearchResults);
            rData.putBoolean("is_ad", true);
            rData.putInt("banner_id", adItem.getBannerId());
            rData.putInt("slot_id", adItem.getSlotId());
            rData.putBoolean("from_search",true);
            // The surge source is added only when non-blank, so the receiving screen sees no key
            // rather than an empty value; the other branches follow the same rule.
            if (!StringUtils.isBlank(surgeAdsSource)) {
                rData.putString("SURGE_ADS_SOURCE", surgeAdsSource);
            }

            Intent targetActionIntent = new Intent(context, RestaurantPage.class);
            rData.putString("trigger_identifier", triggerIdentifier);
            // The restaurant page gets its arguments as a nested bundle under "Init", whereas the
            // collection branch puts extras directly on the intent.
            targetActionIntent.putExtra("Init", rData);
            context.startActivity(targetActionIntent);
            trackButtonTap("visited_restaurant_page", triggerPage, triggerIdentifier,position);
        }
        else if(adItem.getLinkType().equals("collection"))
        {
            // A missing id (0) makes the tap do nothing beyond impression tracking.
            if(adItem.getEntityId() > 0) {
                Intent targetActionIntent = new Intent(context, CollectionDetailsActivity.class);
                int id = adItem.getEntityId();
                targetActionIntent.putExtra("id", id);
                if (!StringUtils.isBlank(surgeAdsSource)) {
                    targetActionIntent.putExtra("SURGE_ADS_SOURCE", surgeAdsSource);
                }
                context.startActivity(targetActionIntent);
                trackButtonTap("opened_collection", triggerPage, triggerIdentifier,position);
            }
        }
        else if(adItem.getLinkType().equals("external_link"))
        {
            if(adItem.getLink()!=null && !adItem.getLink().isEmpty())
            {
                // Opens the link with whatever app handles ACTION_VIEW for that URI; a null or
                // empty link does nothing, and this branch records no button tap.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adItem.getLink()));
                context.startActivity(intent);
            }
        }
        else
        {

            // Any other link type falls through to search results, with the link type used as the
            // filter key in the search parameters.
            Intent targetActionIntent = new Intent(context, SearchResultsActivity.class);
            Bundle aBundle = new Bundle();
            aBundle.putString("type", adsTrackingSource);
            String defaultTitle = context.getResources().getString(R.string.search_header);
            aBundle.putString("search_title",
                    !StringUtils.isBlank(adItem.getTitle()) ? adItem.getTitle() : defaultTitle);

            aBundle.putString("trigger_identifier", triggerIdentifier);

            // Always pass the trigger page
            aBundle.putString("trigger_page",triggerPage);
            if(!StringUtils.isBlank(surgeAdsSource)) {
                aBundle.putString("SURGE_ADS_SOURCE",surgeAdsSource);
            }

            // Example: link type x, entity 42, banner 7 and slot 3 give
            // "x=42&banner_id=7&slot_id=3".
            aBundle.putString("EXTRA_SEARCH_PARAMS", adItem.getLinkType() + "=" + adItem.getEntityId()
                        + "&banner_id=" + adItem.getBannerId() + "&slot_id=" + adItem.getSlotId());
            targetActionIntent.putExtras(aBundle);
            context.startActivity(targetActionIntent);
            trackButtonTap("opened_chain_page",triggerPage,triggerIdentifier,position);
        }
    }

    /**
     * Fires the ad's single tracking URL, wrapped in a one-element list; a null or blank URL sends
     * nothing. The callbacks are empty, so a failed hit is neither retried nor reported.
     */
    private static void trackAdImpressions(AdItem adItem) {
        if (adItem.getTracking() == null) return;

        for (String url: java.util.Collections.singletonList(adItem.getTracking())) {
            if (!StringUtils.isBlank(url)) {
                Call trackApiCall = ServiceFactory.createPlainService(AdTracker.class).trackUrl(url);
                trackApiCall.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                    }
                });
            }
        }
    }

    /**
     * Same fire-and-forget pattern as trackAdImpressions, but over every impression URL in the
     * spotlight ad's pixel tracking, skipping blank entries.
     */
    private static void trackChainImpressions(SpotlightAd adItem) {
        if (adItem.getPixelTracking() == null) return;

        for (String url: adItem.getPixelTracking().getImpressionUrls()) {
            if (!StringUtils.isBlank(url)) {
                Call trackApiCall = ServiceFactory.createPlainService(AdTracker.class).trackUrl(url);
                trackApiCall.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                    }
                });
            }
        }
    }

    /**
     * Positions are zero-based in the list but reported one-based: position 0 is sent as "1".
     */
    private static void trackButtonTap(String action,String triggerPage,String triggerIdentifier,int position) {
        AnalyticsTracker.trackEvent(action,triggerPage
                ,triggerIdentifier,""+(position+1),"button_tap");
    }

    /**
     * Splits the screen width into three columns, minus two thirds of each padding. Each padding
     * is multiplied before dividing, so a 1080 px screen with 30 px side and 24 px regular padding
     * gives 360 - 20 - 16 = 324 px; integer division drops any remainder at each step.
     */
    public static int computeCardWidth(Context context) {
        int cardWidth = (UiUtils.getScreenWidth(context)/3) -
                context.getResources().getDimensionPixelOffset(R.dimen.padding_side)*2/3 -
                    context.getResources().getDimensionPixelOffset(R.dimen.padding_regular)*2/3;
        return  cardWidth;
    }

    /**
     * Returns a fragment to append to a query string: "home" gives "&ads_tracking_source=home",
     * and a blank source gives an empty string, so nothing is appended.
     */
    public static String buildTrackingParam(String trackingString) {
        return !StringUtils.isBlank(trackingString) ? "&ads_tracking_source="+trackingString : "";
    }

    /**
     * The click is recorded on the group before the ad is looked up, so a position outside the
     * group's ad list throws IndexOutOfBoundsException from List.get after the click has already
     * been tracked.
     */
    public static void openAdAt(Context context, Restaurant2 restaurant, int position) {
        SpotlightAdGroup aGroup = restaurant.getSpotlightAdGroup();
        aGroup.trackClick(context, restaurant.getId(), position);
        SpotlightAd spotLightAd = aGroup.getSpotlightAds().get(position);
        // Passing an empty identifier means no trigger_identifier extra is added.
        openDeepLink(context, spotLightAd, "");
    }

    public static void openDeepLink(Context context, SpotlightAd spotLightAd, String triggerIdentifier) {
        // The router intent is built from the application context; a blank deeplink leaves the uri
        // extra off.
        Intent targetActionIntent = new Intent(context.getApplicationContext(), DeepLinkRouter.class);
        if(!StringUtils.isBlank(spotLightAd.getDeeplink()))
            targetActionIntent.putExtra("uri", spotLightAd.getDeeplink());

        targetActionIntent.putExtra("isSourceInApp",true);

        if (!StringUtils.isBlank(triggerIdentifier)) {
            targetActionIntent.putExtra("trigger_identifier", triggerIdentifier);
        }

        // Impression pixels are only queued here, so the router starts without waiting for them.
        trackChainImpressions(spotLightAd);
        context.startActivity(targetActionIntent);
    }
}
