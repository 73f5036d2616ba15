package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZFeatureInfo;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.util.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SearchRestaurants extends ZomatoSupportFragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity mActivity;

    private OrderSDK zapp;
    private boolean showExpressMealsOnTop;

    private ArrayList<ZBanner> mTopInfoBanners;
    private ArrayList<ZBanner> mDealsBanners;
    private ArrayList<ZBanner> mRecommendedBanners;
    private ArrayList<Cuisine> mDeliveryCuisinesFilters;
    private int width;
    
    private String topBannersHeaderText;
    private String dealsBannersHeaderText;
    private String recommendationsBannersHeaderText;

    private String resListString;
    private String appendUrlParams;
    
    private ZBanner mTreatsPlanInfo;
    
    int mDeliverySubzoneId;
    int mExcludedResId;

    private SharedPreferences prefs;
    
    String currentUrl, mSuggestionUrl;
    ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants;
    ConcurrentHashMap<Integer, Restaurant> mSuggestedRestaurantsHashMap;
    RestaurantSuggestionResponse suggestedRestaurantResponse;
    int suggestedResultCount, mMultipleModeAvail;
    boolean isDelivery;
    private String cuisineIDs;
    private ZFeatureInfo newZFeatureInfo;
    private boolean isSearchBarHidden;
    private int mPreOrderEventId;

    /*
     * Fetches the suggested restaurant categories in the background.
     */
    private class GetOrderingSuggestions extends AsyncTask<Object, Void, ArrayList<RestaurantSuggestionResponse.RestaurantCategory>> {
        RestaurantSuggestionResponse restaurantSuggestionResponse = new RestaurantSuggestionResponse();
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants , finalRestaurantCategories ;
        private String mMode;
        
        public GetOrderingSuggestions() {
        	finalRestaurantCategories = new ArrayList<>();
            mMode = "";
		}

		@Override
        protected ArrayList<RestaurantSuggestionResponse.RestaurantCategory> doInBackground(Object... params) {
            try{
            
                int position = 0;
                String url = "";
	            // Preferences are loaded on first use. Mode 0 is MODE_PRIVATE.
	            if(prefs == null){
	            	prefs = mActivity.getSharedPreferences("application_settings", 0);
	            }
                
                // Both arguments are optional. A missing or wrongly typed value leaves position at
                // 0 or the mode at "".
                if (params.length > 0 && params[0] instanceof Integer) {
                    position = ((Integer) params[0]).intValue();
                }
                if (params.length > 1 && params[1] instanceof String) {
                	mMode = (String) params[1];
                }
                ZUtil.ZLog("mode", "doInBackground "+mMode);
                
                String promo_param = prefs.getString("promo_param", "");
                
                String addImageSizeInfo = getImageSizeInformationStringForUrl();
                String addBannerImageSizeInfo = SearchRestaurants.getBannerImageSizeInfo(width);
				// Without position 1 and with a known location (lat or lon nonzero), the query
				// uses coordinates alone. Otherwise it also sends mDeliverySubzoneId, and position
				// 1 always takes this path.
				if ((position != 1) && (zapp.lat != 0 || zapp.lon != 0)) {
					url = ApiClient.getDeviceId()
							+ "order/search.json?user_id="
							+ prefs.getInt("uid", 0) + "&lat="
							+ zapp.lat + "&lon="
							+ zapp.lon + "&presentlat="
							+ zapp.lat + "&presentlon="
							+ zapp.lon + "&excluded_res_id="
							+ mExcludedResId + addImageSizeInfo
							+ addBannerImageSizeInfo ;
				} else {

					url = ApiClient.getDeviceId()
							+ "order/search.json?delivery_subzone_id="
							+ mDeliverySubzoneId + "&user_id="
							+ prefs.getInt("uid", 0) + "&lat="
							+ zapp.lat + "&lon="
							+ zapp.lon + "&presentlat="
							+ zapp.lat + "&presentlon="
							+ zapp.lon + "&excluded_res_id="
							+ mExcludedResId + addImageSizeInfo
							+ addBannerImageSizeInfo ;
				}
				// The delivery or pickup mode is sent only when mMultipleModeAvail is exactly 1.
				if(mMultipleModeAvail == 1){
					url += "&mode="+((isDelivery) ? "delivery":"pickup");
					
				}
				url = getAddressIdAddedURL(url, true) ;
				// event_id is added only for positive ids.
				if(mPreOrderEventId>0)
					url += "&event_id="+mPreOrderEventId;
				String filterOptionsParamString = getFilterString();
				if(!StringUtils.isBlank(filterOptionsParamString)){
					url += filterOptionsParamString;
				}
				// res_ids and the extra parameters are appended only when non-blank after
				// trimming.
				if(resListString!=null && resListString.trim().length()>0)
					url += "&res_ids=" + resListString;
				if(appendUrlParams !=null && appendUrlParams.trim().length()>0)
					url += "&" + appendUrlParams;
				
				// Both URLs are saved before the common query params and promo_param are added, so
				// they hold only the search-specific parameters.
				currentUrl = url;
                mSuggestionUrl = url;
				url += com.zomato.commons.network.params.ApiParams.getCommonQueryParams();
				if(!promo_param.equalsIgnoreCase(""))
					url += "&" + promo_param;
				
				ZUtil.ZLog("url", url);
                // 60 * 60 * 24 = 86400, the number of seconds in a day.
                restaurantSuggestionResponse = (RestaurantSuggestionResponse) RequestWrapper.RequestHttp(url, "ORDERING_SUGGESTIONS", 60 * 60 * 24);
                // On a null response every fragment field below keeps its previous value. These
                // fields are written from the background thread.
                if(restaurantSuggestionResponse != null){
                	mTopInfoBanners = restaurantSuggestionResponse.getTopBannerList();
                	mDealsBanners = restaurantSuggestionResponse.getBannerList();
                	mRecommendedBanners = restaurantSuggestionResponse.getRecommendedBannersList();
                	suggestedRestaurantResponse = restaurantSuggestionResponse;
                	cuisineIDs = suggestedRestaurantResponse.getCuisinesID();
                	suggestedRestaurants = restaurantSuggestionResponse.getCategories();
                	mDeliveryCuisinesFilters = restaurantSuggestionResponse.getListDeliveryCuisines();
                	showExpressMealsOnTop = restaurantSuggestionResponse.isShouldMealsBeOnTop();
                	topBannersHeaderText = restaurantSuggestionResponse.getTopBannerTitle();
                	dealsBannersHeaderText = restaurantSuggestionResponse.getNormalBannerTitle();
                	recommendationsBannersHeaderText = restaurantSuggestionResponse.getRecommendedBannerTitle();
                	newZFeatureInfo = restaurantSuggestionResponse.getFeatureInfo();
                	isSearchBarHidden = restaurantSuggestionResponse.getHideSearchBar();
                	mTreatsPlanInfo = restaurantSuggestionResponse.getTreatsPlanInfo();
                }
                // This is the task's own suggestedRestaurants, which shadows the fragment field.
                // It stays null when the request returned null or threw first.
                if(suggestedRestaurants != null)
                	finalRestaurantCategories.addAll(suggestedRestaurants);
                
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            if(suggestedRestaurants !=null && finalRestaurantCategories!= null && finalRestaurantCategories.size() > 0 && finalRestaurantCategories.get(0) != null && finalRestaurantCategories.get(0).getRestaurants() != null){
            	// The count and the id map come only from the first category.
            	suggestedResultCount = finalRestaurantCategories.get(0).getRestaurants().size();
            	mSuggestedRestaurantsHashMap.clear();
                try {
                    mSuggestedRestaurantsHashMap.clear();
                	// The shared map is filled only after the whole loop succeeds. An exception
                	// mid-loop leaves it empty rather than half-filled. With duplicate ids, the
                	// later restaurant wins.
                	HashMap<Integer, Restaurant> tempMap = new HashMap<Integer, Restaurant>();
                	for(Restaurant restaurant : finalRestaurantCategories.get(0).getRestaurants()){
                		tempMap.put(restaurant.getId(), restaurant);
                	}
                	mSuggestedRestaurantsHashMap.putAll(tempMap);
                }
                catch (Exception e){
                    CrashReporter.logException(e);
                }
				// The fragment's list is cleared and refilled outside any try, so it must be
				// non-null before the task runs.
				SearchRestaurants.this.suggestedRestaurants.clear();
            	for(RestaurantSuggestionResponse.RestaurantCategory category : finalRestaurantCategories){
            		SearchRestaurants.this.suggestedRestaurants.add(category);
            	}
            }
        	// This is never null. It is empty when nothing was fetched.
        	return finalRestaurantCategories;
        }

	}

}
