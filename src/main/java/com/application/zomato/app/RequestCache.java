/*
 * Caches parsed network responses keyed by request URL, storing each one as Java-serialized bytes
 * in a CacheStore entry along with a type tag, a store time and a TTL in seconds. getCachedOrFetch
 * is the main path. On a miss it opens the URL with openHttpStream, parses the body through
 * parseFromStream and parseByType according to the type string, then serializes and stores the
 * result. On a hit it rebuilds the object through deserialize and readSerialized, and drops
 * entries that came back null or empty. Every method shares the static cache field, which
 * initCache or init must set first, because isCacheReady, getCacheTime, hasCacheEntry and
 * putInCache use it without a null check. loadFeedWithMore merges a freshly fetched feed page into
 * the cached first page.
 */
package com.application.zomato.app;

import android.content.Context;
import android.support.annotation.Nullable;


import com.application.zomato.bosch.BoschParser;
import com.application.zomato.bosch.data.BoschCollectionDetails;
import com.application.zomato.main.homeWebview.model.CategoryResult;
import com.application.zomato.model.CitySettings;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.AppStartConfig;
import com.application.zomato.model.OrderInfo;
import com.application.zomato.model.LeaderboardInfo;
import com.application.zomato.model.MenuData;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.model.NotificationSettings;
import com.application.zomato.model.HomeRecommendationsContainer;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.ReviewLimit;
import com.application.zomato.model.FilteredReviewsResponse;
import com.application.zomato.model.SavedOffers;
import com.application.zomato.model.ThanksLikes;
import com.application.zomato.model.UserData;
import com.application.zomato.model.CollectionResponse;
import com.application.zomato.model.UserStats;
import com.application.zomato.model.ResponseUpdate;
import com.application.zomato.model.NotificationsResponse;
import com.application.zomato.model.UploadedPhotos;
import com.application.zomato.model.distance.DistanceMatrix;
import com.application.zomato.search2.SearchResults;
import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.data.user.Expertise;
import com.zomato.model.Photo;
import com.zomato.model.ResultsPage;
import com.zomato.model.Review2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * All members are static, so every caller in the process reads and writes the same store through
 * the single cache field.
 */
public class RequestCache {

    /**
     * Shared store behind every lookup; it is null until initCache or init runs, and only
     * getCachedOrFetch, getCachedObject and clear test it for null before use.
     */
    public static CacheStore cache;


    /**
     * Delegates to the store; with no store set this throws a NullPointerException instead of
     * returning false.
     */
    public static boolean isCacheReady() {
        return cache.isReady();
    }

    /**
     * Returns the store time of the entry, in epoch milliseconds as written by this class, or 0
     * when the key has no entry. An expired entry still reports its time, because age is not
     * checked here.
     */
    public static long getCacheTime(String query) {

        CacheEntry entry = cache.get(query);
        return (entry == null) ? 0 : entry.getTime();

    }


    /**
     * Replaces any existing store outright, so entries held only in the old instance's memory are
     * no longer reachable through this class.
     */
    public static void initCache(Context context) {
        cache = new CacheStore(context);
    }

    /**
     * Makes sure the store is open (set up at the start by AppInit).
     */
    public static void init() {
        // Creates the store only when none exists, so repeated calls keep the current instance.
        if (cache == null) {
            initCache(ZomatoApp.getInstance());
        }
    }



    /**
     * Wraps the bytes in an ObjectInputStream and lets readSerialized pick the cast from the type
     * tag. An OutOfMemoryError is logged and turned into null. IOException and
     * ClassNotFoundException reach the caller, and getCachedOrFetch uses the IOException to
     * trigger a refetch.
     */
    public static Object deserialize(byte[] data, String type) throws IOException, ClassNotFoundException {
        Object result = null;
        try {
            ByteArrayInputStream b = new ByteArrayInputStream(data);
            ObjectInputStream o = new ObjectInputStream(b);
            result = readSerialized(type, o);
        } catch (OutOfMemoryError e) {
            CrashReporter.logException(e);
            result = null;
        }
        return result;
    }

