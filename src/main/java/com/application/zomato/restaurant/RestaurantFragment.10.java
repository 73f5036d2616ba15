package com.application.zomato.restaurant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.application.zomato.R;
import com.application.zomato.ads.listeners.AdsListener;
import com.application.zomato.app.FeatureUtils;
import com.application.zomato.app.listeners.AppCallback;
import com.application.zomato.app.listeners.AppEventListener;
import com.application.zomato.base.BaseListener;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.OpeningHours;
import com.application.zomato.model.TimingEntry;
import com.application.zomato.upload.UploadListener;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.viewHolders.ZVendorOfferViewHolder;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.TimingSlot;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.tooltip.TooltipManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RestaurantFragment extends ZomatoSupportFragment implements AdsListener, AppCallback, AppEventListener,
		BaseListener, RestaurantRatingFragment.RatingListener, UploadListener, TooltipManager.TooltipListener
{
	public static final String TAG = RestaurantFragment.class.getSimpleName();
	private Restaurant2 restaurant;
	private LayoutInflater inflater;
	private Context context;
	private View rootView;

	private AppCompatActivity activity;

	private RestaurantHeaderHolder views;

	private Bundle arguments;

	private boolean isAltDataSource;

	private ArrayList<PromoBanner> offers;

	com.application.zomato.model.CityInfo bookingInfo;
	public boolean isSelected;
	public boolean isDialogShowing;

	boolean forceClosedStatus;
	boolean hasTableBooking;

	BroadcastReceiver bookingReceiver;

	boolean showEstablishmentType;

	boolean skipBookingSetup;

	private String referrer;

	class PhotoClickListener implements View.OnClickListener
	{
		int photoIndex = 0;
		public PhotoClickListener(int index)
		{
			this.photoIndex = index;
		}

		@Override
		public void onClick(View v)
		{
			// A stored index of 0 counts as nothing selected, so the photos-page branch needs a
			// nonzero selection equal to this photo's index.
			if (selectedPhotoIndex == 0 || selectedPhotoIndex != photoIndex)
			{
				// no photo selected yet or another photo tapped: open the tapped photo
				openPhotoGallery(photoIndex);
				trackButtonTap("opened_photo", referrer);
				trackScreenEvent("PhotoViewed");
			}
			else if (selectedPhotoIndex == photoIndex)
			{
				// the selected photo tapped again: go to photos page
				openPhotosPage();
				trackButtonTap("opened_photos_page", "plus_thumbnail");
				trackScreenEvent("PhotosViewed");
			}
		}
	}

	private void updateWishlist(RestaurantActionView view)
	{
		// Needs a restaurant, the primary data source and feature 35. Otherwise the disabled grey
		// style is applied with state -1.
		if(restaurant != null && !isAltDataSource && FeatureUtils.isRestaurantOpenFor(35, restaurant))
		{
			// A wishlisted restaurant gets state 0. Otherwise setWishlistState rechecks feature 35
			// and picks state 1 or the disabled -1.
			if (restaurant.isUserWishlist())
			{
				setBeenThereDefault(false, view);
			}
			else
			{
				setWishlistState(false, view);
			}
		}
		else
		{
			applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha), -1, 35);
		}
	}

	private void showToast()
	{
		// restaurant must be non-null here. Only a blank message suppresses the toast.
		if(!StringUtils.isBlank(restaurant.getToastMessage()))
		{
			Toast.makeText(context,restaurant.getToastMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	private void setWishlistState(boolean presentInCollection, View view)
	{
		try
		{
			if(FeatureUtils.isRestaurantOpenFor(35,restaurant))
			{
				applyActionStyle((RestaurantActionView) view, ResourceUtils.getColor2(R.color.journey_beenthere_color), 1, 35);
			}
			else {
				applyActionStyle((RestaurantActionView) view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha), -1, 35);
			}
		}
		catch (Exception e)
		{
			CrashReporter.logException(e);
		}
	}

	private void setBeenThereDefault(boolean presentInCollection, View view)
	{
		try
		{
			applyActionStyle((RestaurantActionView) view, ResourceUtils.getColor2(R.color.journey_beenthere_color), 0, 35);
		}
		catch (Exception e)
		{
			CrashReporter.logException(e);
		}
	}

	private void updateBeenThere(RestaurantActionView view)
	{
		// The view is made clickable only on this enabled path. The disabled branch restyles it
		// without changing clickability.
		if (view != null && restaurant != null && !isAltDataSource && FeatureUtils.isRestaurantOpenFor(36, restaurant))
		{
			view.setClickable(true);
			if (restaurant.isUserBeenThere())
			{
				applyBeenThereStyle(false, view);
			}
			else
			{
				clearBeenThereStyle(false, view);
			}
		}
		else
		{
			applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha), -1, 36);
		}
	}

    /**
     * All four setups configure parts of the same views.callOrderButton, and each touches only its
     * own part.
     */
    private void setupButtons()
    {
        setupCallButton();
        updateOrderButton();
	    setupInstantBooking();
	    setupDailyMenu();
    }

	private void setupDailyMenu()
	{
		if (FeatureUtils.isRestaurantOpenFor(39, restaurant))
		{
			// Daily menu is enabled only when feature 39 is on and the restaurant has at least one
			// daily menu. A null list counts as none.
			if ((restaurant.getDailyMenus() != null && !restaurant.getDailyMenus().isEmpty()))
			{
				setDailyMenuEnabled(views.callOrderButton, true);
				setDailyMenuListener(views.callOrderButton);
			}
			else
			{
				setDailyMenuEnabled(views.callOrderButton, false);
			}
		}
		else
		{
			setDailyMenuEnabled(views.callOrderButton, false);
		}
	}

	private void setDailyMenuEnabled(CallOrderBookDailyMenuButton button, boolean enabled)
	{
		button.setDailyMenuEnabled(enabled);
	}

	private void setDailyMenuListener(CallOrderBookDailyMenuButton button)
	{
		button.setDailyMenuClickListener(new RefreshClickListener()
		{
			@Override
			public void onClick(@Nullable View view)
			{
				openDailyMenu();
			}
		});
	}

	private void setupInstantBooking()
	{
		// With skipBookingSetup set, the book part of the shared button keeps whatever state it
		// already had.
		if(skipBookingSetup)return;

		if (FeatureUtils.isRestaurantOpenFor(39, restaurant))
		{
			// The book action appears for either Mezzo or Medio support, but instant booking is
			// enabled only for Mezzo.
			if ((restaurant.isMezzoSupport() || restaurant.isMedioSupport()))
			{
				setBookState(views.callOrderButton, true);
				if(restaurant.isMezzoSupport())
				{
					setInstantBookingEnabled(views.callOrderButton, true);
				}
				else
				{
					setInstantBookingEnabled(views.callOrderButton, false);
				}
				setBookListener(views.callOrderButton);
			}
			else
			{
				setBookState(views.callOrderButton, false);
			}
		}
		else
		{
			setBookState(views.callOrderButton, false);
		}
	}

	private void setInstantBookingEnabled(CallOrderBookDailyMenuButton button, boolean enabled)
	{
		button.setInstantBookingEnabled(enabled);
	}

	private void setBookListener(CallOrderBookDailyMenuButton button)
	{
		button.setBookButtonClickListener(new RefreshClickListener()
		{
			@Override
			public void onClick(@Nullable View view)
			{
				// On each tap the booking receiver is registered before the booking screen opens,
				// and tracking follows.
				registerBookingReceiver();
				openTableBooking();
				trackBookingStarted();
			}
		});
	}

	private void trackBookingStarted()
	{
		try
		{
			HashMap<String, Object> dimensions = new HashMap<>();
			// The source dimension depends only on referrer being non-blank. Its value is always
			// "RestaurantPage", not the referrer itself.
			if (!StringUtils.isBlank(referrer))
			{
				dimensions.put("source", "RestaurantPage");
			}
			if (restaurant != null)
			{
				dimensions.putAll(Analytics.getAllRestaurantParams(restaurant));
			}
			if (restaurant != null)
			{
				// Joins establishment types with commas and no trailing comma, e.g. ["Cafe",
				// "Bar"] gives "Cafe,Bar". A null types list throws and is caught below.
				String types = "";
				for (String item : restaurant.getEstablishmentTypes())
				{
					if (!item.equals(restaurant.getEstablishmentTypes().get(restaurant.getEstablishmentTypes().size() - 1)))
					{
						types += (item + ",");
					}
					else
					{
						types += item;
					}
				}
				dimensions.put("EstablishmentType", types);
				String restaurantType = "";

				// Medio takes precedence over any Mezzo provider. An unmatched provider leaves
				// RestaurantType as an empty string, and a null provider makes the switch throw.
				if (restaurant.isMedioSupport())
				{
					restaurantType = "Medio";
				}
				else
				{
					switch (restaurant.getMezzoProvider())
					{
						case "BOOKATABLE":
						{
							restaurantType = "BookATable";
							break;
						}
						case "DIMMI":
						{
							restaurantType = "Dimmi";
							break;
						}
						case "SHAWMAN":
						{
							restaurantType = "Shawman";
							break;
						}
						case "ZOMATO_BOOK":
						{
							restaurantType = "ZomatoBook";
							break;
						}
					}
				}

				dimensions.put("RestaurantType", restaurantType);
				// HasOffer and HasEvent are sent as 1 or 0. HasSpecialEvent is sent as whatever
				// hasSpecialEvent() returns.
				dimensions.put("HasOffer", (!CollectionUtils.isNullOrEmpty(restaurant.getOffers())) ? 1 : 0);
				dimensions.put("HasSpecialEvent", restaurant.getSpecialEventInfo().hasSpecialEvent());
				dimensions.put("HasEvent", !CollectionUtils.isNullOrEmpty(restaurant.getEvents()) ? 1 : 0);
			}
			Analytics.logScreen("TRBookingStarted",dimensions);
		}
		catch (Exception e)
		{
			CrashReporter.logException(e);
		}
	}

	private void setBookState(CallOrderBookDailyMenuButton button, boolean b)
	{
		button.setBookPresent(b);
		// Enabled state follows isBookingDisabled even when the book action is set absent.
		button.setBookEnabled(!restaurant.isBookingDisabled());
	}

	private void updateOpenStatus()
	{
		Resources resources = context.getApplicationContext().getResources();

		// Shown as open only if every flag agrees: status available and equal to 1, not opening
		// soon, not temporarily closed, not force-closed. Branch order matters: opening soon wins
		// over temporarily closed, which wins over the UAL source.
		if (restaurant.isOpenStatusAvailable() && restaurant.getOpenStatus() == 1 && !restaurant.isOpeningSoon() && !restaurant.isTempClosedFlag() && !forceClosedStatus)
		{
			views.openNowText.setTextColor(resources.getColor(R.color.color_green_feedback));
			views.openNowText.setText(resources.getText(R.string.FILTER_OPEN_NOW));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);

			views.timingsContainer.setOnClickListener(createTimingsClickListener());

		}
		else if (restaurant.isOpeningSoon())
		{
			views.openNowText.setText(resources.getText(R.string.opening_to_public));
			views.openNowText.setTextColor(resources.getColor(R.color.color_yellow_dark));
			views.openNowText.setAllCaps(true);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else if (restaurant.isTempClosedFlag())
		{
			views.openNowText.setTextColor(resources.getColor(R.color.color_orange));
			views.openNowText.setText(resources.getText(R.string.closed_now));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
		}
		else if (isUalSource())
		{
			views.openNowText.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
			views.timingsContainer.setVisibility(View.GONE);
			views.timingsDash.setVisibility(View.GONE);
		}
		else
		{
			views.openNowText.setTextColor(resources.getColor(R.color.color_orange));
			views.openNowText.setText(resources.getText(R.string.closed_now));
			views.openNowText.setAllCaps(false);
			views.timingsDash.setVisibility(View.GONE);
			views.timingsText.setVisibility(View.GONE);
			// Only this branch and the open branch attach the timings popup. The opening-soon,
			// temp-closed and UAL branches leave the container's listener as it was.
			views.timingsContainer.setOnClickListener(createTimingsClickListener());
		}

		// This part runs after the status branches above. When it calls showHoursUnavailable, that
		// overrides their text and colour and makes the timings container unclickable.
		String timingsLabel = null, timings = null;
		ArrayList<TimingSlot> timingList = restaurant.getTimings();
		if(!CollectionUtils.isNullOrEmpty(timingList))
		{
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			// i lives outside the loop because the else branch below reads timingList.get(i)
			// again. A break leaves i on the matched slot. If nothing matches, timingsLabel stays
			// null, so that branch is never reached with i equal to size().
			int i=0;

			for(i=0;i<timingList.size();i++)
			{
				// dayCodes turns a slot's day code into Calendar's DAY_OF_WEEK numbering, where
				// Sunday is 1, before comparing it with today.
				if(Restaurant2.dayCodes[timingList.get(i).getDayCode()] == day)
				{
					timingsLabel = timingList.get(i).getDayLabel();
					views.timingsText.setVisibility(View.VISIBLE);
					views.timingsText.setText(timingList.get(i).getDayLabel());
					views.timingsDash.setVisibility(View.VISIBLE);
					break;
				}
			}


			if (StringUtils.isBlank(timingsLabel) || restaurant.isOpeningSoon())
			{
				views.timingsText.setVisibility(View.GONE);
				views.timingsDash.setVisibility(View.GONE);
				// Hours-unavailable is shown for a blank label unless the restaurant is both
				// opening soon and temporarily closed.
				if(StringUtils.isBlank(timingsLabel)  && !(restaurant.isOpeningSoon() && restaurant.isTempClosedFlag()))
				{
					showHoursUnavailable();
				}
			}
			else
			{
				// timingsLabel is not empty and the restaurant isn't opening soon
				timings = timingList.get(i).getTimeDetail();
				// The time detail is appended only when present: label "Today" with detail "11am -
				// 11pm" gives "Today (11am - 11pm)". A blank detail leaves the bare label.
				if (!StringUtils.isBlank(timings))
				{
					timingsLabel = timingsLabel + " (" + timings + ")";
				}

				views.timingsText.setVisibility(View.VISIBLE);
				views.timingsText.setText(timingsLabel);
				views.timingsDash.setVisibility(View.VISIBLE);
			}
		}
		else if(FeatureUtils.isClosedRestaurant(restaurant))
		{
			rootView.findViewById(R.id.label_timings_container).setVisibility(View.GONE);
		}
		else if(!(restaurant.isOpeningSoon() && restaurant.isTempClosedFlag()))
		{
			showHoursUnavailable();
			views.timingsText.setVisibility(View.GONE);
			views.timingsDash.setVisibility(View.GONE);

		}
	}

	private boolean isUalSource()
	{
		// Null arguments or a blank "Source" give false. The match is case-insensitive, so "ual"
		// also counts.
		if(arguments == null || StringUtils.isBlank(arguments.getString("Source")))
		{
			return false;
		}
		return arguments.getString("Source").equalsIgnoreCase("UAL");
	}

	@NonNull
	private View.OnClickListener createTimingsClickListener()
	{
		return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRatingPopup(createTimingsView(restaurant),views.timingsContainer);
            }
        };
	}

	/**
	 * Returns an empty vertical container when there are no opening hours. Opening timings come
	 * first, then happy hours behind a light grey separator.
	 */
	private View createTimingsView(Restaurant2 restaurant)
	{
		LinearLayout llContainer = new LinearLayout(activity);
		llContainer.setOrientation(LinearLayout.VERTICAL);

		OpeningHours openingHours = restaurant.getOpeningHours();

		if(openingHours != null)
		{
			if(!CollectionUtils.isNullOrEmpty(openingHours.getOpeningTimings()))
			{
				ZTextView openingHoursLabel = new ZTextView(activity, ZTextView.TextStyle.BODY);
				openingHoursLabel.setText(R.string.opening_hours);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small));
				openingHoursLabel.setLayoutParams(layoutParams);
				openingHoursLabel.setFontFace(ZTextView.FontFace.BOLD);
				llContainer.addView(openingHoursLabel);
				int size = openingHours.getOpeningTimings().size();
				// With several rows, the first gets small top padding, middle rows tiny top
				// padding, and the last also side-sized bottom padding. For 3 rows that is
				// small/0, tiny/0, tiny/side.
				if (size > 1)
				{
					for (int i = 0; i < size; i++)
					{
						View timingRow = createTimingRow((TimingEntry) openingHours.getOpeningTimings().get(i));
						if (i == 0)
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),0);
						}
						else if (i == openingHours.getOpeningTimings().size() - 1)
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
						}
						else
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),0);
						}
						llContainer.addView(timingRow);
					}
				}
				else
				{
					// A single row gets both the first-row top and the last-row bottom padding.
					View pureTimingRow = createTimingRow((TimingEntry) openingHours.getOpeningTimings().get(0));
					pureTimingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
					llContainer.addView(pureTimingRow);
				}
			}

			if(!CollectionUtils.isNullOrEmpty(openingHours.getHappyHours()))
			{
				llContainer.addView(new ZSeparator(activity, ZSeparator.Indent.BOTH_SIDE_INDENT, ZSeparator.Color.LIGHT_GREY, false));
				ZTextView openingHoursLabel = new ZTextView(activity, ZTextView.TextStyle.BODY);
				openingHoursLabel.setText(R.string.happy_hours);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small));
				openingHoursLabel.setLayoutParams(layoutParams);
				openingHoursLabel.setFontFace(ZTextView.FontFace.BOLD);
				llContainer.addView(openingHoursLabel);

				int size = openingHours.getHappyHours().size();
				// Same padding scheme as the opening timings above.
				if (size > 1)
				{
					for (int i = 0; i < size; i++)
					{
						View timingRow = createTimingRow((TimingEntry) openingHours.getHappyHours().get(i));
						if (i == 0)
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),0);
						}
						else if (i == openingHours.getHappyHours().size() - 1)
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
						}
						else
						{
							timingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_tiny),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),0);
						}
						llContainer.addView(timingRow);
					}
				}
				else
				{
					View pureTimingRow = createTimingRow((TimingEntry) openingHours.getHappyHours().get(0));
					pureTimingRow.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
					llContainer.addView(pureTimingRow);
				}
			}
		}

		return llContainer;
	}

	@NonNull
	private View createTimingRow(TimingEntry entry)
	{
		// Inflated with no parent, so the layout's root layout params are not applied. The caller
		// adds the row to the container.
		View timingRow = inflater.inflate(R.layout.opening_hours_timing_layout, null);
		TextView title = (TextView) timingRow.findViewById(R.id.title);
		TextView timing = (TextView) timingRow.findViewById(R.id.timing);
		// A blank title hides the title view. The timing text is always set, even if empty.
		if(!StringUtils.isBlank(entry.getTitle()))
		{
			title.setText(entry.getTitle());
		}
		else
		{
			title.setVisibility(View.GONE);
		}
		timing.setText(entry.getTiming());
		return timingRow;
	}

	private void showHoursUnavailable()
	{
		views.openNowText.setTextColor(ResourceUtils.getColor2(R.color.color_disabled_grey));
		views.openNowText.setText(ResourceUtils.getString3(R.string.opening_hours_not_available));
		// Disables the timings popup as well as changing the text.
		views.timingsContainer.setClickable(false);
	}


	//region call
	private void setupCallButton()
	{
		if (FeatureUtils.isRestaurantOpenFor(38, restaurant) && !StringUtils.isBlank(restaurant.getPhone()))
		{
			setCallState(views.callOrderButton, true);
			setCallListener(views.callOrderButton);
		}
		else
		{
			setCallState(views.callOrderButton, false);
		}
	}

	private void setCallListener(CallOrderBookDailyMenuButton button)
	{
		button.setCallButtonClickListener(new RefreshClickListener()
		{
			@Override
			public void onClick(@Nullable View view)
			{
				// The tracking event is sent before the call action runs. Both use the same
				// "call_restaurant_top" source.
				AnalyticsTracker.track(AnalyticsEventBuilder
						.create()
						.setAction("CallRestaurant")
						.setId(String.valueOf(restaurant.getId()))
						.setSource("call_restaurant_top")
						.build());
				onCallClicked("call_restaurant_top", "nomnom_call_button");
			}
		});
	}

	private void setCallState(CallOrderBookDailyMenuButton button, boolean isActive)
	{
		if(isActive)
		{
			button.setCallPresent(false);
		}
		else
		{
			button.setCallPresent(false);
		}
	}
	//endregion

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

		CftHolder(View viewContainer)
		{
			cftIcon = (IconFont) viewContainer.findViewById(R.id.cft_iconview);
			cftText = (TextView) viewContainer.findViewById(R.id.cft);
			cftLunchText = (TextView) viewContainer.findViewById(R.id.cft_lunch);
			lunchMenuText = (ZTextView) viewContainer.findViewById(R.id.for_lunch_menu_text);
			cftBreakfast = (ZTextView) viewContainer.findViewById(R.id.cft_breakfast);
			breakfastText = (ZTextView) viewContainer.findViewById(R.id.for_breakfast_text);
			cftString = (TextView) viewContainer.findViewById(R.id.cft_string);
		}
	}

	/**
	 * Calls the no-argument super constructor, so only these four views are found. lunchMenuText,
	 * cftBreakfast and breakfastText stay null in this holder.
	 */
	private static class CftCostHolder extends CftHolder
	{
		CftCostHolder(View viewContainer)
		{
			cftText = (TextView) viewContainer.findViewById(R.id.textview_cost_container_cft);
			cftLunchText = (TextView) viewContainer.findViewById(R.id.textview_cost_container_cft_lunch);
			cftString = (TextView) viewContainer.findViewById(R.id.textview_cost_container_cft_string);
			cftIcon = (IconFont) viewContainer.findViewById(R.id.iconfont_restaurant_page_cft);
		}
	}

	private class VendorOfferHolder
	{
		View itemView;
		LinearLayout offerRoot;
		ZTextView offerText;
		LinearLayout offersContainer;
		CallOrderBookDailyMenuButton orderButton;
		ZVendorOfferViewHolder offerViewHolder;

		VendorOfferHolder(View itemView)
		{
			// find views
			this.itemView = itemView;
			offerRoot = (LinearLayout) itemView.findViewById(R.id.vendor_offer_root);
			offerText = (ZTextView) offerRoot.findViewById(R.id.vendor_offer_text);
			offersContainer = (LinearLayout) offerRoot.findViewById(R.id.vendor_offers_container);
			orderButton = (CallOrderBookDailyMenuButton) itemView.findViewById(R.id.vendor_offer_order_button);
			offerViewHolder = new ZVendorOfferViewHolder(offersContainer);
			// The section header is hidden for every holder. Text and offers container are looked
			// up inside offerRoot, the order button in the whole item view.
			offerRoot.findViewById(R.id.vendor_offer_section_header).setVisibility(View.GONE);
		}
	}

	public static class TableFinderHolder
	{
		View rootView;
		TextView modifyRestaurantText;
		TextView bookingDateTimeText;
		RecyclerView slotsRecyclerView;
		TextView noSlotsText;
		RelativeLayout infoRoot;
		ZTextView confirmationInfo;

		TableFinderHolder(View rootView)
		{
			this.rootView = rootView;
			modifyRestaurantText = (TextView) rootView.findViewById(R.id.tr_modify_restaurant_page);
			bookingDateTimeText = (TextView) rootView.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
			slotsRecyclerView = (RecyclerView) rootView.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
			noSlotsText = (TextView) rootView.findViewById(R.id.table_finder_no_slots_restaurant_page);
			infoRoot = (RelativeLayout) rootView.findViewById(R.id.tr_info_root_restaurant_page_container);
			confirmationInfo = (ZTextView) rootView.findViewById(R.id.table_booking_confirmation_info);
		}
	}

}
