/*
 * Static helpers and a large set of string constants for sending analytics events through two
 * paths. logGAEvent and logGAScreen send Google Analytics hits on the tracker supplied by
 * OrderSDK, and they send nothing when ZUtil.isZomatoUser reports true. The other methods build
 * events with AnalyticsEventBuilder and pass them to AnalyticsTracker.track, each time with two
 * empty trailing strings. trackBoostedAd sends a restaurant-supplied payload under the jadtracking
 * event name. The class keeps no state of its own; the GA tracker it uses belongs to OrderSDK, and
 * calls may come in any order.
 */
package com.library.zomato.ordering.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.library.zomato.ordering.common.OrderSDK;
import com.zomato.logging.CrashReporter;
import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

import java.util.Map;

/**
 * Suppresses deprecation warnings for the whole class, including the deprecated
 * HitBuilders.AppViewBuilder used in logGAScreen.
 */
@SuppressWarnings("deprecation")
public class ZTracker {

    /**
     * Category strings for GA events. Every value here carries the O2_ prefix, so these hits can
     * be filtered apart from other categories in the same property.
     */
    public static final String CATEGORY_LOGIN = "O2_LOGIN";
    public static final String CATEGORY_INTENT = "O2_INTENT";
    public static final String CATEGORY_DRAWER = "O2_DRAWER";
    public static final String CATEGORY_ADD_ADDRESS = "O2_ADD_ADDRESS";
    public static final String CATEGORY_FILTERS = "O2_FILTERS";
    public static final String CATEGORY_SEARCH = "O2_SEARCH";
    public static final String CATEGORY_CHECKOUT_FLOW = "O2_CHECKOUT_FLOW";
    public static final String CATEGORY_CHAT = "O2_CHAT";

    /**
     * GA action and label strings are plain camel-case words. The same value can appear under
     * several constant names, so a receiver only ever sees the string and cannot tell which
     * constant produced it.
     */
    public static final String ACTION_CANCEL_LOGIN = "CancelLogin";

    public static final String LABEL_SUGGESTED = "Suggested";
    public static final String LABEL_MENU = "Menu";
    public static final String LABEL_SAVED_CART = "SavedCart";
    public static final String LABEL_PICKUP = "Pickup";
    /**
     * These two label values equal LABEL_CHAT_START_DETAILS_PAGE and LABEL_CHAT_START_SEARCH_PAGE
     * below, so a change to one pair would split hits that currently group together.
     */
    public static final String LABEL_DETAILS_PAGE = "DetailsPage";
    public static final String LABEL_SEARCH_PAGE = "SearchPage";

    public static final String ACTION_CLICK_LOGIN = "ClickLogin";
    public static final String ACTION_CLICK_SIGNUP = "ClickSignup";
    public static final String ACTION_VIEW_MENU = "ViewMenu";
    public static final String ACTION_SELECT_PICKUP = "SelectPickup";
    public static final String ACTION_REORDER = "Reorder";
    public static final String ACTION_SELECT_PAYMENT = "SelectPayment";
    public static final String ACTION_SIGNOUT = "SignOut";

    public static final String ACTION_FILTERS = "Filters";
    public static final String ACTION_NOTIFICATIONS = "Notifications";

    public static final String ACTION_PAYMENTS = "Payments";
    public static final String ACTION_LOCATION = "Location";
    public static final String ACTION_ORDER_HISTORY = "OrderHistory";
    public static final String ACTION_ZCREDITS = "ZCredits";
    public static final String ACTION_FAVORITE_ORDERS = "FavoriteOrders";
    public static final String ACTION_REFERRAL = "Referral";
    public static final String ACTION_FACEBOOK = "Facebook";
    public static final String ACTION_GOOGLE = "Google";

    /**
     * Same string as ACTION_ADD_ADDRESS_ADDRESS_BOOK, so both constants produce identical events.
     */
    public static final String ACTION_ADDRESS_BOOK = "AddressBook";

