package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZInstruction;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.zomato.bridge.BridgeMessage;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.image.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchRestaurants extends ZomatoSupportFragment implements SwipeRefreshLayout.OnRefreshListener{

	private Activity mActivity;

	/*
	 * My views and Variables
	 */
	View footerView;
	StickyHeaderWrapperExpandableListAdapter mRestaurantWrapperAdapter;

	private boolean destroyed;

	/*
	 * Variables for saving and restoring search restaurants
	 */

	ArrayList<RestaurantSuggestionResponse.RestaurantCategory> suggestedRestaurants;
	int LOAD_MORE_TYPE_SEARCH;
	int LOAD_MORE_TYPE_SUGGESTION;

	RestaurantSuggestionResponse suggestedRestaurantResponse;
	ConcurrentHashMap<Integer, Restaurant> mSuggestedRestaurantsHashMap;
	int mDeliverySubzoneId;
	String mDeliverySubzoneName;
	int suggestedResultCount;
	int searchResultCount;
	boolean loadingMoreRestaurants;
	View searchTabLayout;
	private LayoutInflater inflater;
	String placeHolderImage;
	private String cuisineIDs;
	private String mSearchQuery;

	private class LoadMoreRestaurants extends AsyncTask<Void, Void, ArrayList<RestaurantSuggestionResponse.RestaurantCategory>> {

		RestaurantSuggestionResponse restaurantSuggestionResponse = new RestaurantSuggestionResponse();
		String url = "";
		/**
		 * Only a fallback; the constructor always overwrites it with the caller's type.
		 */
		int type = LOAD_MORE_TYPE_SUGGESTION;

		public LoadMoreRestaurants(int type, String url) {
			super();
			this.type = type;
			// The common API parameters are appended here, so callers pass the URL without them.
			this.url = url + ApiParams.getCommonParams();
		}

		@Override
		protected void onPreExecute() {
			// The footer is touched only while the fragment is attached. When it is not,
			// loadingMoreRestaurants also stays unchanged.
			if (isAdded()) {
				loadingMoreRestaurants = true;
				footerView.setVisibility(View.VISIBLE);
				footerView.findViewById(R.id.footer_retry_text).setVisibility(View.GONE);
				footerView.findViewById(R.id.footer_progress_bar_small).setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<RestaurantSuggestionResponse.RestaurantCategory> doInBackground(Void... arg0) {
			try {
				ZUtil.ZLog("url", url);
				// A null result skips the merge below and leaves the accumulated data untouched.
				restaurantSuggestionResponse = (RestaurantSuggestionResponse) (RequestWrapper.RequestHttp(url, "ORDERING_SUGGESTIONS", 86400));
				if (restaurantSuggestionResponse != null) {
					// The new page is merged into the accumulated response, and the shared list is
					// then re-read from it. The merge runs on the background thread, not the UI
					// thread.
					suggestedRestaurantResponse.appendResponse(restaurantSuggestionResponse, mSuggestedRestaurantsHashMap);
					suggestedRestaurants = suggestedRestaurantResponse.getCategories();
					cuisineIDs = restaurantSuggestionResponse.getCuisinesID();
				}
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
			// This returns the whole accumulated list, not just this page. After a failed or empty
			// fetch it still returns the earlier pages, which is why onPostExecute also checks the
			// page itself.
			return suggestedRestaurants;
		}

		@Override
		protected void onPostExecute(ArrayList<RestaurantSuggestionResponse.RestaurantCategory> categories) {

			try {
				// The task can finish after the fragment is detached or destroyed, so the views
				// are only updated while it is still live.
				if (isAdded() && !destroyed) {
					loadingMoreRestaurants = false;
					searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

					// The page counts as loaded only if its first category has a restaurant list.
					// An exception in doInBackground leaves the empty instance from the field
					// initializer, and that instance fails this check.
					if ((restaurantSuggestionResponse != null) && ((categories != null) && !categories.isEmpty()) && (restaurantSuggestionResponse.getCategories() != null) && (restaurantSuggestionResponse.getCategories().size() > 0) && (restaurantSuggestionResponse.getCategories().get(0).getRestaurants() != null)) {


						if (type == LOAD_MORE_TYPE_SEARCH) {

							// This is a running total across pages, but only the first category of
							// each page is counted. For example, pages of 10 and 8 restaurants log
							// 10 and then 18.
							searchResultCount = searchResultCount
									+ restaurantSuggestionResponse.getCategories().get(0).getRestaurants().size();
							AnalyticsTracker.track(AnalyticsEventBuilder.create()
									.name("O2HomePageLoaded").value(String.valueOf(searchResultCount))
									.build());
						} else {

							suggestedResultCount = suggestedResultCount
									+ restaurantSuggestionResponse.getCategories().get(0).getRestaurants().size();
							AnalyticsTracker.track(AnalyticsEventBuilder.create()
									.name("O2HomePageLoaded").value(String.valueOf(suggestedResultCount))
									.build());

                            //send data to jumbo
                            if (suggestedRestaurantResponse != null && suggestedRestaurantResponse.getCategories() != null && restaurantSuggestionResponse != null && restaurantSuggestionResponse.getCategories() != null) {
                                // The first argument is the accumulated first category, used only
                                // to rank ad positions. The second is this page's restaurants,
                                // which are the ones actually reported.
                                sendDataToJumbo(suggestedRestaurantResponse.getCategories().get(0).getRestaurants(), restaurantSuggestionResponse.getCategories().get(0).getRestaurants(), null, "serve");
                            }
						}




						// The footer stays visible as the load-more indicator only while the
						// server reports more pages.
						if (restaurantSuggestionResponse.hasMore()) {
							footerView.setVisibility(View.VISIBLE);
						} else {
							footerView.setVisibility(View.GONE);
						}
                        mRestaurantWrapperAdapter.notifyDataSetChanged();
					} else {
                        // Failure or an empty page: offline shows the retry text in place of the
                        // spinner, while online hides the footer so no further load is offered.
                        if (!ApiParams.isConnected(mActivity.getApplicationContext())) {

                            if (footerView.getVisibility() != View.VISIBLE) {
                                footerView.setVisibility(View.VISIBLE);
                            }
                            footerView.findViewById(R.id.footer_retry_text).setVisibility(View.VISIBLE);
                            footerView.findViewById(R.id.footer_progress_bar_small).setVisibility(View.GONE);

                        } else {
                            footerView.setVisibility(View.GONE);
                        }
					}
				}
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
		}
	}

	/**
	 * A null instruction yields an empty placeholder View, so callers always get a non-null view.
	 */
	private View bindInstructionDataToInstructionItemView(ZInstruction suggestedInstruction) {
		View instructionView;
		if (suggestedInstruction == null) {
			instructionView= new View(getContext());
		} else {
			// This is inflated without a parent, so root layout params from the XML are not
			// applied.
			instructionView = inflater.inflate(R.layout.ordering_instructions_item, null);
			ZImageView image = (ZImageView) instructionView.findViewById(R.id.instruction_image);
			ZTextView text = (ZTextView)  instructionView.findViewById(R.id.instruction_item_label);
			ZTextView desc = (ZTextView)  instructionView.findViewById(R.id.instruction_item_text);
			text.setText(suggestedInstruction.getTitle());
			desc.setText(suggestedInstruction.getSubtitle());
			ImageLoader.loadImage(image, null, suggestedInstruction.getImageUrl(), 0, ZUtil.getImageLoadingListener(image, false, placeHolderImage));
		}
		return instructionView;
	}

	private void sendToJumboHomeSearchResultsShownEvent(int searchResultCount) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .name("O2HomeSearchResultsShown").value(String.valueOf(searchResultCount))
                .build());
	}
    private void sendToJumboHomePageLoadedEvent(int suggestedResultCount, String deepLinkUrl) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .name("O2HomePageLoaded")
                .value(String.valueOf(suggestedResultCount))
                .label(deepLinkUrl)
                .build());
    }
    /**
     * Each attribute is added only when present. A position of 0 is kept here, unlike
     * ResultPosition in the search-click event.
     */
    private void logCleverTapO2HomeBannerClickedEvent(ZBanner banner, int position){
        HashMap<String, Object> eventAttributes = new HashMap<>();
        if (!StringUtils.isBlank(banner.getTagline())) {
            eventAttributes.put("BannerLabel", banner.getTagline());
        }
        if (!StringUtils.isBlank(banner.getTitle())) {
            eventAttributes.put("Title", banner.getTitle());
        }
        if (!StringUtils.isBlank(banner.getSubTitle())) {
            eventAttributes.put("Description", banner.getSubTitle());
        }
        if (position > -1)
            eventAttributes.put("Position", position);
        if (mDeliverySubzoneId > -1)
            eventAttributes.put("DeliverySubzoneID", mDeliverySubzoneId);
        if (!StringUtils.isBlank(mDeliverySubzoneName)) {
            eventAttributes.put("DeliverySubzone", mDeliverySubzoneName);
        }
        Analytics.sendEvent(BridgeMessage.builder().name("O2HomeBannerClicked").extras(eventAttributes).async(true).persistent(true).silent(true).build());
    }

    /**
     * @param restaurants sent all restaurants
     * @param adCarouselClicked clicked restaurant
     * @return the 1-based position of the clicked restaurant, or -1 if it is not in the list
     */
    public int indexOfRestaurant(List<Restaurant> restaurants, Restaurant adCarouselClicked) {
        for (int i = 0; i < restaurants.size(); i++) {
            if (restaurants.get(i).getId() == adCarouselClicked.getId()) {
                return i + 1;
            }
        }
        return -1;
    }

    private void logCleverTapO2HomeViewedEvent(){
        HashMap<String, Object> eventAttributes = new HashMap<>();
        if (mDeliverySubzoneId > -1)
            eventAttributes.put("DeliverySubzoneID", mDeliverySubzoneId);
        if (!StringUtils.isBlank(mDeliverySubzoneName)) {
            eventAttributes.put("DeliverySubzone", mDeliverySubzoneName);
        }
        Analytics.sendEvent(BridgeMessage.builder().name("O2HomeViewed").extras(eventAttributes).async(true).persistent(true).silent(true).build());
    }

    private void logCleverTapO2SearchResultClicked(Restaurant restaurant, int searchResultPosition){
        HashMap<String, Object> eventAttributes = new HashMap<>();
        if (restaurant!=null){
            eventAttributes.putAll(Analytics.getBaseRestaurantParams(restaurant));
            eventAttributes.putAll(OrderSDK.getO2RestaurantDataSearchClick(restaurant));
        }
        // Only positive positions are sent, which matches the 1-based values from
        // indexOfRestaurant.
        if (searchResultPosition > 0)
            eventAttributes.put("ResultPosition", searchResultPosition);
        if (mDeliverySubzoneId > -1)
            eventAttributes.put("DeliverySubzoneID", mDeliverySubzoneId);
        if (!StringUtils.isBlank(mDeliverySubzoneName)) {
            eventAttributes.put("DeliverySubzone", mDeliverySubzoneName);
        }
        if (!StringUtils.isBlank(mSearchQuery)) {
            eventAttributes.put("SearchQuery", mSearchQuery);
        }
        Analytics.sendEvent(BridgeMessage.builder().name("O2SearchResultClicked").extras(eventAttributes).async(true).persistent(true).silent(true).build());
    }

    /**
     * The precedence is fixed. A searched list wins, and each entry is ranked within the suggested
     * list if given, otherwise within the searched list itself. The carousel click is used only
     * when there is no searched list. Otherwise every suggested restaurant is reported.
     */
    public void sendDataToJumbo(List<Restaurant> suggestedRestaurants, List<Restaurant> searchedRestaurants, Restaurant adCarouselClicked, String action){
        if (searchedRestaurants != null) {
            for (Restaurant searchRestaurant : searchedRestaurants) {
                if (suggestedRestaurants != null) {
                    sendRestaurantDataToJumbo(suggestedRestaurants, searchRestaurant, action);
                } else {
                    sendRestaurantDataToJumbo(searchedRestaurants, searchRestaurant, action);
                }
            }
        }else if (adCarouselClicked != null){
            sendRestaurantDataToJumbo(suggestedRestaurants, adCarouselClicked, action);
        } else if (suggestedRestaurants != null) {
            for (Restaurant suggestedRestaurant : suggestedRestaurants) {
                sendRestaurantDataToJumbo(suggestedRestaurants, suggestedRestaurant, action);
            }
        }
    }

    public void sendRestaurantDataToJumbo(List<Restaurant> suggestedRestaurants, Restaurant restaurant, String action){
        // Only restaurants flagged as ads are sent. The boosted-ad check below is independent, so
        // one restaurant can produce both events.
        if ((restaurant!=null) && restaurant.isShouldTrackAsAd()){
            Map dataMap = new HashMap<>();
            dataMap.put("action", action);
            dataMap.put("isNewAd", restaurant.getAdType());
            if (suggestedRestaurants != null){
                // This is the 1-based position as a string, for example "3" for the third entry. A
                // single space is sent when the restaurant is not in the list, and the key is
                // omitted when there is no list.
                dataMap.put("ad_position", indexOfRestaurant(suggestedRestaurants, restaurant)!=-1?indexOfRestaurant(suggestedRestaurants, restaurant)+"":" ");
            }
            dataMap.put("banner_id", restaurant.getIsO2Ad()+"");
            dataMap.put("entity_type","restaurant");
            dataMap.put("entity_id", restaurant.getId()+"");
            dataMap.put("slider_sequence", restaurant.getAdPosition()+"");
            dataMap.put("display_page", "o2_search");
            dataMap.put("location_id", mDeliverySubzoneId+"");
            dataMap.put("location_type", "dsz");
            dataMap.put("version","2");
            dataMap.put("data", getFilterJsonObject().toString());
            AnalyticsTracker.trackData("jadtracking", dataMap,"","");
        }
        if ((restaurant!=null)&&restaurant.isBoostedAd()){
            ZTracker.trackBoostedAd(restaurant, action);
        }

    }

    /**
     * The children are served straight from categories. objects and filtered are flattened copies
     * that getChild never reads.
     */
    private class RestaurantCategoryAdapter extends BaseExpandableListAdapter {
        public ArrayList<Restaurant> objects = new ArrayList<>();
        public ArrayList<Restaurant> filtered = new ArrayList<>();
        ArrayList<RestaurantSuggestionResponse.RestaurantCategory> categories = new ArrayList<>();
        int colorName;
        int colorLocality;
        StickyHeaderExpandableListView categoryListView;
        private Filter filter;

        public RestaurantCategoryAdapter(ArrayList<RestaurantSuggestionResponse.RestaurantCategory> categories, StickyHeaderExpandableListView categoryListView) {
            this.categories = categories;
            this.categoryListView = categoryListView;
            // Every category must have a non-null restaurant list here, because adding a null
            // collection to an ArrayList throws.
            for (RestaurantSuggestionResponse.RestaurantCategory category:this.categories) {
                objects.addAll(category.getRestaurants());
            }
            // The cloned list is separate but holds the same Restaurant instances, so changes to a
            // restaurant show in both.
            filtered = (ArrayList<Restaurant>) objects.clone();

            colorName = mActivity.getResources().getColor(R.color.color_text_grey);
            colorLocality = mActivity.getResources().getColor(R.color.color_text_grey);
        }

        @Override
        public int getGroupCount() {
            return categories.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group headers always render as empty views, so only the child rows are visible.
            View convertViewNew = new View(getContext());
            return convertViewNew;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Out-of-range or incomplete groups report zero children instead of throwing.
            if (categories != null &&
                    categories.size() > groupPosition &&
                    categories.get(groupPosition) != null &&
                    categories.get(groupPosition).getRestaurants() != null) {
                return categories.get(groupPosition).getRestaurants().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // There is no guard here. This relies on positions staying within getChildrenCount.
            return categories.get(groupPosition).getRestaurants().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // IDs are list positions, so they are not stable when data is appended or reordered.
            return childPosition;
        }

        private int suggestionListLastViewedPosition = 0;
    }
}
