package com.library.zomato.ordering.order.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.firstRunOverlay.ShowcaseView;
import com.library.zomato.ordering.order.RestaurantListActivity;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.EditTextStandardBackPress;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.SwipeRefreshHeaderLayout;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.uikit.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchRestaurants extends ZomatoSupportFragment implements SwipeRefreshLayout.OnRefreshListener {
	private OrderSDK zapp;

	private SharedPreferences prefs;
	private LayoutInflater inflater;
	private Activity mActivity;
	private int height;
	private int width;
	private int onscroll;
	int mImageSize;
	int mExcludedResId;
	int mDeliverySubzoneId;
	View footerView;
	StickyHeaderExpandableListView mRestaurantList;

	public boolean isSearchActive;
	View searchTabLayout;
	boolean isDelivery, isPickup;
	ColorMatrixColorFilter mGreyscaleFilter;
	boolean loadingMoreRestaurants;
	String currentUrl;
	EditTextStandardBackPress searchText;


	private boolean isLeftTabSelected;
	private boolean isRightTabSelected;

	String APPLICATION_ID;
	private String resListString;
    private String mPreferredMode;
	private String cuisineIDs;
	private HashMap<String, String> filterMap;

    private View mGetView;
	private String mSearchQuery;
	private boolean cancelSearch;
	private Fragment mFragment;
	private ShowcaseView showcaseView;

	private static int preLRestaurantImageWidth = 85;
	int mOldRestaurantSnippetImageHeight;
	int mOldRestaurantSnippetImageWidth;
	private int searchListLastViewedPosition;
	private boolean showListHeaders;
	private boolean isStartTypingJumboEventSent;
	private int mPreOrderEventId;
    private SwipeRefreshHeaderLayout mAllPullToRefreshLayout;
	private NoContentView noContentView;
	private View autoDetectLocationButton;
	private View manuallySelectLocationButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mFragment = this;
		mGetView = getView();

		prefs = mActivity.getSharedPreferences("application_settings", 0);

		zapp = OrderSDK.getInstance();

		APPLICATION_ID = prefs.getString("app_id", "");

		ColorMatrix matrix = new ColorMatrix();
		// A saturation of 0 turns the filter into a greyscale filter.
		matrix.setSaturation(0);

		mGreyscaleFilter = new ColorMatrixColorFilter(matrix);

		inflater = LayoutInflater.from(mActivity);

		// A subzone of 0 means none is chosen. retry() treats any value below 1 as missing.
		mDeliverySubzoneId = prefs.getInt("PREF_KEY_SUBZONE_ID", 0);

		Bundle restaurantArguments = getArguments();

		if (restaurantArguments != null) {

			// The excluded restaurant id stays 0 unless the key is present.
			if (restaurantArguments.containsKey("BUNDLE_KEY_EXCLUDED_RESID")) {
				mExcludedResId = restaurantArguments.getInt("BUNDLE_KEY_EXCLUDED_RESID", 0);
			}

		}
		int mDeliveryCityId = 0;
		if (zapp.currentCity < 1) {
			mDeliveryCityId = zapp.city_id;
		}

		width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a display 1080px wide gives an image size of 135px.
		mImageSize = width / 8;
		
		// searchTabLayout must be set before fixSizes(), which looks up every view through it.
		searchTabLayout = mGetView;
		
		fixSizes();

		searchTabLayout.findViewById(R.id.filters).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showcaseView != null && showcaseView.isShowing()) {
					showcaseView.hide();
				}

				AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeFilterClicked").build());

				isStartTypingJumboEventSent = false;
				UiUtils.hideKeyboard(mActivity);
				searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

				if (mActivity instanceof ZomatoOrderingHome) {
					((ZomatoOrderingHome) mActivity).showFilterFragment(cuisineIDs, filterMap);

				} else if (mActivity instanceof RestaurantListActivity) {
					((RestaurantListActivity) mActivity).showFilterFragment(cuisineIDs, filterMap);

				}

			}
		});

		// The footer is inflated without a parent, so its layout params come from the list when it
		// is added. Its retry text starts hidden.
		footerView = inflater.inflate(R.layout.ordering_footer, null);
		footerView.findViewById(R.id.footer_retry_text).setVisibility(View.GONE);

		footerView.findViewById(R.id.footer_retry_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});



		mGetView.findViewById(R.id.mode_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing, so it triggers no extra
				// refresh.
				if (!isLeftTabSelected) {

					isLeftTabSelected = true;
					isRightTabSelected = false;

                    // The mode comes from the tab's visible text, not from which side was tapped.
                    // Any label other than "delivery" (in any case) selects pickup.
                    if("delivery".equalsIgnoreCase(((TextView) mGetView.findViewById(R.id.mode_left)).getText().toString())) {
                        mPreferredMode = "delivery";
                        isDelivery = true;
                        isPickup = false;
                    } else {
                        mPreferredMode = "pickup";
                        isDelivery = false;
                        isPickup = true;
                    }

					((TextView) mGetView.findViewById(R.id.mode_left)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
					((TextView) mGetView.findViewById(R.id.mode_right)).setTextColor(mActivity.getResources().getColorStateList(R.color.z_red_feedback));

					mGetView.findViewById(R.id.mode_left).setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_left));
					mGetView.findViewById(R.id.mode_right).setBackgroundDrawable(
							mActivity.getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_right));

					refresh(null, true, false);

				}
			}
		});

		mGetView.findViewById(R.id.mode_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRightTabSelected) {

					isLeftTabSelected = false;
					isRightTabSelected = true;

                    if("delivery".equalsIgnoreCase(((TextView) mGetView.findViewById(R.id.mode_right)).getText().toString())) {
                        mPreferredMode = "delivery";
                        isDelivery = true;
                        isPickup = false;
                    }else {
                        mPreferredMode = "pickup";
                        isDelivery = false;
                        isPickup = true;
                    }


					((TextView) mGetView.findViewById(R.id.mode_right)).setTextColor(mActivity.getResources().getColor(R.color.color_white));
					((TextView) mGetView.findViewById(R.id.mode_left)).setTextColor(mActivity.getResources().getColorStateList(
							R.color.z_red_feedback));

					mGetView.findViewById(R.id.mode_right).setBackgroundDrawable(
							mActivity.getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_right));

					mGetView.findViewById(R.id.mode_left).setBackgroundDrawable(
							mActivity.getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_left));

					refresh(null, true, false);

				}
			}
		});

		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		// fixSizes() assigns mRestaurantList, so it must run before this line. The count check
		// keeps the footer from being added twice if this method runs again on the same list view.
		if (mRestaurantList.getFooterViewsCount() == 0) {
			mRestaurantList.addFooterView(footerView);

		}
		// The footer stays hidden until there is another page to show.
		footerView.setVisibility(View.GONE);
		setRestaurantSnippetImageSizes();

		// Restaurants are loaded from here only inside RestaurantListActivity with arguments.
		// Sources are tried in order: res_ids, then event_id, then a deeplink query. A deeplink
		// query is turned into filters rather than loaded directly.
		if (mActivity instanceof RestaurantListActivity && restaurantArguments != null) {
			showListHeaders = false;
			// A locality id wins over deliverySubzoneId. Either one overrides the subzone read
			// from preferences.
			if (restaurantArguments.containsKey("BUNDLE_KEY_LOCALITY_ID")) {
				mDeliverySubzoneId = restaurantArguments.getInt("BUNDLE_KEY_LOCALITY_ID");
			} else if (restaurantArguments.containsKey("deliverySubzoneId")) {
				mDeliverySubzoneId = restaurantArguments.getInt("deliverySubzoneId");
			}
			if (restaurantArguments.containsKey("res_ids")) {
				resListString = restaurantArguments.getString("res_ids");
				refreshRestaurants(false);
			} else if (restaurantArguments.containsKey("event_id")) {
				mPreOrderEventId = restaurantArguments.getInt("event_id");
				refreshRestaurants(false);
			} else if(restaurantArguments.containsKey("o2_deeplink_search_query")) {
				passFilterData(createFilterMapFromQuery(restaurantArguments.getString("o2_deeplink_search_query")));
			} else {
				refreshRestaurants(false);
			}

		}

	}

	// Turns a "key=value&key=value" query into a filter map, sorted by popularity by default
	private HashMap<String, String> createFilterMapFromQuery(String query) {
		HashMap<String, String> filterMap = new HashMap<>();
		filterMap.put("sort", "popular");
		if(!StringUtils.isBlank(query)) {
			List<String> qsList = new ArrayList<>();
			if(!StringUtils.isBlank(query)) {
				if (query.contains("&")) {
					// Arrays.asList returns a fixed-size list. That works here only because the
					// list is read and never added to.
					qsList = Arrays.asList(query.split("\\s*&\\s*"));
				} else {
					qsList.add(query);
				}
			}
			for (int i = 0; i < qsList.size(); i++) {
				// Pieces without exactly one '=' are skipped, such as "flag" or "a=b=c". This
				// split also drops an empty value, so "a=" is skipped too.
				String entry[] = qsList.get(i).split("=");
				if (entry != null && entry.length == 2) {
					filterMap.put(entry[0], entry[1]);
				}

			}
		}
		return filterMap;
	}

	/**
	 * Measures a snippet inflated off-screen at full screen width to size restaurant images before
	 * any real row is drawn. If a view is missing, the NullPointerException is logged and both
	 * sizes keep their previous values, which start at 0.
	 */
	private void setRestaurantSnippetImageSizes() {
		LayoutInflater helperInflater = inflater;
		View view = helperInflater.inflate(R.layout.ordering_restaurant_snippet, null);

		try {
			View mImageLayout = view.findViewById(R.id.layout_res_image);

			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));

			if (!ZUtil.isAndroidL()) {
				// Before Android L the width is fixed at 85dp. The height is the snippet height
				// minus top and bottom padding, so a 300px snippet with 16px padding gives 268px.
				int finalPreLRestaurantImageWidth = ZUtil.dipToPixels(preLRestaurantImageWidth);
				int finalHeight = view.getMeasuredHeight() - 2 * ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
				mOldRestaurantSnippetImageHeight = finalHeight;
				mOldRestaurantSnippetImageWidth = finalPreLRestaurantImageWidth;
			} else {
				mImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

				mOldRestaurantSnippetImageHeight = view.getMeasuredHeight();
				mOldRestaurantSnippetImageWidth = mImageLayout.getMeasuredWidth();
			}
		} catch (NullPointerException npe) {
			CrashReporter.logException(npe);
		}
	}

	public boolean areSuggestionsDismissable() {
		int searchQueryLength = ((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text)).getText().toString()
				.length();
		// Suggestions count as dismissable only once the box holds two or more characters.
		return searchQueryLength > 1;
	}

	public void dismissSuggestions() {
		((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text)).setText("");
		searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
	}

	public void updateDeliverySubZone(int subZoneId) {
		mDeliverySubzoneId = subZoneId;
	}

	private void displayNoLocationScreen()
	{
		searchTabLayout.findViewById(R.id.no_location_container).setVisibility(View.VISIBLE);
		searchTabLayout.findViewById(R.id.reslist_layout).setVisibility(View.GONE);
		AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeNoLocationScreenShown").build());
	}

	private void retry() {
		// Location counts as unknown only when lat and lon are both exactly 0 and there is no
		// subzone. In that case the no-location screen is shown instead of a request.
		if((zapp.lat == 0f && zapp.lon == 0f) && mDeliverySubzoneId < 1)
			displayNoLocationScreen();
		else if (mSearchQuery != null && mSearchQuery.length() > 0) {
			new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String) mSearchQuery);
		} else {
			// The flag is 1 when a subzone id is known and 0 otherwise.
			new GetOrderingSuggestions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (mDeliverySubzoneId <= 0 ? 0 : 1));
		}
	}
	private void fixSizes() {
		searchTabLayout.findViewById(R.id.search_edit_text_container).getLayoutParams().height = (int) mActivity.getResources()
				.getDimension(R.dimen.actionbar_standard_height);

		autoDetectLocationButton = searchTabLayout.findViewById(R.id.location_auto_detect);
		manuallySelectLocationButton = searchTabLayout.findViewById(R.id.location_manual_select);

		autoDetectLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these two hosts get the location flag. Any other host only gets the
				// location check.
				if (mActivity != null && mActivity instanceof ZomatoOrderingHome) {
				    ((ZomatoOrderingHome) mActivity).mCurrentLocationClicked = true;
				} else if (mActivity != null && mActivity instanceof RestaurantListActivity) {
					((RestaurantListActivity) mActivity).mCurrentLocationClicked = true;
				}
				if(zapp!=null)
					zapp.startLocationCheck(mActivity);
				AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeNoLocationScreenAutoDetectLocationButtonClicked").build());
			}
		});

		manuallySelectLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (mActivity != null && mActivity instanceof ZomatoOrderingHome)
					((ZomatoOrderingHome) mActivity).startLocationSelectionFragment("O2ManuallySelectLocation", "OrderAppManuallyDetect");
			    else if (mActivity != null && mActivity instanceof RestaurantListActivity)
					((RestaurantListActivity) mActivity).startLocationSelectionFragment("OrderAppManuallyDetect");
				AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeNoLocationScreenManuallySelectLocationButtonClicked").build());
			}
		});

		
		searchTabLayout.findViewById(R.id.clear_button).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSearchActive = false;
				// Clearing the search resets the saved scroll position along with the text.
				searchListLastViewedPosition = 0;
				((EditText) searchTabLayout.findViewById(R.id.restaurant_selection_edit_text)).setText("");
				
				isStartTypingJumboEventSent = false;
				UiUtils.hideKeyboard(mActivity);
				searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
				
			}
		});
		mRestaurantList = (StickyHeaderExpandableListView) searchTabLayout.findViewById(R.id.restaurant_list);
		mRestaurantList.setGroupIndicator(null);
		mRestaurantList.setChildDivider(new ColorDrawable(mActivity.getResources().getColor(R.color.color_transparent)));
		mRestaurantList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onscroll = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load the next page once the end of a list of more than 5 items is reached
				if (currentUrl != null && currentUrl.trim().length() > 0
						&& ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount - 5 > 0)) {

					if (!loadingMoreRestaurants) {
						loadMore();
					}

				}

			}
		});

        mAllPullToRefreshLayout = (SwipeRefreshHeaderLayout) searchTabLayout.findViewById(R.id.restaurant_list_layout);
        mAllPullToRefreshLayout.setRootView(mAllPullToRefreshLayout);
        // Pull-to-refresh starts disabled, so the gesture does nothing until it is turned on.
        mAllPullToRefreshLayout.setEnabled(false);
        mAllPullToRefreshLayout.setOnRefreshListener(this);
        mAllPullToRefreshLayout.setColorSchemeColors(mActivity.getResources().getColor(R.color.color_red));
		searchText = (EditTextStandardBackPress) searchTabLayout .findViewById(R.id.restaurant_selection_edit_text);

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a query. An empty query just hides the
				// keyboard, and the action is still reported as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isStartTypingJumboEventSent = false;
					UiUtils.hideKeyboard(mActivity);
					searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

					mSearchQuery = v.getText().toString();
					if (mSearchQuery.length() > 0) {
						cancelSearch = false;
						new GetRestaurants().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mSearchQuery});
					}

					return true;
				}

				return false;
			}
		});

		searchText.setOnBackActionListener(new EditTextStandardBackPress.OnBackActionListener() {

			@Override
			public void onBackAction() {
				searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);
				isStartTypingJumboEventSent = false;
				UiUtils.hideKeyboard(mActivity);
				
			}
		});
		searchText.addTextChangedListener(restaurantSearchTextWatcher);

		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AnalyticsTracker.track(AnalyticsEventBuilder.create().setEventName("O2HomeSearchBarClicked").build());
					// The suggestion card is shown on focus only while no query has been
					// submitted.
					if (mSearchQuery.length() < 1)
						searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.VISIBLE);

				} else {
					searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.GONE);

				}
			}
		});

		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				ZTracker.logGAEvent(mActivity, "O2_SEARCH", "Dish", "SearchPage");

				if (mSearchQuery.length() < 1)
					searchTabLayout.findViewById(R.id.search_text_playcard).setVisibility(View.VISIBLE);
			}
		});

		// An empty listener makes the card clickable, so taps on it are consumed instead of
		// reaching the views underneath.
		searchTabLayout.findViewById(R.id.search_text_playcard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

        noContentView = (NoContentView) searchTabLayout.findViewById(R.id.ordersdk_no_content_layout);
        noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                retry();
            }
        });
        noContentView.setIconFont(ResourceUtils.getString3(R.string.zicon_no_results));

	}

	TextWatcher restaurantSearchTextWatcher;

}