    public static final String ACTION_CHAT_START = "Start";
    /**
     * Duplicates LABEL_DETAILS_PAGE and LABEL_SEARCH_PAGE above; only the string value reaches
     * analytics.
     */
    public static final String LABEL_CHAT_START_DETAILS_PAGE = "DetailsPage";
    public static final String LABEL_CHAT_START_SEARCH_PAGE = "SearchPage";
    public static final String LABEL_CHAT_START_DEEPLINK = "DeepLink";

    public static final String ACTION_DISH = "Dish";
    /**
     * Labels for ACTION_DISH. The search-page value is again the shared "SearchPage" string.
     */
    public static final String ACTION_DISH_LABEL_MENU_PAGE = "MenuPage";
    public static final String ACTION_DISH_LABEL_SEARCH_PAGE = "SearchPage";

    public static final String LABEL_ADDRESSES = "Addresses";
    public static final String LABEL_ADDRESS = "Address";

    /**
     * Actions that record where the add-address flow was entered from. The address-book value
     * matches ACTION_ADDRESS_BOOK.
     */
    public static final String ACTION_ADD_ADDRESS_SEARCH_LOCATION = "SearchLocation";
    public static final String ACTION_ADD_ADDRESS_ADDRESS_BOOK = "AddressBook";
    public static final String ACTION_ADD_ADDRESS_CHECKOUT_FLOW = "CheckoutFlow";

    public static final String ACTION_SUBMIT_LOGIN = "SubmitLogin";
    public static final String ACTION_BACK = "Back";
    public static final String ACTION_SKIP_LOGIN = "SkipLogin";
    public static final String ACTION_SUBMIT_SIGNUP = "SubmitSignup";