    /**
     * Reads exactly one object and closes the stream in every branch. The cast in each branch
     * checks that the stored class matches the tag, so a mismatch throws a ClassCastException that
     * is not declared here. In getCachedOrFetch that exception lands in the generic catch and the
     * call returns null. Tags that parseByType handles but that have no branch here, such as
     * "UserStats", "APP_START" or "taggedUsers", always read back as null.
     */
    @Nullable
    private static Object readSerialized(String type, ObjectInputStream o) throws IOException, ClassNotFoundException {
        Object result;
        if (type == "Restaurant") {
            result = (Restaurant2) o.readObject();
            o.close();

        } else if (type == "HOME_PAGE_RESPONSE") {
            result = (OrderInfo) o.readObject();
            o.close();
        } else if (type == "user_activity") {
            // These tags cast nothing, so any stored class is accepted and the caller does the
            // cast.
            result = o.readObject();
            o.close();
        } else if (type == "city_object") {
            result = (CityInfo) o.readObject();
            o.close();
        } else if (type == "feed") {
            result = o.readObject();
            o.close();
        } else if (type == "tags") {
            result = o.readObject();
            o.close();
        } else if (type == "SEARCH_SUGGESTIONS") {
            result = o.readObject();
            o.close();
        } else if (type == "SEARCH_LOCATION_SUGGESTIONS") {
            result = o.readObject();
            o.close();
        } else if (type == "ArrayList" || type == "QueryArrayList") {
            result = (SearchResults) o.readObject();
            o.close();
        } else if (type == "CITYDETAIL") {
            result = (ArrayList) o.readObject();
            o.close();
        } else if (type == "CityCuizineDetails") {
            result = (Hashtable<?, ?>) o.readObject();
            o.close();
        } else if (type == "CityEstabDetails") {
            result = (ArrayList) o.readObject();
            o.close();
        } else if (type == "UserData") {
            result = (UserData) o.readObject();
            o.close();
        } else if (type == "followedBy" || type == "follows" || type == "wishlist") {
            result = (ArrayList<?>) o.readObject();
            o.close();

        } else if (type == "activities") {
            // "activities" is stored as UserData because parseByType parses that tag with
            // parseUserData.
            result = (UserData) o.readObject();
            o.close();
        } else if (type == "ConceptRestaurantList") {
            result = (ArrayList<?>) o.readObject();
            o.close();
        } else if (type == "recommendations") {
            result = (ArrayList<?>) o.readObject();
            o.close();
        } else if (type == "reviewdetails") {
            result = (Review2) o.readObject();
            o.close();
        } else if (type == "notifications") {
            result = (NotificationsResponse) o.readObject();
            o.close();
        } else if (type == "photodetails") {
            result = (Photo) o.readObject();
            o.close();
        } else if (type == "multiple photo details" || type == "multiple photo details for sub expert") {
            result = (ArrayList<?>) o.readObject();
            o.close();
        } else if (type == "multiple photo details for res") {
            result = (ArrayList<?>) o.readObject();
            o.close();
        } else if (type == "multiple photo details for user") {
            result = (ArrayList<?>) o.readObject();
            o.close();
        } else if (type == "comments load more") {
            result = (ArrayList<?>) o.readObject();
            o.close();
        } else if (type == "NOTIFICATIONSETTINGS"){
            result = (NotificationSettings) o.readObject();
            o.close();
        } else if (type == "SUGGESTEDUSERS") {
            result = (ArrayList<?>) o.readObject();
            o.close();
        } else if (type == "THANKS_LIKES") {
            result = (ThanksLikes) o.readObject();
            o.close();
        } else if (type ==  "COLLECTIONS") {
            result = (ArrayList) o.readObject();
            o.close();
        }else if (type == "COLLECTION_DETAILS") {
            result = (ResponseUpdate) o.readObject();
            o.close();
        } else if (type == "COLLECTION_DETAILS_FOR_BOSCH") {
            result = (BoschCollectionDetails) o.readObject();
            o.close();
        } else if (type == "RECENTLY_VIEWED_RESTAURANTS") {
            result = (ArrayList) o.readObject();
            o.close();
        } else if (type == "REVIEW_SUGGESTIONS") {
            result = (ArrayList) o.readObject();
            o.close();
        } else if (type == "TAG_USERS") {
            result = (ArrayList) o.readObject();
            o.close();
        } else if (type == "EXPERT_SUBZONE") {
            result = (Expertise) o.readObject();
            o.close();
        } else if (type == "SAVED_OFFERS") {
            result = (SavedOffers) o.readObject();
            o.close();
        } else if(type == "TABS_COLLECTION"){
            result = (ZTabsCollection) o.readObject();
            o.close();
        } else if (type == "city_settings") {
            result = (CitySettings) o.readObject();
            o.close();
        } else if(type == "home_recommendation_list"){
            result = (ArrayList) o.readObject();
            o.close();
        } else if(type == "home_recommendations_container"){
            result = (HomeRecommendationsContainer) o.readObject();
            o.close();
        }
        else if(type == "account_banners_list")
        {
            result = (ArrayList) o.readObject();
            o.close();
        }
        else if(type.equals("")){
            result = o.readObject();
            o.close();
        }
        else if(type == "leaderboard_wrapper"){
            result = (LeaderboardInfo) o.readObject();
            o.close();
        }
        else if (type == "showcase") {
            result = (ResultsPage) o.readObject();
            o.close();
        }
        else if (type == "user_collections"){
            result = (CollectionResponse) o.readObject();
            o.close();
        }
        else if (type == "restaurantMenu"){
            result = (MenuData) o.readObject();
            o.close();
        }
        else if (type == "RED_SEARCH_FILTERS"){
            result = (HashMap) o.readObject();
            o.close();
        }
        else if (type == "PARENT_CATEGORIES"){
            result = (CategoryResult) o.readObject();
            o.close();
        }
        else {
            o.close();
            result = null;
        }
        return result;
    }

