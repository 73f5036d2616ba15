package com.application.zomato.restaurant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.application.zomato.R;
import com.application.zomato.ads.core.AdsController;
import com.application.zomato.ads.core.AdsListener;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.app.listeners.AppStateListener;
import com.application.zomato.listeners.UserActionListener;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.RestaurantData;
import com.application.zomato.model.RestaurantItem;
import com.application.zomato.model.RestaurantMeta;
import com.application.zomato.red.RedBannerHolder;
import com.application.zomato.red.screens.banner.RedVisitsView;
import com.application.zomato.tracking.SortedItem;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.views.review.ContactInfoView;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.commons.models.RestaurantInfo;
import com.zomato.data.user.Rate;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.customViewGroups.MeasurableRelativeLayout;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.tooltip.Tooltip;
import com.zomato.ui.android.util.UiUtils;
import java.util.ArrayList;

public class RestaurantFragment
	extends ZomatoSupportFragment
	implements AdsListener, AppStateListener, AppLocationListener, UserActionListener, RestaurantRatingFragment.RatingListener, UploadListener, Tooltip.TooltipListener
{
	private Bundle arguments;
    private AppCompatActivity activity;
	private RestaurantData bookingData;
	private RestaurantInfo restaurantInfo;
	private String flowName;
	private RestaurantHeaderHolder views;
	private TableFinderData tableFinderData;
	public static final String TAG = RestaurantFragment.class.getSimpleName();
	public boolean isSelected;
	public boolean isDialogShowing;
	private int toolbarHeight;
	RestaurantMeta restaurantMeta;
	ArrayList<RestaurantItem> restaurantItems;
	AdsController adsController;
	int[] positions;
	// When set, the restaurant is never shown as open now
	boolean hideOpenNow;
	boolean isStopped;
	BroadcastReceiver receiver;
	View contentView;
	boolean isLoaded;
	int scrollY;
	boolean isScrolling;
	int scrollOffset;
	int selectedTab;

	class PhotoClickListener implements View.OnClickListener
	{
		int position = 0;

		/**
		 * A morePhotosPosition of 0 means there is no plus thumbnail, so position 0 always opens
		 * the gallery.
		 */
		public PhotoClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			// The "more photos" thumbnail opens the whole photos page
			if (morePhotosPosition != 0 && morePhotosPosition == position)
			{
				openPhotosPage();
				trackEvent("opened_photos_page", "plus_thumbnail");
				trackConversion("PhotosViewed");
			}
			else
			{
				openPhotoGallery(position);
				trackEvent("opened_photo", referrer);
				trackConversion("PhotoViewed");
			}
		}
	}

	private class VendorOfferHolder
	{
		View itemView;
		LinearLayout offerRoot;
		LinearLayout offersContainer;
		ZTextView offerText;
		ZVendorOfferViewHolder offerViewHolder;
		CallOrderBookDailyMenuButton orderButton;
		
		/**
		 * The order button is looked up from the item view, the text and container from offerRoot.
		 * The section header is hidden once, here.
		 */
		VendorOfferHolder(View view)
		{
			itemView = view;
			offerRoot = (LinearLayout) view.findViewById(R.id.vendor_offer_root);
			offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
			offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
			orderButton = (CallOrderBookDailyMenuButton) view.findViewById(R.id.vendor_offer_order_button);
			offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
			offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
		}
	}
    public static class TableFinderHolder
	{
        TextView noSlotsText;
		View rootView;
		RecyclerView recyclerView;
		TextView modifyRestaurantText;
		TextView bookingDateTimeText;
        ZTextView confirmationInfo;
		RelativeLayout infoRoot;
		
        TableFinderHolder(View root)
		{
			rootView = root;
            modifyRestaurantText = (TextView) root.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) root.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            recyclerView = (RecyclerView) root.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) root.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) root.findViewById(R.id.tr_info_root_restaurant_page_container);
			confirmationInfo = (ZTextView) root.findViewById(R.id.table_booking_confirmation_info);
        }
    }
	private static class SpotlightHolder
	{
		ZTouchInterceptRecyclerView spotlightRecycler;
		
		MeasurableRelativeLayout spotlightContainer;
		
		public SpotlightHolder(View view)
		{
			spotlightRecycler = (ZTouchInterceptRecyclerView) view.findViewById(R.id.spotlight_recyclerview);
			spotlightContainer = (MeasurableRelativeLayout) view.findViewById(R.id.spotlight_container);
        }
    }

	private static class ProgressHolder
	{
		View progressContainer;
        NoContentView noContentView;
        ZProgressView progressBar;

        ProgressHolder(View root)
		{
			progressContainer = root.findViewById(R.id.restaurant_progress_and_no_content);
			noContentView = (NoContentView) root.findViewById(R.id.restaurant_no_content_view);
			progressBar = (ZProgressView) root.findViewById(R.id.restaurant_progress_bar);
        }
    }
	
	private static class CftHolder
	{
		IconFont cftIcon;
		TextView cftText;
		TextView cftLunchText;
		ZTextView lunchMenuText;
		ZTextView cftBreakfast;
		ZTextView breakfastText;
		TextView cftString;
		
		CftHolder()
		{

		}

		CftHolder(View root)
		{
			cftIcon = (IconFont) root.findViewById(R.id.cft_iconview);
			cftText = (TextView) root.findViewById(R.id.cft);
			cftLunchText = (TextView) root.findViewById(R.id.cft_lunch);
			lunchMenuText = (ZTextView) root.findViewById(R.id.for_lunch_menu_text);
			cftBreakfast = (ZTextView) root.findViewById(R.id.cft_breakfast);
			breakfastText = (ZTextView) root.findViewById(R.id.for_breakfast_text);
			cftString = (TextView) root.findViewById(R.id.cft_string);
		}
	}
	
	/**
	 * Uses the no-argument base constructor so only the cost-container views are bound.
	 * lunchMenuText, cftBreakfast and breakfastText stay null.
	 */
	private static class CftCostHolder extends CftHolder
	{
		CftCostHolder(View root)
		{
			cftText = (TextView) root.findViewById(R.id.textview_cost_container_cft);
			cftLunchText = (TextView) root.findViewById(R.id.textview_cost_container_cft_lunch);
			cftString = (TextView) root.findViewById(R.id.textview_cost_container_cft_string);
			cftIcon = (IconFont) root.findViewById(R.id.iconfont_restaurant_page_cft);
		}
	}

	/**
	 * Expects views and bookingData to be set. The name falls back to an empty string when
	 * bookingData is null or h() is blank.
	 */
	private void bindRestaurant()
	{
		String restName;
		restName = null;
		if(bookingData != null)
			restName = bookingData.h();

		if(!StringUtils.isBlank(restName))
			views.nameText.setText(restName);
		else
			views.nameText.setText("");

		String restaurantAddress;
		// A blank i() falls back to j() for the address line.
		if(!StringUtils.isBlank(bookingData.i()))
			restaurantAddress = bookingData.i();
		else
			restaurantAddress = bookingData.j();

		views.addressText.setText(restaurantAddress);
		views.addressText.setClickable(false);

		String brandText = bookingData.b();
		final String brandUrl = bookingData.c();

		// The brand row needs both a non-blank URL and non-blank text, and is never shown for a
		// UAL source.
		if (!StringUtils.isBlank(brandUrl) && !StringUtils.isBlank(brandText) && !isUalSource()) {
			views.brandInfoText.setText(brandText);
			views.brandInfoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the page was opened from a brand page, tapping the brand goes back to
					// it instead of opening the brand URL on top of it.
					if (arguments.containsKey("from_brand_page") && arguments.getBoolean("from_brand_page")) {
						onBackPressed();
					} else {
						DeviceUtils.openUrl(activity, brandUrl);
					}
				}
			});
			views.brandInfoContainer.setVisibility(View.VISIBLE);
		}

		String reviewsString;
		// Zero reviews gives an empty string so that slot counts as blank below. One review uses
		// the singular string and anything above one the plural.
		if (bookingData.d() == 0)
			reviewsString = "";
		else
		{
			if (bookingData.d() == 1)
				reviewsString = ResourceUtils.getFormattedString(R.string.one_review, bookingData.d());
			else
				reviewsString = ResourceUtils.getFormattedString(R.string.many_reviews, bookingData.d());
		}

		String bookmarks = UiUtils.pluralize(ResourceUtils.getFormattedString(R.string.one_bookmark, bookingData.e()), ResourceUtils.getFormattedString(R.string.many_bookmarks_1, bookingData.e()), ResourceUtils.getFormattedString(R.string.many_bookmarks_2, bookingData.e()), bookingData.e(), false);
		String beenTheres = UiUtils.pluralize(ResourceUtils.getFormattedString(R.string.beenthere_count, bookingData.f()), ResourceUtils.getFormattedString(R.string.many_beenthere_count_1, bookingData.f()), ResourceUtils.getFormattedString(R.string.many_beenthere_count_2, bookingData.f()), bookingData.f(), false);

		if (StringUtils.isBlank(reviewsString) && StringUtils.isBlank(beenTheres) && StringUtils.isBlank(bookmarks))
		{
			views.reviewBookmarkContainer.setVisibility(View.GONE);
		}
		else
		{
			views.reviewBookmarkContainer.setVisibility(View.VISIBLE);

			// The first dot sits between reviews and bookmarks, the second between bookmarks and
			// been-theres. A dot is hidden when a neighbouring slot is empty.
			if (reviewsString.equalsIgnoreCase("") && !bookmarks.equalsIgnoreCase(""))
			{
				views.firstDot.setVisibility(View.GONE);
			}
			else if (bookmarks.equalsIgnoreCase("") && !beenTheres.equalsIgnoreCase(""))
			{
				views.secondDot.setVisibility(View.GONE);
			}
			else if (bookmarks.equalsIgnoreCase("") && beenTheres.equalsIgnoreCase(""))
			{
				views.firstDot.setVisibility(View.GONE);
				views.secondDot.setVisibility(View.GONE);
			}

			// If any two of the three strings are empty, only one item is left, so both dots are
			// hidden whatever the branch above did.
			if ((reviewsString.equalsIgnoreCase("") && bookmarks.equalsIgnoreCase("")) || (bookmarks.equalsIgnoreCase("") && beenTheres.equalsIgnoreCase("")) || (beenTheres.equalsIgnoreCase("") && reviewsString.equalsIgnoreCase("")))
			{
				views.firstDot.setVisibility(View.GONE);
				views.secondDot.setVisibility(View.GONE);
			}

			views.reviewsText.setText(reviewsString);
			views.bookmarksText.setText(bookmarks);
			views.beenThereText.setText(beenTheres);
		}

        setPhotosVisible(true);
        // Open now is shown only when g() is true, a() equals 1, neither k() nor l() is set and
        // hideOpenNow is false. Every branch hides the timings dash and text.
        if (bookingData.g() && bookingData.a() == 1 && !bookingData.k() && !bookingData.l() && !hideOpenNow)
		{
			views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_green_feedback));
            views.openNowText.setText(ResourceUtils.getString3(R.string.FILTER_OPEN_NOW));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else if (bookingData.k())
		{
            views.openNowText.setText(ResourceUtils.getString3(R.string.opening_to_public));
			views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_yellow_dark));
			views.openNowText.setAllCaps(true);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else if (bookingData.l())
		{
			views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_orange));
            views.openNowText.setText(ResourceUtils.getString3(R.string.closed_now));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else
		{
			views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_orange));
            views.openNowText.setText(ResourceUtils.getString3(R.string.closed_now));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}

        setUpActionsSnippet();
		// The rating is hidden when there is no data, when k(), l() or m() is set, or when a() is
		// not 1. A null n() still shows the view, with an empty Rate.
		if (bookingData == null || bookingData.k() || bookingData.l() || bookingData.m() || bookingData.a() != 1)
		{
			views.ratingView.setVisibility(View.GONE);
		}
		else
		{
			if (bookingData.n() != null)
			{
				views.ratingView.setRating(bookingData.n());
			}
			else
			{
				Rate defaultEmptyRate = new Rate();
				views.ratingView.setRating(defaultEmptyRate);
			}
			views.ratingView.setVisibility(View.VISIBLE);
		}
	}

	private void bindRestaurantLite() {
		String restName;
		restName = null;
		if (restaurantInfo != null) {
			restName = restaurantInfo.h();
		}

		if (!StringUtils.isBlank(restName)) {
			views.nameText.setText(restName);
		} else {
			views.nameText.setText("");
		}

		String restaurantAddress;
		if (!StringUtils.isBlank(restaurantInfo.i())) {
			restaurantAddress = restaurantInfo.i();
		} else {
			restaurantAddress = restaurantInfo.j();
		}

		views.addressText.setText(restaurantAddress);
		views.addressText.setClickable(false);

		setPhotosVisible(true);

		setUpActionsSnippet();
		// Unlike bindRestaurant, this has no a() check, so a RestaurantInfo can show its rating
		// whatever its type value.
		if (restaurantInfo == null || restaurantInfo.k() || restaurantInfo.l() || restaurantInfo.m()) {
			views.ratingView.setVisibility(View.GONE);
		} else {
			if (restaurantInfo.n() != null) {
				views.ratingView.setRating(restaurantInfo.n());
			} else {
				Rate defaultEmptyRate = new Rate();
				views.ratingView.setRating(defaultEmptyRate);
			}
			views.ratingView.setVisibility(View.VISIBLE);
		}
	}

	private void readArguments()
	{
		arguments = getArguments();
		if (arguments != null)
		{
			// tooltipPending is reset on every read and set again only when Source is "Router".
			tooltipPending = false;
			if (arguments.containsKey("Restaurant"))
			{
				// The "Restaurant" extra may hold either model type. A value of any other type
				// clears both fields, which leaves neither bind method with data.
				if (arguments.get("Restaurant") instanceof RestaurantData)
				{
					bookingData = (RestaurantData) arguments.get("Restaurant");
				}
				else if (arguments.get("Restaurant") instanceof RestaurantInfo)
				{
					restaurantInfo = (RestaurantInfo) arguments.get("Restaurant");
				}
				else
				{
					bookingData = null;
					restaurantInfo = null;
				}
			}
			if (arguments.get("Source") != null)
			{
				sources = new String[]{arguments.getString("Source")};
			}

			if (arguments.get("Source") != null)
			{
				sources = new String[]{arguments.getString("Source")};
				if (arguments.getString("Source").equals("Router"))
				{
					tooltipPending = true;
				}
				if (arguments.containsKey("flowName"))
				{
					flowName = arguments.getString("flowName");
				}
				if (arguments.getString("Source").equals("COLLECTIONS_PAGE") && arguments.containsKey("collection_source") && arguments.getString("collection_source") != null && arguments.getString("collection_source").trim().length() > 0)
				{
					collectionSource = arguments.getString("collection_source");
				}
				if (arguments.getString("Source").equals("review_deeplink"))
				{
					isMenuLoaded = true;
				}
				if (arguments.getString("Source").equals("from_tr"))
				{
					hasTableBooking = true;
				}
				// A UAL source gets exactly one promo banner. It is built from separate extras
				// with empty-string defaults unless a serialized "magic_cell" banner is passed. A
				// null magic_cell leaves offers empty.
				if (isUalSource())
				{
					offers = new ArrayList<>(1);
					PromoBanner banner;
					if (!arguments.containsKey("magic_cell"))
					{
						banner = new PromoBanner();
						banner.setBgColor(arguments.getString("color_code", ""));
						banner.setTitle(arguments.getString("status_text", ""));
						banner.setSubtitle(arguments.getString("banner_text", ""));
					}
					else
					{
						banner = (PromoBanner) arguments.getSerializable("magic_cell");
					}
					if (banner != null)
					{
						offers.add(0, banner);
					}
					restaurantId = arguments.getInt("res_id", 0);
				}
			}
			// A "res_id" extra overrides the id set in the UAL branch, whatever the source.
			if (arguments.get("res_id") != null)
			{
				restaurantId = arguments.getInt("res_id");
			}
			if (arguments.containsKey("tr_info"))
			{
				tableFinderData = (TableFinderData) arguments.getSerializable("tr_info");
			}
            if (arguments.containsKey("deal_slots"))
			{
                dealSlots = (ArrayList) arguments.getSerializable("deal_slots");
            }
			// isDeliveryMode is assigned only when "group_id" is present. Otherwise it keeps its
			// previous value.
			if (arguments.containsKey("group_id"))
			{
				isDeliveryMode = arguments.get("fromSearchResults") != null && arguments.getBoolean("fromSearchResults");
			}
			// The integer and string extras below default to 0 and to an empty string, never null,
			// when their key is missing.
			isBookingEnabled = arguments.containsKey("is_ad") && arguments.getBoolean("is_ad");
			leftOffset = arguments.containsKey("banner_id") ? arguments.getInt("banner_id") : 0;
            currentPhotoIndex = arguments.containsKey("slot_id") ? arguments.getInt("slot_id") : 0;
            deeplinkAction = arguments.containsKey("DEEPLINK_RESTAURANT_ACTION_KEY") ? arguments.getString("DEEPLINK_RESTAURANT_ACTION_KEY") : "";
            routerAction = arguments.containsKey("RESTAURANT_ROUTER_ACTION") ? arguments.getString("RESTAURANT_ROUTER_ACTION") : "";
			if (arguments != null)
			{
				if (arguments.containsKey("trigger_identifier"))
				{
					referrer = arguments.getString("trigger_identifier");
				}
			}
			// isReady can be set true by "HideOrderForRed" or by a query of exactly "red=1",
			// ignoring case. The query can only set it, never clear it.
			if (arguments.containsKey("HideOrderForRed"))
			{
				isReady = arguments.getBoolean("HideOrderForRed");
			}
			if (arguments.containsKey("query_param"))
			{
				String query = arguments.getString("query_param");
				if (!StringUtils.isBlank(query) && "red=1".equalsIgnoreCase(query))
				{
					isReady = true;
				}
			}
		}
	}

	// Records the bottom position of each page section together with its name
	private void collectSectionOffsets()
	{
		// Bottoms come from the current layout pass. Before the views are laid out getBottom()
		// returns 0 for every entry. The stored string is the label, which for several entries
		// differs from the view id.
		photoItems = new ArrayList<>(19);

		photoItems.add(new SortedItem(rootView.findViewById(R.id.complete_menu_container).getBottom(), "complete_menu_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.photo_thumb_container).getBottom(), "photo_thumb_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.textmenus_container).getBottom(), "textmenus_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.address_container).getBottom(), "complete_address_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.spotlight_container).getBottom(), "spotlight_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.buffet_container).getBottom(), "buffet_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.sunday_brunch_container).getBottom(), "sunday_brunch_container"));
        photoItems.add(new SortedItem(rootView.findViewById(R.id.daily_menu_layout).getBottom(), "daily_menu_layout"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.ramadan_container).getBottom(), "ramadan_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.events_container).getBottom(), "events_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.recommendedbyuser_container).getBottom(), "recommendedbyuser_container"));
        photoItems.add(new SortedItem(rootView.findViewById(R.id.container_restaurant_page_cost).getBottom(), "container_restaurant_page_cost"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.promos_container).getBottom(), "promos_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.timings_happy_hour_container).getBottom(), "timings_happy_hour_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.special_events_container).getBottom(), "special_info_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.rest_page_review_highlights_holder).getBottom(), "review_highlights_container"));
		photoItems.add(new SortedItem(rootView.findViewById(R.id.ads_container).getBottom(), "ads_container"));
    }

	private int getDisplayHeight(Activity context)
	{
		return UiUtils.getScreenHeight(context);
	}

	/**
	 * Must run after rootView is inflated and before any bind method, which reads these holders.
	 */
	private void initViewHolders()
	{
		progressHolder = new ProgressHolder(rootView);
		views = new RestaurantHeaderHolder(rootView);
		cftHolder = new CftHolder(rootView);
		costHolder = new CftCostHolder(rootView);
		// The same holder type is used twice: once for the inline booking container and once for
		// its sticky copy.
		tableBookingHolder = new TableFinderHolder(rootView.findViewById(R.id.res_fragment_tr_info_container));
		tableBookingInfoHolder = new TableFinderHolder(rootView.findViewById(R.id.res_fragment_tr_info_container_sticky));
		infoHolder = new SpotlightHolder(rootView);
		redManager = new RedBannerHolder(rootView.findViewById(R.id.red_view_small));
		redViewHelper = new RedVisitsView(rootView.findViewById(R.id.red_visits_container));
		vendorOfferHolder = new VendorOfferHolder(rootView.findViewById(R.id.vendor_offers_container));
		contactInfoView = new ContactInfoView(rootView.findViewById(R.id.function_booking_layout));
	}

	private void setRefreshListener()
	{
		progressHolder.noContentView.setOnRefreshClickListener(new RefreshClickListener()
		{
			@Override
			public void onClick(@Nullable View view)
			{
				fetchRestaurant();
			}
		});
	}

	/**
	 * The no-content view is always hidden here. The container and progress bar follow isLoading
	 * together.
	 */
	private void showContentState(boolean isLoading)
	{
		progressHolder.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		progressHolder.noContentView.setVisibility(View.GONE);
		progressHolder.progressContainer.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	private void fetchRestaurant()
	{
		// Without arguments nothing is fetched and the page stays in whatever state it was.
		if (arguments != null)
		{
			new RestaurantFetchTask(activity)
			{
				@Override
				protected void onSuccess(Restaurant2 result, boolean cached)
				{
					restaurant = result;
					updateAppIndex(true);
					// A null result or a non-positive id counts as a failure and shows the error
					// state rather than binding.
					if (restaurant != null && restaurant.getId() > 0)
					{
						showContentState(false);
						showErrorState(false);
						// The popup is shown only when enabled, when the device setting allows
						// popups and when the restaurant is not a favorite.
						if (restaurant.getPopupData() != null && restaurant.getPopupData().isEnabled() && !DeviceUtils.shouldHidePopups(activity) && !isFavorite())
						{
							onScrolled2(1, restaurant.getPopupData().getId());
						}
						// The alternate source flag is cleared before binding so
						// bindRestaurantData uses the fetched restaurant.
						isAltDataSource = false;
						bindRestaurantData();
						fromCache = cached;
						trackConversion("RestaurantViewed");
					}
					else
					{
						showErrorState(true);
					}
				}

				@Override
				protected void onProgress(int progress)
				{

				}
			}.execute(arguments);
		}
	}

	/**
	 * Returns false when the favorite id list is null. Relies on restaurant being non-null, which
	 * the caller has checked.
	 */
	private boolean isFavorite()
	{
		if (zomatoApp.getFavoriteRestaurantIds() != null)
			for (Integer resId : zomatoApp.getFavoriteRestaurantIds())
			{
				if (resId == restaurant.getId())
				{
					return true;
				}
			}
		return false;
	}

	private void showErrorState(boolean isError)
	{
		progressHolder.progressContainer.setVisibility(isError ? View.VISIBLE : View.GONE);
		progressHolder.noContentView.setVisibility(isError ? View.VISIBLE : View.GONE);
		// Type 0 is used when there is no connection and type 1 otherwise, so the retry view can
		// differ between offline and a failed load.
		if (!ApiParams.isConnected(zomatoApp.getApplicationContext()))
			progressHolder.noContentView.setNoContentViewType(0);
		else
			progressHolder.noContentView.setNoContentViewType(1);
		progressHolder.progressBar.setVisibility(View.GONE);
	}

	private void setUpToolbar()
	{
		// Set Up the custom action bar
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_respage);
		if (isToolBarActivity())
		{
			((ZToolBarActivity) this.activity).setUpActionBarFromXml(toolbar, "", ResourceUtils.getString3(R.string.iconfont_actionbar_share), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Sharing is ignored until a restaurant with a positive id has loaded.
					if (restaurant != null && restaurant.getId() > 0)
					{
						shareRestaurant();
					}
				}
			});
		}
		// The toolbar starts fully transparent and collapsed, with the title hidden and the back
		// and share icons fully visible over the header.
		setupToolbar(0.0f);

		ZToolBar zTBR = getToolBar();
		if (zTBR != null)
		{
			zTBR.setTitleAlpha(0.0f);
			zTBR.setLeftIconAlpha(1.0f);
			zTBR.setSecondActionAlpha(1.0f);
		}
		setToolBarCollapsed(true);
		toolbarHeight = ResourceUtils.getDimensionPixelOffset2(R.dimen.toolbar_height_restaurant);
		// The scroll distance before the toolbar fills in is the header height minus the toolbar
		// height. For example, a 240px header with a 56px toolbar gives 184px.
		scrollThreshold = (int) getResources().getDimension(R.dimen.restaurant_header_height) - toolbarHeight;

		int statusBarHeight = 0;
		// Without a translucent status bar the gradient and spacer get zero height, so the content
		// is not pushed down.
		if(DeviceUtils.supportsTranslucentStatusBar())
		{
			statusBarHeight = UiUtils.getStatusBarHeight(zomatoApp.getApplicationContext());
		}
		views.statusBarGradient.getLayoutParams().height = statusBarHeight;
		views.toolbarDummy.getLayoutParams().height = statusBarHeight;
	}
}