    /**
     * Jumbo event names and payload keys. The names are not checked anywhere here, so a typo in a
     * value becomes a new, separate event name.
     */
    public static final String JUMBO_KEY_ORDER_PLACED = "order placed";
    public static final String JUMBO_VERSION_STRING = "version";
    /**
     * Value paired with the JUMBO_VERSION_STRING key on the line above.
     */
    public static final String JUMBO_VERSION_STRING_CONSTANT = "2";
    public static final String JUMBO_USER_FLOW_KEY = "user_flow";
    public static final String JUMBO_NEW_AD_STRING = "isNewAd";
    public static final String JUMBO_BANNER_ID_STRING = "banner_id";
    public static final String JUMBO_AD_POSITION_STRING = "ad_position";
    public static final String JUMBO_SLIDER_SEQUESNCE_STRING = "slider_sequence";
    public static final String JUMBO_ENTITY_ID_STRING = "entity_id";
    public static final String JUMBO_ENTITY_TYPE_STRING = "entity_type";
    /**
     * Fixed value that goes with the JUMBO_ENTITY_TYPE_STRING key.
     */
    public static final String JUMBO_ENTITY_TYPE_STRING_CONSTANT = "restaurant";
    public static final String JUMBO_DATA_STRING = "data";
    public static final String JUMBO_KEY_CART_BUILD_TIME = "CartBuildTime";
    public static final String JUMBO_KEY_O2_SAVED_CART = "O2SavedCart";
    public static final String JUMBO_KEY_O2_FAVORITE_SNIPPET_REORDER_BUTTON_CLICKED = "O2FavoriteSnippetReorderButtonClicked";
    /**
     * Key under which trackBoostedAd asks the restaurant to place the action string in its ad
     * payload.
     */
    public static final String JUMBO_ACTION_STRING = "action";
    public static final String JUMBO_ADDRESS_SELECTED = "AddressSelected";
    public static final String JUMBO_KEY_O2_ADD_ADDRESS_PAGE_OPENED = "O2AddAddressPageOpened";
    public static final String JUMBO_KEY_O2_LOCATION_PAGE_OPENED = "O2LocationPageOpened";
    public static final String JUMBO_KEY_O2_INTERMEDIATE_PAGE_VIEW = "O2IntermediatePageView";
    public static final String JUMBO_KEY_O2_INTERMEDIATE_PAGE_ORDER_BUTTON_CLICK = "O2IntermediatePageOrderButtonClick";
    public static final String JUMBO_KEY_O2_INTERMEDIATE_ADDRESS_BUTTON_CLICK = "O2IntermediateAddressButtonClicked";
    public static final String JUMBO_KEY_O2_INTERMEDIATE_BACK_BUTTON_PRESSED = "O2IntermediateBackButtonPressed";
    /**
     * These four values are lower-case with underscores, unlike the camel-case O2 names around
     * them. Any rename must keep the exact strings or the events will no longer match.
     */
    public static final String JUMBO_KEY_BANNER_VIEW = "o2adview_home";
    public static final String JUMBO_KEY_BANNER_CLICK = "o2adclick_home";
    public static final String JUMBO_KEY_EXPRESS_BANNER_VIEW = "o2adview_emeals";
    public static final String JUMBO_KEY_EXPRESS_BANNER_CLICK = "o2adclick_emeals";
    public static final String JUMBO_KEY_O2_ALWAYS_SHOW_ITEMS_ADDED_ON_CHECKOUT = "O2AlwaysShowItemsAddedOnCheckout";
    public static final String JUMBO_KEY_O2_ALWAYS_SHOW_ITEMS_VISIBLE_ON_CHECKOUT = "O2AlwaysShowItemsVisibleOnCheckout";
    public static final String JUMBO_KEY_O2_INTERSTITIAL_PHOTOS = "O2InterstitialPhotos";
    public static final String JUMBO_KEY_O2_INTERSTITIAL_REVIEWS = "O2InterstitialReviews";
    public static final String JUMBO_KEY_O2_HOME_SEARCH_STARTED_TYPING = "O2HomeSearchStartedTyping";
    public static final String JUMBO_KEY_O2_HOME_SEARCH_CANCEL = "O2HomeSearchCancel";
    public static final String JUMBO_KEY_O2_HOME_LOCATION_BUTTON_CLICKED = "O2HomeLocationButtonClicked";
    /**
     * The constant name and the sent value differ. The event that goes out is
     * "O2PlaceOrderFailed".
     */
    public static final String JUMBO_KEY_O2_PLACED_ORDER_CALL_FAILURE = "O2PlaceOrderFailed";
    public static final String JUMBO_KEY_O2_SELECT_ADDRESS_PAGE_OPENED = "O2SelectAddressPageOpened";
    public static final String JUMBO_KEY_O2_LOCATION_SEARCH_RESULT_SELECTED = "O2LocationSearchResultSelected";
    public static final String JUMBO_KEY_O2_AUTO_DETECT_CLICKED = "O2AutoDetectClicked";
    public static final String JUMBO_KEY_O2_LOCATION_SEARCH_STARTED_TYPING = "O2LocationSearchStartedTyping";
    public static final String JUMBO_KEY_O2_LOCATION_SEARCH_CANCEL = "O2LocationSearchCancel";
    public static final String JUMBO_KEY_O2_BACKPRESS_WHILE_LOADING_CART = "O2BackpressWhileLoadingCart";
    public static final String JUMBO_KEY_O2_MENU_ITEM_IMAGE_OPEN = "O2MenuItemImageOpen";
    /**
     * The sent value is "O2MinOrderViewOnCartPage", whatever the constant name suggests.
     */
    public static final String JUMBO_KEY_O2_MIN_ORDER_REJECT = "O2MinOrderViewOnCartPage";
    public static final String JUMBO_KEY_O2_RES_CLICK = "O2ResClick";
    public static final String JUMBO_KEY_O2_HISTORY_PAGE_VIEW_FAVORITE_ORDERS_CLICKED = "O2HistoryPageViewFavouriteOrdersClicked";
    /**
     * Both invalid-code events send values ending in "Invalid"; the constant names are only local
     * handles.
     */
    public static final String JUMBO_KEY_WRONG_PROMO_CODE = "O2PromoCodeInvalid";
    public static final String JUMBO_KEY_WRONG_REFERRAL_CODE = "O2ReferralCodeInvalid";
    public static final String JUMBO_KEY_PUSH_NOTIFICATION = "O2PushNotification";