    /**
     * A null stream gives null without calling any parser. Any Exception from parseByType is
     * printed and yields null. The stream is closed in every case, so the caller must not use it
     * afterwards. An Error thrown by a branch that catches only Exception still escapes, after the
     * finally block has closed the stream.
     */
    public static Object parseFromStream(InputStream in, String type) {
        Object result = null;
        if(in != null){
            try {
                 result = parseByType(in, type);
            } catch(Exception e){
                e.printStackTrace();
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    @Nullable
    private static Object parseByType(InputStream in, String type ) {
        Object result = null;
        if (type == "Restaurant")
            try {
                result = ResponseParser.parseRestaurant(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        else if (type.equals("HOME_PAGE_RESPONSE"))
            try {
                result = ResponseParser.parseHomePageResponse(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        else if (type == "taggedUsers") {
            // This branch also catches OutOfMemoryError, keeping the empty list when memory runs
            // out mid-parse.
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseTaggedUsers(in);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                CrashReporter.logException(e);
            }
        }else if (type == "subzone_expert_list") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseSubzoneExperts(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if (type == "ArrayList" || type == "QueryArrayList")
        {
            // Catching Throwable here means even an Error leaves the empty SearchResults default
            // in place.
            result = new SearchResults();
            try {
                result = ResponseParser.parseSearchResults(in);
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }
        else if (type == "CityEstabDetails") {
            try {
                result = ResponseParser.parseCityEstablishments(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if (type == "CITYDETAIL") {
            try {
                result = ResponseParser.parseCityDetails(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            } catch (Error e) {

            }
        }
        else if (type == "CityCuizineDetails") {
            // Any exception here is dropped without logging, so a bad cuisine payload simply
            // yields null.
            try {
                result = ResponseParser.parseCityCuisines(in);
            } catch (Exception e) {
            }
        }
        else if (type == "CITYDETAIL2") {
            try {
                result = ResponseParser.parseSecondaryCityDetails(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if (type == "UserData") {
            try {
                // Measures the parse in milliseconds and writes the duration to the debug log; the
                // result is unaffected.
                long start = System.currentTimeMillis();
                result = ResponseParser.parseUserData(in);
                long end = System.currentTimeMillis();
                AppUtils.logDebugLong("time - in request wrapper parse", (end-start));
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            } catch (Error e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "wishlist") {
            try {
                result = ResponseParser.parseWishlist(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "activities") {
            try {
                // "activities" is parsed with the same parser as "UserData", so both tags produce
                // the same shape.
                result = ResponseParser.parseUserData(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }

        else if(type == "feed") {
            try {
                result = ResponseParser.parseFeed(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "tags") {

            try {
                result = ResponseParser.parseTags(in);
            } catch (Throwable e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

        }
        else if(type == "SEARCH_SUGGESTIONS") {

            try {
                result = ResponseParser.parseSearchSuggestions(in);
            } catch (Throwable e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

        }
        else if(type == "SEARCH_LOCATION_SUGGESTIONS") {

            try {
                result = ResponseParser.parseLocationSuggestions(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

        }
        else  if (type == "follows") {
            try {
                result =  ResponseParser.parseFollows(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

        }
        else if (type == "followedBy") {
            try {
                result = ResponseParser.parseFollowers(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "reviewdetails") {
            result = new Review2();
            try {
                result = ResponseParser.parseReviewDetails(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

        }
        else if (type == "ReviewLimit") {
            result = new ReviewLimit();
            try {
                result = ResponseParser.parseReviewLimit(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if (type == "filtered reviews") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseLocationList(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if (type == "filtered_reviews_response") {
            result = new FilteredReviewsResponse();
            try {
                result = ResponseParser.parseFilteredReviewsResponse(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "photodetails") {
            result = new Photo();
            try {
                result = ResponseParser.parsePhotoDetail(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "multiple photo details" || type == "multiple photo details for sub expert") {
            result = new ArrayList<>();
            try {
                // Passes the tag itself as the second argument, while the user and restaurant
                // variants below pass "user" and "restaurant".
                result = ResponseParser.parsePhotoDetails(in, type);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }

        }
        else if(type == "multiple photo details for user") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parsePhotoDetails(in, "user");
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "multiple photo details for res") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parsePhotoDetails(in, "restaurant");
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "comments load more") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseComments(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "management comments load more") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseManagementComments(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "SUGGESTEDUSERS") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseSuggestedUsers(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "NOTIFICATIONSETTINGS") {
            result = new NotificationSettings();
            try {
                result = ResponseParser.parseNotificationSettings(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == "UserStats") {
            result = new UserStats();
            try {
                AppUtils.logDebug("statistics", "result parsed is " + in);
                result = ResponseParser.parseUserStats(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if(type == "my_review") {
            result = new Review2();
            try {
                result = ResponseParser.parseMyReview(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "THANKS_LIKES") {
            result = new ThanksLikes();
            try {
                result = ResponseParser.parseThanksLikes(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "UPLOADED_PHOTOS") {
            result = new UploadedPhotos();
            try {
                result = ResponseParser.parseUploadedPhotos(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "COLLECTIONS") {
            result = new ArrayList<>();
            try {
                // Collections come from a separate parser class instead of ResponseParser, and so
                // do the details tag handled a few branches below.
                result = BoschParser.parseCollections(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "COLLECTION_DETAILS") {
            result = new ResponseUpdate();
            try {
                result = ResponseParser.parseCollectionDetailsResponse(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "COLLECTION_DETAILS_FOR_BOSCH") {
            result = new BoschCollectionDetails();
            try {
                result = BoschParser.parseCollectionDetails(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "RECENTLY_VIEWED_RESTAURANTS") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseRecentlyViewedRestaurants(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "REVIEW_SUGGESTIONS") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseReviewSuggestions(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "TAG_USERS") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseUserList(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "EXPERT_SUBZONE") {
            result = new Expertise();
            try {
                result = ResponseParser.parseExpertSubzone(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "expert_review_response") {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseExpertReviews(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if (type == "SAVED_OFFERS") {
            result = new SavedOffers();
            try {
                result = ResponseParser.parseSavedOffers(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
         }
        else if(type == "TABS_COLLECTION"){
            result = new ZTabsCollection();
            try {
                // Tabs are parsed by the ordering library's Gson-based parser rather than
                // ResponseParser.
                result = OrderGsonParser.parseTabsCollection(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        } else if (type == "city_settings") {
            try {
                result = ResponseParser.parseCitySettings(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if(type == "home_recommendation_list"){
            AppUtils.logDebug("reco","home_reco_list");
            try {
                result = ResponseParser.parseHomeRecommendations(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        } else if(type == "home_recommendations_container"){
            try {
                result = ResponseParser.parseHomeRecommendationsContainer(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if (type == "account_banners_list") {
            AppUtils.logDebug("banner","account_banner_list");
            try {
                result = ResponseParser.parseAccountBanners(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "user_collections"){
            AppUtils.logDebug("RequestWrapper", "User_Collections");
            result = new CollectionResponse();
            try {
                result = ResponseParser.parseUserCollections(in);
            } catch (Exception | Error e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "leaderboard_wrapper"){
            AppUtils.logDebug("RequestWrapper", "Leaderboard_wrapper");
            result = new LeaderboardInfo();
            try {
                result = ResponseParser.parseLeaderboard(in);
            } catch (Exception | Error e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if (type == "showcase") {
            AppUtils.logDebug("RequestWrapper", "Showcase");
            result = new ResultsPage();
            try {
                result = ResponseParser.parseShowcase(in);
            } catch (Exception | Error e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if (type == "restaurantMenu") {
            result = new MenuData();
            try {
                result = ResponseParser.parseMenu(in);
            }
            catch (Exception | Error e)
            {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if (type == "GOOGLE_RESTAURANT_DISTANCE") {
            result = new DistanceMatrix();
            try {
                result = ResponseParser.parseRestaurantDistance(in);
            }
            catch (Exception | Error e)
            {
                e.printStackTrace();
            }
        }
        else if(type == "APP_START") {
            result = new AppStartConfig();
            try {
                result = ResponseParser.parseAppStart(in);
            } catch (Throwable e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type == "notifications") {
            result = new NotificationsResponse();
            try {
                result = ResponseParser.parseNotifications(in);
            } catch (Throwable e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if (type.equalsIgnoreCase("restaurant_events")) {
            result = new ArrayList<>();
            try {
                result = ResponseParser.parseRestaurantEvents(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type.equalsIgnoreCase("POPULAR_SUBZONE_SUGGESTION")){
            try {
                result = ResponseParser.parseCityResult(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
        }
        else if(type.equalsIgnoreCase("red_configuration")){
            try {
                result = ResponseParser.parseRedDetail(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if(type.equalsIgnoreCase("RED_SEARCH_RESULTS")){
            try {
                result = ResponseParser.parseRedSearch(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if(type.equalsIgnoreCase("RED_SEARCH_FILTERS")){
            try {
                result = ResponseParser.parseFilters(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if(type.equalsIgnoreCase("RED_UNRATED_VISITS")){
            try {
                result = ResponseParser.parseRedUnratedVisits(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if(type.equalsIgnoreCase("PARENT_CATEGORIES")){
            try {
                result = ResponseParser.parseHomeWebview(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if(type.equalsIgnoreCase("BRAND_PAGE")){
            try {
                result = ResponseParser.parseBrandPage(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if(type.equalsIgnoreCase("REVIEW_PAGE_API")){
            try {
                result = ResponseParser.parseReviewPage(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if(type.equalsIgnoreCase("LISTICLES")){
            try {
                result = ResponseParser.parseListicles(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if(type.equalsIgnoreCase("AEROBAR_DATA")){
            try {
                result = ResponseParser.parseUiLabel(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        else if("EVENT_SPECIAL".equalsIgnoreCase(type)){
            try {
                result = ResponseParser.parseEventSpecial(in);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return result;
    }

    /**
     * Builds a GET request through ApiClient.prepareRequest and executes it. Only status 200
     * returns the body stream. Any other status, for example 304 or 404, is logged with the URL,
     * the response is closed and null is returned. Exceptions are logged and also give null. The
     * caller owns a returned stream and must close it, which parseFromStream does.
     */
    public static InputStream openHttpStream(String url) {
        InputStream in = null;
        try {
            Response response = ApiClient.execute(ApiClient.prepareRequest(new Request.Builder().url(url)).build());


            int responseCode = response.code();

            if (responseCode == 200) {
                in = ApiParams.getResponseStream(response);
            } else {
                AppUtils.logDebug("fetchhttp(); Response Code: ", responseCode + "-------" + url);
                response.close();
            }
        } catch (Exception e) {
            AppUtils.logDebug("Error fetching http url", e.toString());
            CrashReporter.logException(e);
        }

        return in;
    }

    /**
     * Same flow as openHttpStream, but executes with ApiClient.executeWithoutFallback;
     * fetchFromNetwork uses it for "CITYDETAIL".
     */
    public static InputStream openHttpStreamAlt(String url) {
        InputStream in = null;
        try {
            Response response = ApiClient.executeWithoutFallback(ApiClient.prepareRequest(new Request.Builder().url(url)).build());


            int responseCode = response.code();

            if (responseCode == 200) {
                in = ApiParams.getResponseStream(response);
            } else {
                AppUtils.logDebug("fetchhttp(); Response Code: ", responseCode + "-------" + url);
                response.close();
            }
        } catch (Exception e) {
            AppUtils.logDebug("Error fetching http url", e.toString());
            CrashReporter.logException(e);
        }

        return in;
    }


    /**
     * True for any stored entry, however old, because expiry is not checked here.
     */
    public static boolean hasCacheEntry(String key) {
        return (cache.get(key) != null);
    }

    /**
     * The TTL is in seconds, since it is later multiplied by 1000 against millisecond times. A TTL
     * of -1 means the entry is never checked for expiry. Age alone never causes a refetch here: an
     * entry past its TTL is still deserialized and returned.
     */
    public static Object getCachedOrFetch(String key, String type, int ttl) {
        Object result = null;
        CacheEntry entry = null;
        // With no store the lookup is skipped and the call behaves as a miss. The later cache.put
        // then throws a NullPointerException that the outer catch logs, but result is already set,
        // so the parsed object is still returned.
        if(cache != null)
            entry = cache.get(key);
        try {
            {
                if (entry == null) {
                    AppUtils.logDebug("RequestWrapper", "Query Null");
                    InputStream in2 = openHttpStream(key);
                    AppUtils.logDebug("RequestWrapper", "Query Null + " + in2);
                    // A null stream, meaning a non-200 status or a failed request, stores nothing
                    // and returns null.
                    if (in2 != null) {
                        // The time is taken before parsing, so the entry's age counts from when
                        // the request finished.
                        long now = System.currentTimeMillis();
                        result = parseFromStream(in2, type);
                        try {
                            byte[] objData = ApiParams.serialize(result);
                            CacheEntry newentry = new CacheEntry(key, type, ttl, now, -1, objData);
                            // A feed is stored only when it holds at least one group; an empty or
                            // null feed removes the key instead.
                            if (type == "feed") {
                                SocialFeedResponse nfr = (SocialFeedResponse) result;
                                if (nfr != null && nfr.getNewsfeed() != null && nfr.getNewsfeed().size() > 0) {
                                    cache.put(newentry);
                                    AppUtils.logDebug("RequestWrapper", "NFC not null");
                                } else {
                                    cache.remove(key);
                                }
                            } else {
                                // Other tags are stored first, then the checks below undo the put
                                // for unusable results. For example, a "QueryArrayList" search
                                // with zero restaurant items is stored and then removed, so the
                                // next call goes back to the network.
                                cache.put(newentry);
                            }
                            if (result != null) {
                                if (type.equals("QueryArrayList")) {
                                    SearchResults searchresult = (SearchResults) result;

                                    if (searchresult.getRestaurantItems().size() == 0)
                                        cache.remove(key);
                                }

                            } else {
                                AppUtils.logDebug("RequestWrapper", "Parsed Obj null");
                                cache.remove(key);
                            }
                        } catch (OutOfMemoryError err) {
                            CrashReporter.logException(err);
                        }
                    }
                } else {
                    // The entry's own stored tag is not compared; the type argument alone decides
                    // how the bytes are read.
                    byte[] data = entry.getData();
                    long now;
                    try {
                        result = deserialize(data, type);
                    } catch (IOException e) {
                        // unreadable cache entry: fetch again and store the fresh copy
                        AppUtils.logDebug("Error", "Deserialization Error IO 2");
                        CrashReporter.logException(e);
                        // The fresh copy replaces the entry under the same key with a new store
                        // time, and is returned even when the stale bytes could not be used.
                        InputStream newin = openHttpStream(key);
                        now = System.currentTimeMillis();
                        result = parseFromStream(newin, type);
                        try {
                            byte[] objData = ApiParams.serialize(result);
                            CacheEntry newentry = new CacheEntry(key, type, ttl, now, -1, objData);
                            cache.put(newentry);
                        } catch (IOException ex) {
                            CrashReporter.logException(ex);
                            AppUtils.logDebug("Error", "Serialization Error");
                            return null;
                        } catch (java.lang.OutOfMemoryError err) {
                            CrashReporter.logException(err);
                            return null;
                        }

                        return result;
                    } catch (ClassNotFoundException e) {
                        CrashReporter.logException(e);
                        return result;
                    } catch (Exception ex) {
                        CrashReporter.logException(ex);
                        return result;
                    }

                    // Example: with a TTL of 300 and a store time T, a null result or an empty
                    // "QueryArrayList" read before T + 300000 ms is removed. After that point the
                    // entry stays and is still returned.
                    if (entry.getTtl() != -1) {
                        now = System.currentTimeMillis();
                        // only entries that have not expired yet are checked for empty results
                        if (now < entry.getTime() + entry.getTtl() * 1000) {
                            if (result != null) {

                                if (type.equals("QueryArrayList")) {
                                    SearchResults searchresult = (SearchResults) result;

                                    if (searchresult.getRestaurantItems().size() == 0)
                                        cache.remove(key);
                                }

                            } else {
                                cache.remove(key);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Runtime failures anywhere above are logged here, and whatever result was set before
            // the failure is returned.
            CrashReporter.logException(e);
        }

        return result;
    }

    /**
     * The object stored in an upload's bytes (a serialized feed group); null when they can't be
     * read.
     */
    public static Object getCachedObject(byte[] data, String type) {
        // A null array gives null without touching the stream code.
        try {
            return data == null ? null : deserialize(data, type);
        } catch (IOException | ClassNotFoundException e) {
            CrashReporter.logException(e);
            return null;
        }
    }

    /**
     * Reads the store only and never the network. An expired entry is still deserialized and
     * returned, and then removed, so the next read misses. Example: with a TTL of 60 and a store
     * time T, a read at T + 61000 ms returns the object and deletes it. "CITYDETAIL" never expires
     * here, whether it is named by the stored tag or the requested one.
     */
    public static Object getCachedObject(String key, String type)
    {
        Object result = null;
        if(cache != null)
        {
            CacheEntry entry = null;
            entry = cache.get(key);
            if (entry != null) {
                byte[] data = entry.getData();
                long now;
                try {
                    // A failed read returns null but leaves the entry, because the removal below
                    // is never reached.
                    result = deserialize(data, type);
                } catch (IOException e) {
                    CrashReporter.logException(e);
                    return result;
                } catch (ClassNotFoundException e) {
                    CrashReporter.logException(e);
                    return result;
                }

                if (entry.getTtl() != -1) {
                    now = System.currentTimeMillis();
                    if (!entry.getType().equals("CITYDETAIL") && !type.equals("CITYDETAIL") && now >= entry.getTime() + entry.getTtl() * 1000) {
                        cache.remove(key);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Chooses update for an existing key and put for a new one; both write an entry stamped with
     * the current time. A serialization failure is only written to the debug log and nothing is
     * stored. The store must be set, since the lookup here is outside any try.
     */
    public static void putInCache(String key, Object obj, String type, int ttl) {
        CacheEntry kitkatentry = cache.get(key);
        if(kitkatentry != null) {
            try {
                byte[] objData = ApiParams.serialize(obj);
                long now = System.currentTimeMillis();
                CacheEntry newentry = new CacheEntry(key, type, ttl, now, -1, objData);
                cache.update(newentry);

            } catch (Exception e) {
                AppUtils.logDebug("Error", "Serialization Error");
            } catch (java.lang.OutOfMemoryError err) {
                CrashReporter.logException(err);
            }
        }else {
            try {
                byte[] objData = ApiParams.serialize(obj);
                long now = System.currentTimeMillis();
                CacheEntry newentry = new CacheEntry(key, type, ttl, now, -1, objData);
                cache.put(newentry);
            } catch (Exception e) {
                AppUtils.logDebug("Error", "Serialization Error");
            } catch (java.lang.OutOfMemoryError err){
                CrashReporter.logException(err);
            }
        }
    }

    /**
     * Goes straight to the network without reading or writing the store; the same null rules as
     * openHttpStream and parseFromStream apply.
     */
    public static Object fetchFromNetwork(String key, String type, int ttl) {
        InputStream in;

        // "CITYDETAIL" is fetched through the no-fallback execute path; every other tag uses the
        // standard one.
        if(type.equals("CITYDETAIL"))
            in = openHttpStreamAlt(key);
        else
            in = openHttpStream(key);

        if(in == null)
            return null;
        else
            return parseFromStream(in, type);

    }

    /**
     * Always fetches the given page from the network first. A non-empty feed is merged into the
     * cached first page and stored under the base key. Any other non-null result is stored under
     * the full key. A null result falls back to getCachedOrFetch. Whenever a non-empty feed comes
     * back, the key must contain "&after", because indexOf would return -1 and the substring would
     * throw.
     */
    public static Object loadFeedWithMore(String key, String type, int ttl) {

        Object result;
        InputStream in2 = openHttpStream(key);
        result = parseFromStream(in2, type);
        if (result != null) {
            if (type.equals("feed")) {

                SocialFeedResponse nfr = (SocialFeedResponse) result;
                if (nfr != null && nfr.getNewsfeed() != null && nfr.getNewsfeed().size() > 0) {
                    int index = key.indexOf("&after");
                    // Cutting at "&after" gives the first page's key, which is where the merged
                    // feed is read from and written back to.
                    key = key.substring(0, index);
                    int nfrsize = nfr.getNewsfeed().size();
                    // fill a short page with cached items, up to 20 in total
                    if(nfrsize < 20) {
                        // Reading through getCachedObject also deletes the cached page if its TTL
                        // has passed; the merge still uses the returned object.
                        SocialFeedResponse nfrc = (SocialFeedResponse) getCachedObject(key, type);
                        if (nfrc != null) {
                            ArrayList<FeedGroup> nfc = nfrc.getNewsfeed();
                            // The "more" flag comes from the cached page, even when no cached
                            // groups end up being appended.
                            nfr.setMore(nfrc.getMore());
                            if (nfc != null && nfc.size() > 0) {
                                // Drops cached groups that are equal to fresh ones, using
                                // FeedGroup equality, so no group appears twice after the merge.
                                nfc.removeAll(nfr.getNewsfeed());
                                ArrayList<FeedGroup> nfresult = nfr.getNewsfeed();
                                // When the response asks for old items to be marked, a group with
                                // timestamp -1 and the response's minimum score is appended before
                                // the cached items. The minimum score must parse as a long, or a
                                // NumberFormatException escapes.
                                if(nfr.getRemoveOld() == 1)
                                {
                                    FeedGroup feeddate = new FeedGroup();
                                    feeddate.setTimestamp(-1);
                                    long minScore = Long.parseLong(nfr.getMinScore());
                                    feeddate.setScore(minScore);
                                    nfresult.add(feeddate);
                                    nfr.setNewsfeed(nfresult);
                                }

                                // nfrsize was counted before any marker was added. Example: 12
                                // fresh groups and 15 remaining cached ones sum to 27, which
                                // exceeds 20, so 20 - 12 = 8 cached groups are appended. With a
                                // marker the page then holds 21 groups.
                                if (nfc.size() + nfrsize > 20) {
                                    int remaininglength = 20 - nfrsize;
                                    List<FeedGroup> cachefeed = nfc.subList(0, remaininglength);
                                    nfresult.addAll(cachefeed);
                                    nfr.setNewsfeed(nfresult);

                                } else {
                                    nfresult.addAll(nfc);
                                    nfr.setNewsfeed(nfresult);
                                }
                            }
                        } else {
                            AppUtils.logDebug("feed", "news feed from cache null");
                        }

                    }

                    // The merged page overwrites the base key, so a later first-page read sees
                    // fresh groups ahead of the older cached ones. A page of 20 or more is stored
                    // unmerged.
                    putInCache(key, nfr, type, ttl);
                }

            } else {
                putInCache(key, result, type, ttl);
            }


        } else {
            // The fallback uses the full key, including "&after", so it only hits the store if
            // that exact page was stored earlier.
            result = RequestCache.getCachedOrFetch(key, type, ttl);
        }

        return result;
    }

    /**
     * Same as getCachedOrFetch, including its store-on-miss behavior.
     */
    public static Object fetchObject(String key, String type, int ttl) {
        return getCachedOrFetch(key, type, ttl);
    }

    /**
     * Store-only read with the expiry removal described at getCachedObject.
     */
    public static Object getFromCache(String key, String type) {
        return getCachedObject(key, type);
    }

    /**
     * Same as putInCache; the store must already be set.
     */
    public static void put(String key, Object obj, String type, int ttl) {
        putInCache(key, obj, type, ttl);
    }

    /**
     * Drops every stored response (on sign-out).
     */
    public static void clear() {
        // Does nothing when no store has been created yet.
        if (cache != null) {
            cache.clear();
        }
    }
}