    // jumbo misc tracking
    public static final String JUMBO_ENAME_O2_CRYSTAL_FULL_REFUND_CLICKED = "O2CrystalFullRefundClicked";
    /**
     * Event names for the refund, free-dish removal pop-up and taxes pop-up, sent as exact
     * strings.
     */
    public static final String JUMBO_ENAME_O2_CRYSTAL_KEEP_PLAN_IN_REFUND_CLICKED = "O2CrystalKeepPlanInRefundClicked";
    public static final String JUMBO_ENAME_O2_CRYSTAL_SEE_MEMBERSHIP_DETAILS = "O2CrystalSeeMembershipDetails";
    public static final String JUMBO_ENAME_O2_FREE_DISH_REMOVE_POPUP_KEEP_CLICKED = "O2FreeDishRemovePopUpKeepClicked";
    public static final String JUMBO_ENAME_O2_FREE_DISH_REMOVE_POPUP_REMOVE_CLICKED = "O2FreeDishRemovePopUpRemoveClicked";
    public static final String JUMBO_ENAME_O2_FREE_DISH_REMOVE_POPUP_SHOWN = "O2FreeDishRemovePopUpShown";
    public static final String JUMBO_ENAME_O2_TAXES_AND_CHARGES_POPUP_SHOWN = "O2TaxesAndChargesPopUpShown";

    // jumbo misc tracking
    public static final String JUMBO_ENAME_O2_TREATS_PLAN_PURCHASED = "O2TreatsPlanPurchased";
    /**
     * These three use the JUMBO_O2_ prefix while the purchase event above uses JUMBO_ENAME_. Only
     * the values matter to the receiver.
     */
    public static final String JUMBO_O2_TREATS_PLAN_ADDED_TO_CART = "O2TreatsPlanAddedToCart";
    public static final String JUMBO_O2_TREATS_PLAN_REMOVED_FROM_CART = "O2TreatsPlanRemovedFromCart";
    public static final String JUMBO_O2_TREATS_BANNER_CLICK = "O2TreatsBannerClick";
    /**
     * Starts with a lower-case letter, unlike the O2 event names.
     */
    public static final String JUMBO_KEY_PHONE_VERIFICATION = "phoneVerification";

    // Constants for tracking value of address sources
    public static final String KEY_ADDRESS_SOURCE = "address_source";
    /**
     * Values stored under KEY_ADDRESS_SOURCE to say which screen started address selection.
     */
    public static final String KEY_FROM_RESTAURANT_MENU = "O2RestaurantMenu";
    public static final String KEY_FROM_RESTAURANT_INTERSTITIAL = "O2RestaurantInterstitial";
    public static final String KEY_FROM_CART_PAGE = "O2CartPageSelectAddress";
    public static final String KEY_FROM_ORDER_HOME = "O2OrderHome";
    public static final String KEY_FROM_ADDRESS_BOOK = "O2UserAddressBook";

    /**
     * Key and values that record how a location was chosen, either another location or manual
     * selection.
     */
    public static final String KEY_SELECT_LOCATION_SOURCE = "select_location_source";
    public static final String KEY_FROM_SELECT_ANOTHER_LOCATION = "O2SelectAnotherLocation";
    public static final String KEY_FROM_MANUALLY_SELECT_LOCATION = "O2ManuallySelectLocation";

    // Constants for jumbo location tracking
    public static final String JUMBO_LOCATION_TYPE_STRING = "location_type";
    /**
     * Value to send with the JUMBO_LOCATION_TYPE_STRING key; used as given.
     */
    public static final String JUMBO_LOCATION_TYPE_STRING_CONSTANT = "dsz";
    public static final String JUMBO_LOCATION_ID_STRING = "location_id";
    public static final String JUMBO_DISPLAY_PAGE_STRING = "display_page";
    /**
     * Value paired with the JUMBO_DISPLAY_PAGE_STRING key.
     */
    public static final String JUMBO_DISPLAY_PAGE_STRING_CONSTANT = "o2_search";

    /**
     * Key for the source of a location call, followed by the values it may take. Each value is a
     * bare screen or action name without the O2 prefix.
     */
    public static final String KEY_CALL_SOURCE ="call_source";
    public static final String KEY_LOCATION_CALL_SOURCE_ORDER_HOME ="OrderHome";
    public static final String KEY_LOCATION_CALL_SOURCE_ORDER_MENU ="OrderMenu";
    public static final String KEY_LOCATION_CALL_SOURCE_ORDER_INTERMEDIATE ="OrderIntermediate";
    public static final String KEY_LOCATION_CALL_SOURCE_ORDER_ADD_ADDRESS = "OrderAddAddress";
    public static final String KEY_LOCATION_CALL_SOURCE_ORDER_SELECT_ANOTHER_LOCATION = "OrderSelectAnotherLocation";
    public static final String KEY_LOCATION_CALL_SOURCE_ORDER_APP_MANUALLY_DETECT = "OrderAppManuallyDetect";

    // Constants for new JUMBO tracking
    public static final String JUMBO_VALUE_PUSH_NOTIFICATION_RECIEVED = "O2PushNotificationReceived";
    public static final String JUMBO_VALUE_PUSH_NOTIFICATION_CLICKED = "O2PushNotificationClicked";
    public static final String JUMBO_VALUE_HOME_FILTERS_CLICKED = "O2HomeFilterClicked";
    public static final String JUMBO_VALUE_HOME_SEARCH_BAR_CLICKED = "O2HomeSearchBarClicked";
    public static final String JUMBO_VALUE_POPUP_BUTTON_CLICKED = "O2PopupButtonClicked";
    public static final String JUMBO_KEY_NON_DELIVERY_SUBZONE_SELECTED = "O2AddAddressNotDeliveringSubzoneEntered";
    public static final String JUMBO_VALUE_CART_USERNAME_CHANGED = "O2NameChanged";
    public static final String JUMBO_O2_MENU_SEARCH_CLICKED = "O2MenuSearchClicked";
    public static final String JUMBO_O2_ADD_CARD_CLICK = "AddCardClick";
    /**
     * Event kinds for ad tracking: impression, click and serve.
     */
    public static final String JUMBO_VAL_IMPRESSION = "impression";
    public static final String JUMBO_VAL_CLICK = "click";
    public static final String JUMBO_VAL_SERVE = "serve";
    /**
     * Event name passed to AnalyticsTracker.track by trackBoostedAd.
     */
    public static final String JUMBO_JADTRACKING_KEY = "jadtracking";
    public static final String JUMBO_KEY_ADID = "adid";
    public static final String JUMBO_PAGE_NAME_O2_CART = "O2CartPage";
    public static final String JUMBO_O2_FILTERS_SELECTED = "O2FiltersSelected";
    public static final String JUMBO_O2_FILTER_CUISINE_SELECTED = "O2FilterCuisineSelected";
    public static final String JUMBO_O2_HOME_SEARCH_RESULTS_SHOWN = "O2HomeSearchResultsShown";
    public static final String JUMBO_O2_LOCATION_SEARCH_RESULTS_SHOWN = "O2LocationSearchResultsShown";
    public static final String JUMBO_RES_CLICK_SOURCE_RECOMMENDATIONS_TAG = "recommendations";
    public static final String JUMBO_RES_CLICK_SOURCE_SEARCH_TAG = "search";
    public static final String JUMBO_RES_CLICK_SOURCE_FILTER_TAG = "filters";
    public static final String JUMBO_KEY_CUISINE_HOME_ITEM = "O2_CUISINE_HOME_ITEM";
    public static final String JUMBO_VALUE_CUISINE_HOME_ITEM_CLICKED = "O2_CUISINE_HOME_ITEM_CLICKED";
    public static final String JUMBO_O2_HOME_NO_LOCATION_SCREEN_SHOWN = "O2HomeNoLocationScreenShown";
    public static final String JUMBO_O2_HOME_NO_LOCATION_SCREEN_MANUALLY_SELECT_LOCATION_BUTTON_CLICKED = "O2HomeNoLocationScreenManuallySelectLocationButtonClicked";
    public static final String JUMBO_O2_HOME_NO_LOCATION_SCREEN_AUTO_DETECT_LOCATION_BUTTON_CLICKED = "O2HomeNoLocationScreenAutoDetectLocationButtonClicked";
    public static final String JUMBO_O2_HOME_PAGE_LOADED = "O2HomePageLoaded";
    /**
     * A single constant whose value is split over two lines.
     */
    public static final String JUMBO_PHONE_VERIFICATION_PAGE_VISIBLE =
            "PhoneNumberVerificationPageView";
    public static final String JUMBO_PAGE_NAME_O2_MENU = "O2MenuPage";
    public static final String JUMBO_O2_MENU_PAGE_TIME_SPENT = "O2MenuPageTimeSpent";
    public static final String JUMBO_ENAME_O2_CART_PAGE_BOTTOM_BUTTON_TAPPED = "O2CartPageBottomButtonTapped";
    public static final String JUMBO_O2_FIRST_DISH_ADDED = "O2FirstDishAdded";

    //prompt tracking
    public static final String PROMPT_TRACKING_NO = "no";
    public static final String PROMPT_TRACKING_YES = "yes";

    public static final String JUMBO_O2_RATING_POPUP_SHOWN = "O2RatingPopupShown";
    public static final String JUMBO_O2_RATING_POPUP_DISMISSED = "O2RatingPopupDismissed";
    /**
     * Has no space after the equals sign; the value is an ordinary event name.
     */
    public static final String JUMBO_KEY_CALL_TAB_STATUS ="O2CallTabStatus";

    //hard prompt tracking
    public static final String SUBMIT_REVIEW_HARD_PROMPT_TWO = "submit_review_hard_prompt_two";
    public static final String SUBMIT_DRAFT_HARD_PROMPT_TWO = "submit_draft_hard_prompt_two";
    public static final String SUBMIT_CHARACTER_ERROR_HARD_PROMPT_TWO = "submit_character_error_hard_prompt_two";
    public static final String HARD_PROMPT_TWO_SHOWN_PLACE_ORDER = "hard_prompt_two_shown_place_order";
    public static final String HARD_PROMPT_TWO_SHOWN_RATE_ORDER = "hard_prompt_two_shown_rate_order";
    /**
     * Shared by viewedHardPromptOne and hardPromptOneResponse. Both send this same action and
     * differ only in label and value.
     */
    public static final String HARD_PROMPT_ONE_VIEWED = "o2ratingh1_viewed_review_prompt";

    /**
     * Sends one GA event hit made of category, action and label. Exceptions are caught here, so
     * callers can call it without wrapping it in try/catch.
     */
    public static void logGAEvent(Context context, String category, String action, String label) {
        try {
            // When the user check returns true, the method returns before any tracker is fetched,
            // so no GA hit is sent for that user.
            if (ZUtil.isZomatoUser(context)) return;
            // The tracker may be absent. In that case the event is dropped silently rather than
            // raising an exception.
            Tracker trk = OrderSDK.getInstance().getTracker(ZUtil.TrackerName.APPLICATION_TRACKER);
            if (trk != null) {
                trk.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            }
        } catch (Exception e) {
            // Any exception from the user check, the SDK lookup or the send is reported to
            // CrashReporter and not passed on. A failure in tracking therefore never interrupts
            // the caller's flow.
            CrashReporter.logException(e);
        }

    }

    /**
     * Sends a GA screen-view hit. It uses the same user check, tracker lookup and exception
     * handling as logGAEvent.
     */
    public static void logGAScreen(Context context, String screenName) {
        try {
            if (ZUtil.isZomatoUser(context)) return;
            Tracker trk = OrderSDK.getInstance().getTracker(ZUtil.TrackerName.APPLICATION_TRACKER);
            if (trk != null) {
                // The screen name is set on the shared tracker object before the hit is built.
                // Because of this, the view is attributed to this screen, and the name stays on
                // that tracker after the call.
                trk.setScreenName(screenName);
                trk.send(new HitBuilders.AppViewBuilder().build());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Sends SUBMIT_REVIEW_HARD_PROMPT_TWO as the action and the caller's string as the value. No
     * label is set. Unlike the GA helpers, it has no user check and no try/catch.
     */
    public static void reviewSubmitFromHardPromptTwo(String value) {
        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                        .setAction(SUBMIT_REVIEW_HARD_PROMPT_TWO)
                        .setValue(value)
                        .build(),
                "", "");
    }

    /**
     * Same pattern as reviewSubmitFromHardPromptTwo, with the draft action.
     */
    public static void reviewDraftFromHardPromptTwo(String value) {
        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                        .setAction(SUBMIT_DRAFT_HARD_PROMPT_TWO)
                        .setValue(value)
                        .build(),
                "", "");
    }

    /**
     * Same pattern, with the character-error action; the value comes straight from the caller.
     */
    public static void reviewCharacterErrorFromHardPromptTwo(String value) {
        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                        .setAction(SUBMIT_CHARACTER_ERROR_HARD_PROMPT_TWO)
                        .setValue(value)
                        .build(),
                "", "");
    }

    /**
     * Records that hard prompt two was shown in the rate-order context, with the caller's value.
     */
    public static void hardPromptTwoShownRateOrder(String value) {
        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                        .setAction(HARD_PROMPT_TWO_SHOWN_RATE_ORDER)
                        .setValue(value)
                        .build(),
                "", "");
    }

    /**
     * Records that hard prompt two was shown in the place-order context.
     */
    public static void hardPromptTwoShownPlaceOrder(String value) {
        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                        .setAction(HARD_PROMPT_TWO_SHOWN_PLACE_ORDER)
                        .setValue(value)
                        .build(),
                "", "");
    }

    /**
     * General form for prompt events: the first argument becomes the action, the response becomes
     * the label and the order id becomes the value. For example, hardPromptOneResponse("yes",
     * "123") sends action o2ratingh1_viewed_review_prompt, label yes and value 123.
     */
    public static void sendViewedActionPromptToJumbo(String jumboKeyViewed, String jumboKeyResponse, String orderId) {
        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                        .setAction(jumboKeyViewed)
                        .setLabel(jumboKeyResponse)
                        .setValue(orderId)
                        .build(),
                "", "");
    }

    /**
     * A view with no response yet, so the label and value are both empty strings.
     */
    public static void viewedHardPromptOne() {
        sendViewedActionPromptToJumbo(HARD_PROMPT_ONE_VIEWED, "", "");
    }

    /**
     * The response is sent under the same action as the view, and the label tells the two apart.
     */
    public static void hardPromptOneResponse(String jumboKeyResponse, String orderId) {
        sendViewedActionPromptToJumbo(HARD_PROMPT_ONE_VIEWED, jumboKeyResponse, orderId);
    }

    /**
     * Sends an ad-tracking event only for a boosted-ad restaurant and only when the action is not
     * empty. A null restaurant, a non-boosted one, or a null or empty action returns without
     * sending anything.
     */
    public static void trackBoostedAd(Restaurant2 restaurant, String action) {
        if (restaurant == null
                || !restaurant.isBoostedAd()
                || TextUtils.isEmpty(action)) return;

        // The restaurant builds the payload and places the action under the "action" key. For
        // example, the action "click" produces a map that holds action=click together with the
        // restaurant's own ad fields.
        Map<String, String> adsTrackingPayload = restaurant.getAdsJumboPayload(ZTracker.JUMBO_ACTION_STRING, action);
        // A null payload means the restaurant had nothing to report, so no event is sent.
        // Otherwise the map is sent under the jadtracking event name.
        if (adsTrackingPayload != null) {
            AnalyticsTracker.track(ZTracker.JUMBO_JADTRACKING_KEY, adsTrackingPayload, "", "");
        }
    }
}
