/*
 * Holds one restaurant as Gson fills it from the API, with many exposed fields read back through
 * plain getters. Many of those getters are aliases that return the same field under another name.
 * A few methods derive values: the coordinate getters turn a missing value into 0, getPhoneList
 * splits the phone line when no list came, the snippet getters wrap text as spans, and
 * getAdsJumboPayload builds an ad-tracking map. Transient fields hold list-screen state that Java
 * serialization and Gson skip. Identity is the id alone through equals and hashCode, and merge
 * fills this copy's unset fields from another copy by reflection.
 */
package com.application.zomato.model;

import com.zomato.commons.data.Visit;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.data.models.RestaurantSummary;
import com.zomato.data.user.Rate;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Event;
import com.zomato.model.Photo;
import com.zomato.model.RedMembership;
import com.zomato.model.Review2;
import com.zomato.model.TimingSlot;
import java.io.Serializable;
import java.util.Calendar;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import android.text.SpannableString;
import com.zomato.android.book.models.DealSlot;

/**
 * A restaurant as the API sends it (restaurant.json, search results, feed items): who and where it
 * is, its cost, hours, menus, photos, offers, ratings, the user's own state (review, bookmark,
 * been there) and how it can be ordered from or booked.
 */
public class Restaurant2 implements RestaurantSummary, Serializable {

    /**
     * The restaurant's identity: equals and hashCode compare only this, getAdsJumboPayload reports
     * it as res_id, and merge fills it from another copy while it is still 0.
     */
    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("key")
    String key;

    @Expose
    @SerializedName("city_id")
    int cityId;

    @Expose
    @SerializedName("city")
    String city;

    @Expose
    @SerializedName("country_id")
    int countryId;

    @Expose
    @SerializedName("country_isd_code")
    String countryIsdCode;

    @Expose
    @SerializedName("subzone_id")
    int subzoneId;

    @Expose
    @SerializedName("chain_id")
    int chainId;

    @Expose
    @SerializedName("chain_url")
    String chainUrl;

    @Expose
    @SerializedName("group_id")
    int groupId;

    @Expose
    @SerializedName("vendor_id")
    int vendorId;

    @Expose
    @SerializedName("locality")
    String locality;

    @Expose
    @SerializedName("locality_verbose")
    String localityVerbose;

    @Expose
    @SerializedName("address")
    String address;

    /**
     * Boxed so a missing coordinate stays null; getLatitude and getLongitude read null as 0.
     */
    @Expose
    @SerializedName("latitude")
    Double latitude;

    @Expose
    @SerializedName("longitude")
    Double longitude;

    String distanceText;

    /**
     * One line that can hold several numbers; getPhoneList splits it on ": " when no phone_list
     * came.
     */
    @Expose
    @SerializedName("phone_numbers")
    String phone;

    @Expose
    @SerializedName("phone_display")
    String phoneDisplay;

    @Expose
    @SerializedName("website")
    String website;

    @Expose
    @SerializedName("thumb")
    String thumbimage;

    @Expose
    @SerializedName("featured_image")
    String headerImage;

    @Expose
    @SerializedName("cuisines")
    String cuisines;

    @Expose
    @SerializedName("cuisines_prefix")
    String cuisinesPrefix;

    @Expose
    @SerializedName("currency")
    String currency;

    @Expose
    @SerializedName("is_currency_suffix")
    boolean currencySuffix;

    /**
     * The average cost for two as a whole number; hasCostForTwo and isCftAvailable treat 0 and any
     * negative value as no cost.
     */
    @Expose
    @SerializedName("average_cost_for_two")
    int cft;

    @Expose
    @SerializedName("cost_range")
    String costRange;

    @Expose
    @SerializedName("price_range")
    int priceRange;

    @Expose
    @SerializedName("show_cft")
    boolean showCostForTwo;

    @Expose
    @SerializedName("timings")
    String timings;

    @Expose
    @SerializedName("timing_details")
    TimingDetails timingDetails;

    @Expose
    @SerializedName("custom_timing_text")
    String customTimingText;

    @Expose
    @SerializedName("opening_hours")
    OpeningHours openingHours;

    /**
     * An int code read as sent; getOpenStatus returns it unchanged.
     */
    @Expose
    @SerializedName("open_status")
    int openStatus;

    /**
     * isOpenStatusAvailable is true for any non-null, non-empty text, including text of only
     * spaces.
     */
    @Expose
    @SerializedName("status_text")
    String statusText;

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("is_opening_soon")
    boolean openingSoon;

    @Expose
    @SerializedName("is_temp_closed")
    boolean tempClosed;

    @Expose
    @SerializedName("is_perm_closed")
    boolean permanentlyClosed;

    @Expose
    @SerializedName("is_open")
    boolean openForBusiness;

    @Expose
    @SerializedName("unavailable_message")
    String unavailableMessage;

    @Expose
    @SerializedName("toast_message")
    String toastMessage;

    @Expose
    @SerializedName("error_message")
    String errorMessage;

    @Expose
    @SerializedName("user_rating")
    Rate userRating;

    @Expose
    @SerializedName("rating_color")
    String ratingColor;

    @Expose
    @SerializedName("rating_text")
    String ratingText;

    @Expose
    @SerializedName("votes")
    int ratingVotes;

    /**
     * The user's own rating, 0 when the key is absent; getRating_user and setRating_user read and
     * write it.
     */
    @Expose
    @SerializedName("my_rating")
    double ratingUser;

    @Expose
    @SerializedName("my_rating_color")
    String ratingColorUser;

    @Expose
    @SerializedName("rating_editor_overall")
    double ratingEditorOverall;

    @Expose
    @SerializedName("reviews_count")
    int reviewCount;

    @Expose
    @SerializedName("photos_count")
    int photoCount;

    @Expose
    @SerializedName("user_photos_count")
    int userPhotoCount;

    @Expose
    @SerializedName("bookmarks_count")
    int bookmarkCount;

    @Expose
    @SerializedName("been_there_count")
    int beenThereCount;

    @Expose
    @SerializedName("review_text")
    String reviewText;

    @Expose
    @SerializedName("review_snippet")
    String reviewSnippet;

    @Expose
    @SerializedName("dish_snippet")
    String dishSnippet;

    /**
     * Starts at 1 and keeps it when the key is absent; because a blank Restaurant2 also holds 1,
     * merge treats 1 as unset and takes the other copy's value.
     */
    @Expose
    @SerializedName("review_status")
    int reviewStatus = 1;

    @Expose
    @SerializedName("review_blocked_message")
    String reviewBlockedMessage;

    @Expose
    @SerializedName("has_my_review")
    boolean hasMyReview;

    @Expose
    @SerializedName("my_review")
    Review2 myReview;

    /**
     * Starts empty rather than null; getReviews, getPopularReviews and getFeaturedReviews return
     * this same list, and setReviews replaces it for all three.
     */
    @Expose
    @SerializedName("reviews")
    ArrayList<Review2> reviews = new ArrayList<>();

    /**
     * getPhotos and getPhotoList return this one list, and setPhotoList replaces it for both.
     */
    @Expose
    @SerializedName("photos")
    ArrayList<Photo> photos = new ArrayList<>();

    /**
     * Starts empty; no method here relates these ids to the photos list.
     */
    @Expose
    @SerializedName("photo_ids")
    ArrayList<String> photoIds = new ArrayList<>();

    @Expose
    @SerializedName("events")
    ArrayList<Event> events = new ArrayList<>();

    @Expose
    @SerializedName("event_text")
    String eventText;

    @Expose
    @SerializedName("event_text_color")
    String eventTextColor;

    @Expose
    @SerializedName("event_url")
    String eventUrl;

    /**
     * getOffers, getDeliveryOffers and getPromos all return this same list.
     */
    @Expose
    @SerializedName("offers")
    ArrayList<DeliveryOffer> offers = new ArrayList<>();

    /**
     * getDailyMenus and getDailyMenuItems both return this list.
     */
    @Expose
    @SerializedName("daily_menus")
    ArrayList<DailyMenu> dailyMenus = new ArrayList<>();

    @Expose
    @SerializedName("timing_slots")
    ArrayList<TimingSlot> timingSlots = new ArrayList<>();

    @Expose
    @SerializedName("bank_offers")
    ArrayList<BankOffer> bankOffers = new ArrayList<>();

    @Expose
    @SerializedName("offer_text")
    String offerText;

    @Expose
    @SerializedName("promo_text")
    String promoText;

    @Expose
    @SerializedName("establishment_type")
    String establishmentType;

    @Expose
    @SerializedName("establishments")
    ArrayList<String> establishments = new ArrayList<>();

    @Expose
    @SerializedName("known_for")
    String knownFor;

    @Expose
    @SerializedName("recommended_dishes")
    String recommendedDishes;

    @Expose
    @SerializedName("beer_price")
    float beerPrice;

    @Expose
    @SerializedName("menu_type")
    String menuType;

    /**
     * hasDigitalMenu, isDigitalMenuEnabled and isO2DigitalMenu all read this one flag.
     */
    @Expose
    @SerializedName("has_digital_menu")
    boolean digitalMenu;

    /**
     * isHasImageMenu, hasMenu and isMenuSupported all read this one flag.
     */
    @Expose
    @SerializedName("has_image_menu")
    boolean imageMenu;

    /**
     * Start and end times are kept as sent, as text; nothing here compares them with the clock.
     */
    @Expose
    @SerializedName("daily_menu_start")
    String dailyMenuStart;

    @Expose
    @SerializedName("daily_menu_end")
    String dailyMenuEnd;

    /**
     * isHasOnlineDelivery, hasOnlineOrdering, isOnlineOrderingSupported and isO2MenuAvailable all
     * read this one flag.
     */
    @Expose
    @SerializedName("has_online_delivery")
    boolean hasOnlineDelivery;

    /**
     * isDeliveringNow and isDeliveryAvailable both read this flag, separate from
     * hasOnlineDelivery: a place can take online orders yet not be delivering now.
     */
    @Expose
    @SerializedName("is_delivering_now")
    boolean deliveringNow;

    @Expose
    @SerializedName("is_delivery_only")
    boolean deliveryOnly;

    @Expose
    @SerializedName("is_pre_address")
    int isPreAddress;

    @Expose
    @SerializedName("order_url")
    String onlineOrderUrl;

    @Expose
    @SerializedName("order_label")
    String orderLabel;

    @Expose
    @SerializedName("order_button_text")
    String orderButtonText;

    @Expose
    @SerializedName("order_button_type")
    int orderButtonType;

    @Expose
    @SerializedName("min_order_display")
    String minOrderDisplay;

    @Expose
    @SerializedName("average_delivery_time_display")
    String averageDeliveryTimeDisplay;

    @Expose
    @SerializedName("delivery_title")
    String deliveryTitle;

    @Expose
    @SerializedName("delivery_description")
    String deliveryDescription;

    /**
     * isOrderHiddenForRed, shouldHideOrderForRed and isO2Hidden all read this one flag.
     */
    @Expose
    @SerializedName("hide_order_for_red")
    boolean orderHiddenForRed;

    /**
     * getRedMembership, getMenuRedData, getRedData and getRedMenuData all return this one object.
     */
    @Expose
    @SerializedName("red_membership")
    RedMembership redMembership;

    @Expose
    @SerializedName("is_mezzo_supported")
    boolean mezzoSupport;

    @Expose
    @SerializedName("mezzo_provider")
    String mezzoProvider;

    @Expose
    @SerializedName("is_medio_supported")
    boolean medioSupport;

    /**
     * isBookingClosed and isBookingDisabled both read this flag.
     */
    @Expose
    @SerializedName("is_booking_closed")
    boolean bookingClosed;

    @Expose
    @SerializedName("book_form_web_view")
    boolean bookingFormWebView;

    @Expose
    @SerializedName("book_form_url")
    String bookformUrl;

    @Expose
    @SerializedName("has_table_booking")
    int tableBookingFlag;

    @Expose
    @SerializedName("table_booking_recommended_text")
    String tableBookingRecommendedText;

    @Expose
    @SerializedName("more_locations_title")
    String moreLocationsTitle;

    @Expose
    @SerializedName("more_locations_text")
    String moreLocationsText;

    @Expose
    @SerializedName("more_locations_url")
    String moreLocationsUrl;

    @Expose
    @SerializedName("more_locations_count")
    int moreLocationsCount;

    @Expose
    @SerializedName("foodies_also_viewed_title")
    String foodiesAlsoViewedTitle;

    /**
     * Nested restaurants of the same type, each with its own fields; starts empty so the getter
     * never gives null when the key is absent.
     */
    @Expose
    @SerializedName("foodies_also_viewed")
    ArrayList<Restaurant2> foodiesAlsoViewed = new ArrayList<>();

    /**
     * Written four ways: setWishlistFlag with a boolean, setWishlisted and setUserWishlist with
     * "1", and setWishlistStatus with "true"; isUserWishlist reads whatever wrote last.
     */
    @Expose
    @SerializedName("is_wishlisted")
    boolean userWishlist;

    @Expose
    @SerializedName("is_been_there")
    boolean userBeenThere;

    @Expose
    @SerializedName("badge_text")
    String badgeText;

    @Expose
    @SerializedName("badge_color_start")
    String badgeColorStart;

    @Expose
    @SerializedName("badge_color_end")
    String badgeColorEnd;

    @Expose
    @SerializedName("bg_color")
    String backgroundColor;

    @Expose
    @SerializedName("enrichment_key")
    String enrichmentKey;

    @Expose
    @SerializedName("enrichment_key_color")
    String enrichmentKeyColor;

    @Expose
    @SerializedName("enrichment_value")
    String enrichmentValue;

    @Expose
    @SerializedName("enrichment_value_color")
    String enrichmentValueColor;

    /**
     * getAdsJumboPayload returns null unless this is true.
     */
    @Expose
    @SerializedName("is_boosted_ad")
    boolean boostedAd;

    @Expose
    @SerializedName("ads_enabled")
    boolean adsEnabled;

    @Expose
    @SerializedName("is_hidden")
    boolean hidden;

    @Expose
    @SerializedName("is_halal")
    boolean halal;

    @Expose
    @SerializedName("serves_veg")
    boolean vegetarian;

    @Expose
    @SerializedName("is_sports_bar")
    boolean sportsBar;

    @Expose
    @SerializedName("has_wifi")
    boolean wifi;

    @Expose
    @SerializedName("has_ac")
    boolean airConditioning;

    @Expose
    @SerializedName("has_live_music")
    boolean liveMusic;

    @Expose
    @SerializedName("has_outdoor_seating")
    boolean outdoorSeating;

    @Expose
    @SerializedName("has_smoking_area")
    boolean smokingArea;

    @Expose
    @SerializedName("uber_disabled")
    boolean uberDisabled;

    /**
     * getAddPhotosFlag, getPhotoAdMode and getPhotoAddMode all return this value.
     */
    @Expose
    @SerializedName("add_photos_flag")
    int addPhotosFlag;

    /**
     * Transient, so Java serialization and Gson skip it; being a primitive transient, merge skips
     * it too, so it keeps its value through a merge but comes back as 0 on a deserialized copy.
     */
    transient int position;

    /**
     * Another primitive transient: merge leaves it untouched, and it reads false after
     * deserialization.
     */
    transient boolean wishlistRunning;

    /**
     * Transient but not primitive, so merge still copies it from the other restaurant when it is
     * null here; setWishlistStatus also updates userWishlist.
     */
    transient String wishlistStatus;

    /**
     * A primitive transient like position: merge keeps it, and a deserialized copy starts at
     * false.
     */
    transient boolean impressionTracked;

    transient boolean restaurantList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw name, the same value as getName, with no formatting.
     */
    public String getDisplayName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public int getCountryID() {
        return countryId;
    }

    public String getCountryISDCode() {
        return countryIsdCode;
    }

    public int getSubzoneId() {
        return subzoneId;
    }

    public int getChainID() {
        return chainId;
    }

    public String getChainUrl() {
        return chainUrl;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getLocalityVerbose() {
        return localityVerbose;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDistanceText() {
        return distanceText;
    }

    /**
     * Returns the same text as getDistanceText.
     */
    public String getDistanceFriendly() {
        return distanceText;
    }

    /**
     * Sets the text that both distance getters return; this model keeps no numeric distance.
     */
    public void setDistance(String distanceText) {
        this.distanceText = distanceText;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneDisplay() {
        return phoneDisplay;
    }

    public void setPhoneDisplay(String phoneDisplay) {
        this.phoneDisplay = phoneDisplay;
    }

    public String getWebsite() {
        return website;
    }

    public String getThumbimage() {
        return thumbimage;
    }

    /**
     * Same field as getThumbimage; setThumbimage changes both.
     */
    public String getThumbnailUrl() {
        return thumbimage;
    }

    public void setThumbimage(String thumbimage) {
        this.thumbimage = thumbimage;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getCuisines() {
        return cuisines;
    }

    public void setCuisines(String cuisines) {
        this.cuisines = cuisines;
    }

    public String getCuisinesPrefix() {
        return cuisinesPrefix;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isCurrencySuffix() {
        return currencySuffix;
    }

    public int getCft() {
        return cft;
    }

    public String getCostRange() {
        return costRange;
    }

    public int getPriceRange() {
        return priceRange;
    }

    /**
     * The server's flag, independent of the value: hasCostForTwo checks cft itself, so both may be
     * needed before a cost is shown.
     */
    public boolean shouldShowCostForTwo() {
        return showCostForTwo;
    }

    public String getTimings() {
        return timings;
    }

    public TimingDetails getTimingDetails() {
        return timingDetails;
    }

    public String getCustomTimingText() {
        return customTimingText;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getStatus() {
        return status;
    }

    public boolean isOpeningSoon() {
        return openingSoon;
    }

    public boolean isTempClosedFlag() {
        return tempClosed;
    }

    public boolean isPermanentlyClosedFlag() {
        return permanentlyClosed;
    }

    public boolean isOpenForBusiness() {
        return openForBusiness;
    }

    public String getUnavailableMessage() {
        return unavailableMessage;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Rate getUserRating() {
        return userRating;
    }

    public String getRatingColor() {
        return ratingColor;
    }

    public void setRatingColor(String ratingColor) {
        this.ratingColor = ratingColor;
    }

    public String getRatingText() {
        return ratingText;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public int getRatingVotes() {
        return ratingVotes;
    }

    public void setRatingVotes(int ratingVotes) {
        this.ratingVotes = ratingVotes;
    }

    public double getRating_user() {
        return ratingUser;
    }

    public void setRating_user(double ratingUser) {
        this.ratingUser = ratingUser;
    }

    public String getRatingColor_user() {
        return ratingColorUser;
    }

    public void setRatingColor_user(String ratingColorUser) {
        this.ratingColorUser = ratingColorUser;
    }

    public double getRatingEditorOverall() {
        return ratingEditorOverall;
    }

    public void setRatingEditorOverall(double ratingEditorOverall) {
        this.ratingEditorOverall = ratingEditorOverall;
    }

    /**
     * getReviewCount, getReviewsCount, getReviewTotal, getDisplayReviewCount and
     * getTotalReviewsCount all return this field, and setReviewsCount changes it for all five.
     */
    public int getReviewCount() {
        return reviewCount;
    }

    public int getReviewsCount() {
        return reviewCount;
    }

    public int getReviewTotal() {
        return reviewCount;
    }

    public int getDisplayReviewCount() {
        return reviewCount;
    }

    public void setReviewsCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    /**
     * getPhotoCount, getPhotosCount and getTotalPhotoCount return one field, and setPhotoCount and
     * setPhotosCount both write it.
     */
    public int getPhotoCount() {
        return photoCount;
    }

    public int getPhotosCount() {
        return photoCount;
    }

    public int getTotalPhotoCount() {
        return photoCount;
    }

    public int getUserPhotoCount() {
        return userPhotoCount;
    }

    public void setUserPhotoCount(int userPhotoCount) {
        this.userPhotoCount = userPhotoCount;
    }

    public int getBookmarkCount() {
        return bookmarkCount;
    }

    public int getBeenThereCount() {
        return beenThereCount;
    }

    public String getReviewText() {
        return reviewText;
    }

    public String getReviewSnippet() {
        return reviewSnippet;
    }

    public String getDishSnippet() {
        return dishSnippet;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public String getReviewBlockedMessage() {
        return reviewBlockedMessage;
    }

    public boolean isHasMyReview() {
        return hasMyReview;
    }

    /**
     * Sets only the flag; myReview keeps its value, so the flag and the review object can disagree
     * unless both are set.
     */
    public void setHasMyReview(boolean hasMyReview) {
        this.hasMyReview = hasMyReview;
    }

    public Review2 getMyReview() {
        return myReview;
    }

    /**
     * Same object as getMyReview and toReview.
     */
    public Review2 getUserReview() {
        return myReview;
    }

    public void setMyReview(Review2 myReview) {
        this.myReview = myReview;
    }

    public ArrayList<Review2> getReviews() {
        return reviews;
    }

    public ArrayList<Review2> getPopularReviews() {
        return reviews;
    }

    public ArrayList<Review2> getFeaturedReviews() {
        return reviews;
    }

    public void setReviews(ArrayList<Review2> reviews) {
        this.reviews = reviews;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public ArrayList<Photo> getPhotoList() {
        return photos;
    }

    public void setPhotoList(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public ArrayList<String> getPhotoIds() {
        return photoIds;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public ArrayList<Event> getSpecialEvents() {
        return events;
    }

    public String getEventText() {
        return eventText;
    }

    public String getEventTextColor() {
        return eventTextColor;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public ArrayList<DeliveryOffer> getOffers() {
        return offers;
    }

    public ArrayList<DeliveryOffer> getDeliveryOffers() {
        return offers;
    }

    public ArrayList<DeliveryOffer> getPromos() {
        return offers;
    }

    public String getOfferText() {
        return offerText;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getEstablishmentType() {
        return establishmentType;
    }

    public ArrayList<String> getEstablishments() {
        return establishments;
    }

    public ArrayList<String> getEstablishmentTypes() {
        return establishments;
    }

    public String getKnownFor() {
        return knownFor;
    }

    public String getRecommendedDishes() {
        return recommendedDishes;
    }

    public float getBeerPrice() {
        return beerPrice;
    }

    public String getMenuType() {
        return menuType;
    }

    public boolean hasDigitalMenu() {
        return digitalMenu;
    }

    public boolean isDigitalMenuEnabled() {
        return digitalMenu;
    }

    public boolean isO2DigitalMenu() {
        return digitalMenu;
    }

    public boolean isHasImageMenu() {
        return imageMenu;
    }

    public boolean hasMenu() {
        return imageMenu;
    }

    public boolean isMenuSupported() {
        return imageMenu;
    }

    public String getDailyMenuStart() {
        return dailyMenuStart;
    }

    public String getDailyMenuStartTime() {
        return dailyMenuStart;
    }

    public String getDailyMenuEnd() {
        return dailyMenuEnd;
    }

    public String getDailyMenuEndTime() {
        return dailyMenuEnd;
    }

    public boolean isHasOnlineDelivery() {
        return hasOnlineDelivery;
    }

    public boolean hasOnlineOrdering() {
        return hasOnlineDelivery;
    }

    public boolean isOnlineOrderingSupported() {
        return hasOnlineDelivery;
    }

    public boolean isO2MenuAvailable() {
        return hasOnlineDelivery;
    }

    public boolean isDeliveringNow() {
        return deliveringNow;
    }

    public boolean isDeliveryAvailable() {
        return deliveringNow;
    }

    public boolean isDeliveryOnly() {
        return deliveryOnly;
    }

    /**
     * An int read as sent, not a boolean, despite the is prefix.
     */
    public int getIsPreAddress() {
        return isPreAddress;
    }

    public String getOnlineOrderUrl() {
        return onlineOrderUrl;
    }

    public String getOrderLabel() {
        return orderLabel;
    }

    public String getOrderButtonText() {
        return orderButtonText;
    }

    /**
     * Same text as getOrderButtonText.
     */
    public String getOrderButtonTitle() {
        return orderButtonText;
    }

    public int getOrderButtonType() {
        return orderButtonType;
    }

    public String getMinOrderDisplay() {
        return minOrderDisplay;
    }

    public String getAverageDeliveryTimeDisplay() {
        return averageDeliveryTimeDisplay;
    }

    public String getDeliveryTitle() {
        return deliveryTitle;
    }

    public String getDeliveryDescription() {
        return deliveryDescription;
    }

    public boolean isOrderHiddenForRed() {
        return orderHiddenForRed;
    }

    public boolean shouldHideOrderForRed() {
        return orderHiddenForRed;
    }

    public boolean isO2Hidden() {
        return orderHiddenForRed;
    }

    public RedMembership getRedMembership() {
        return redMembership;
    }

    public RedMembership getMenuRedData() {
        return redMembership;
    }

    public RedMembership getRedData() {
        return redMembership;
    }

    public RedMembership getRedMenuData() {
        return redMembership;
    }

    public boolean isMezzoSupport() {
        return mezzoSupport;
    }

    public String getMezzoProvider() {
        return mezzoProvider;
    }

    public boolean isMedioSupport() {
        return medioSupport;
    }

    public boolean isBookingClosed() {
        return bookingClosed;
    }

    public boolean isBookingDisabled() {
        return bookingClosed;
    }

    public boolean isBookingFormWebView() {
        return bookingFormWebView;
    }

    public String getBookformUrl() {
        return bookformUrl;
    }

    public int getTableBookingFlag() {
        return tableBookingFlag;
    }

    public String getTableBookingRecommendedText() {
        return tableBookingRecommendedText;
    }

    public String getMoreLocationsTitle() {
        return moreLocationsTitle;
    }

    public String getMoreLocationsText() {
        return moreLocationsText;
    }

    public String getMoreLocationsUrl() {
        return moreLocationsUrl;
    }

    public int getMoreLocationsCount() {
        return moreLocationsCount;
    }

    public String getFoodiesAlsoViewedTitle() {
        return foodiesAlsoViewedTitle;
    }

    /**
     * Returns the list itself, so changes through it change this restaurant.
     */
    public ArrayList<Restaurant2> getFoodiesAlsoViewed() {
        return foodiesAlsoViewed;
    }

    public boolean isUserWishlist() {
        return userWishlist;
    }

    public void setWishlistFlag(boolean userWishlist) {
        this.userWishlist = userWishlist;
    }

    public boolean isUserBeenThere() {
        return userBeenThere;
    }

    /**
     * Writes the boolean directly; setUserBeenthereFlag does the same from "1" text.
     */
    public void setUserBeenThere(boolean userBeenThere) {
        this.userBeenThere = userBeenThere;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public String getBadgeColorStart() {
        return badgeColorStart;
    }

    public String getBadgeColorEnd() {
        return badgeColorEnd;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getEnrichmentKey() {
        return enrichmentKey;
    }

    public String getEnrichmentKeyColor() {
        return enrichmentKeyColor;
    }

    public String getEnrichmentValue() {
        return enrichmentValue;
    }

    public String getEnrichmentValueColor() {
        return enrichmentValueColor;
    }

    /**
     * What an ad impression or click of this restaurant reports: the restaurant and the action
     * under actionKey; null when the restaurant is not a boosted ad.
     */
    public java.util.Map<String, String> getAdsJumboPayload(String actionKey, String action) {
        // Ads are reported only for boosted restaurants, so any other restaurant gives null and
        // callers have to check before using the map.
        if (!boostedAd) {
            return null;
        }
        java.util.Map<String, String> payload = new java.util.HashMap<>();
        // The id goes in as text, so id 42 becomes "42".
        payload.put("res_id", String.valueOf(id));
        // A second put under the same key replaces the first, so an actionKey of "res_id"
        // overwrites the id; for example, ("action", "click") on id 42 gives {res_id=42,
        // action=click}.
        payload.put(actionKey, action);
        return payload;
    }

    public boolean isBoostedAd() {
        return boostedAd;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isHalal() {
        return halal;
    }

    public boolean servesVeg() {
        return vegetarian;
    }

    public boolean isSportsBar() {
        return sportsBar;
    }

    public boolean hasWifi() {
        return wifi;
    }

    public boolean hasAirConditioning() {
        return airConditioning;
    }

    public boolean hasLiveMusic() {
        return liveMusic;
    }

    public boolean hasOutdoorSeating() {
        return outdoorSeating;
    }

    public boolean hasSmokingArea() {
        return smokingArea;
    }

    public boolean isUberDisabled() {
        return uberDisabled;
    }

    public int getAddPhotosFlag() {
        return addPhotosFlag;
    }

    public int getPhotoAdMode() {
        return addPhotosFlag;
    }

    public int getPhotoAddMode() {
        return addPhotosFlag;
    }

    /**
     * getPosition and getSearchPosition return this transient slot, which setPosition writes and
     * which reads 0 again after deserialization.
     */
    public int getPosition() {
        return position;
    }

    public int getSearchPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isWishlistRunning() {
        return wishlistRunning;
    }

    /**
     * Transient, so a deserialized copy always starts with no request running.
     */
    public void setWishlistRunning(boolean wishlistRunning) {
        this.wishlistRunning = wishlistRunning;
    }

    public String getWishlistStatus() {
        return wishlistStatus;
    }

    public void setWishlistStatus(String wishlistStatus) {
        this.wishlistStatus = wishlistStatus;
        // Only the exact text "true" sets the bookmark; null, "false", "1" or "TRUE" all clear it.
        userWishlist = "true".equals(wishlistStatus); // the feed and the profile set a card's bookmark by this; its heart reads isUserWishlist
    }

    /** The feed and the profile find the cards of a bookmark's answer (which gives the id only) with equals. */
    @Override
    public boolean equals(Object other) {
        // Any two instances with the same id are equal whatever their other fields, including two
        // whose id was never set and is 0; null or another type fails instanceof and gives false.
        return other instanceof Restaurant2 && ((Restaurant2) other).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which matches equals, so hash sets and maps key restaurants by id
        // alone.
        return id;
    }

    public boolean isImpressionTracked() {
        return impressionTracked;
    }

    /**
     * Transient, so a deserialized copy reports false and its impression can be tracked again.
     */
    public void setImpressionTracked(boolean impressionTracked) {
        this.impressionTracked = impressionTracked;
    }

    public boolean isRestaurantList() {
        return restaurantList;
    }

    public void setRestaurantList(boolean restaurantList) {
        this.restaurantList = restaurantList;
    }

    /**
     * Calendar's day numbers for the API's day indexes (0 is Monday).
     */
    public static final int[] dayCodes = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    /**
     * These three names point to the same array object as dayCodes, not copies, so writing an
     * element through any of them changes all four; index 0 gives Calendar.MONDAY and index 6
     * gives Calendar.SUNDAY.
     */
    public static final int[] dayIndexes = dayCodes;
    public static final int[] CALENDAR_DAYS = dayCodes;
    public static final int[] dayOfWeek = dayCodes;

    public ArrayList<DailyMenu> getDailyMenus() {
        return dailyMenus;
    }

    public ArrayList<DailyMenu> getDailyMenuItems() {
        return dailyMenus;
    }

    public ArrayList<TimingSlot> getTimingSlots() {
        return timingSlots;
    }

    public ArrayList<BankOffer> getBankOffers() {
        return bankOffers;
    }

    public double getLatitude() {
        // A missing latitude reads as 0, so an unset position and one at 0 give the same value.
        return latitude == null ? 0 : latitude;
    }

    public double getLongitude() {
        // The same rule as the latitude: null reads as 0.
        return longitude == null ? 0 : longitude;
    }

    public boolean hasCostForTwo() {
        // A cft of 500 gives true; 0 or a negative value gives false.
        return cft > 0;
    }

    public boolean isCftAvailable() {
        return cft > 0;
    }

    public boolean isOpenStatusAvailable() {
        // null and "" give false; " " gives true, since only the length is checked.
        return statusText != null && statusText.length() > 0;
    }

    public boolean hasBadge() {
        // Same test as the status text: a badge of spaces still counts.
        return badgeText != null && badgeText.length() > 0;
    }

    public boolean hasMenuCategories() {
        // Checks the menu_classified list, which stays null when the key is absent; an empty list
        // also counts as none.
        return menuCategories != null && !menuCategories.isEmpty();
    }

    public boolean hasDetails() {
        // Only checks presence: an empty name or address still counts as details.
        return name != null && address != null;
    }

    public void setWishlisted(String flag) {
        // Expects "1": "1" sets the bookmark, while "true", null or "0" clear it, unlike
        // setWishlistStatus, which expects "true".
        userWishlist = "1".equals(flag);
    }

    public void setUserWishlist(String flag) {
        // Same rule as setWishlisted: only "1" sets the bookmark.
        userWishlist = "1".equals(flag);
    }

    public void setUserBeenthereFlag(String flag) {
        // Only "1" marks the restaurant as visited; any other text, null included, clears it.
        userBeenThere = "1".equals(flag);
    }

    /**
     * The user's own review of this restaurant, as a Review2 (for rating screens).
     */
    public Review2 toReview() {
        // Returns the same object as getMyReview, not a copy, and null when the user has no review
        // here.
        return myReview;
    }

    public static Restaurant2 toRestaurant(Restaurant2 restaurant) {
        // Returns its argument unchanged, with no conversion; null gives null.
        return restaurant;
    }

    /**
     * Matches the {"restaurant": {...}} shape of list entries; ListingResponse.ListingWrapper
     * unwraps each one with toRestaurant.
     */
    public static class RestaurantWrapper implements Serializable {

        @Expose
        @SerializedName("restaurant")
        Restaurant2 restaurant;

        public Restaurant2 toRestaurant() {
            return restaurant;
        }
    }

    /**
     * Same shape and behaviour as RestaurantWrapper, a restaurant under a restaurant key.
     */
    public static class RestaurantRef implements Serializable {

        @Expose
        @SerializedName("restaurant")
        Restaurant2 restaurant;

        public Restaurant2 toRestaurant() {
            return restaurant;
        }
    }

    /** The visit this restaurant was just marked with (been there), when an action carries one. */
    @Expose
    @SerializedName("visit")
    Visit visit;

    boolean hasAxisBankDiscount;
    boolean hasCitiBankDiscount;
    String axisBankDiscountDetail;
    String citiBankDiscountDetail;
    String userFavourite;

    public Visit getVisit() {
        return visit;
    }

    public void setHasAxisBankDiscount(boolean hasAxisBankDiscount) {
        this.hasAxisBankDiscount = hasAxisBankDiscount;
    }

    public void setHasCitiBankDiscount(boolean hasCitiBankDiscount) {
        this.hasCitiBankDiscount = hasCitiBankDiscount;
    }

    public void setAxisBankDiscountDetail(String axisBankDiscountDetail) {
        this.axisBankDiscountDetail = axisBankDiscountDetail;
    }

    public void setCitiBankDiscountDetail(String citiBankDiscountDetail) {
        this.citiBankDiscountDetail = citiBankDiscountDetail;
    }

    public void setUserFavourite(String userFavourite) {
        this.userFavourite = userFavourite;
    }

    // ---------------------------------------------------------------- search cards and pages

    @Expose
    @SerializedName("deal_slots")
    ArrayList<DealSlot.Container> dealSlots;

    /**
     * Uses the nested Menu class, with pages of images, not Menu2.
     */
    @Expose
    @SerializedName("menus")
    ArrayList<Menu> menus;

    /**
     * Read through getMenuCategories, getClassifiedMenus and hasMenuCategories; stays null when
     * the key is absent.
     */
    @Expose
    @SerializedName("menu_classified")
    ArrayList<MenuCategory> menuCategories;

    @Expose
    @SerializedName("order_online_data")
    OnlineOrderData onlineOrderData;

    /**
     * Text coordinates kept apart from the Double latitude and longitude fields; getLatitude and
     * getLongitude read the Double fields, not this.
     */
    @Expose
    @SerializedName("location")
    Location location;

    @Expose
    @SerializedName("obp_url")
    String obpUrl;

    @Expose
    @SerializedName("search_params")
    String searchParams;

    /** The bookable time slots (table finder). */
    public ArrayList<DealSlot.Container> getDealSlots() {
        return dealSlots;
    }

    /** The menus as photographed pages. */
    public ArrayList<Menu> getMenus() {
        return menus;
    }

    /** The menu as groups of dishes. */
    public ArrayList<MenuCategory> getMenuCategories() {
        return menuCategories;
    }

    public OnlineOrderData getOnlineOrderData() {
        return onlineOrderData;
    }

    public Location getLocation() {
        return location;
    }

    /** The cover image of a brand's page. */
    public String getObpUrl() {
        return obpUrl;
    }

    /** The search that lists this restaurant's other outlets (a query string). */
    public String getSearchParams() {
        return searchParams;
    }

    /** The review snippet, null when there is none. */
    public SpannableString getSpannableReviewText() {
        // Each call wraps the text in a new SpannableString, so spans set on one result don't
        // carry to the next; null and empty both give null.
        return reviewSnippet == null || reviewSnippet.isEmpty() ? null : new SpannableString(reviewSnippet);
    }

    /** The dish snippet, null when there is none. */
    public SpannableString getSpannableDishText() {
        // Same rule as the review snippet: a new span object per call, null for missing or empty
        // text.
        return dishSnippet == null || dishSnippet.isEmpty() ? null : new SpannableString(dishSnippet);
    }

    /**
     * Fills the details this restaurant lacks (its unset fields) from another copy of it, as a
     * list that first had only ids and places learns the rest.
     */
    public void merge(Restaurant2 other) {
        // A null source leaves every field as it is.
        if (other == null) {
            return;
        }
        // A fresh instance holds each field's starting value: 0, false and null, empty lists, ""
        // for the brunch and happy hours text, and 1 for reviewStatus and statusId. A field here
        // equal to that value is taken as unset.
        Restaurant2 blank = new Restaurant2();
        // Walks only this class's own fields, private ones included; fields of nested classes such
        // as Location are not visited, since the nested object moves as a whole.
        for (Field field : Restaurant2.class.getDeclaredFields()) {
            // Skips the static day arrays, and primitive transients such as position,
            // wishlistRunning, impressionTracked and restaurantList, which keep this copy's
            // values; wishlistStatus, a transient String, is still merged.
            if (Modifier.isStatic(field.getModifiers())
                    || (field.getType().isPrimitive() && Modifier.isTransient(field.getModifiers()))) {
                continue;
            }
            try {
                // Needed for the field reads and writes below to succeed.
                field.setAccessible(true);
                // Primitive values come back boxed, so an int 0 equals the blank's Integer 0
                // through equals.
                Object value = field.get(this);
                // Example: reviewCount 12 here stays 12, while reviewStatus 1 here equals the
                // blank's 1 and takes the other's 3. An empty list equals the blank's empty list
                // and is replaced. highlightGroups starts as a new object that equals only itself,
                // so it is replaced only when null.
                if (value == null || value.equals(field.get(blank))) {
                    // Takes the other's value as it is, null included; objects such as lists end
                    // up shared by both restaurants rather than duplicated.
                    field.set(this, field.get(other));
                }
            } catch (IllegalAccessException e) {
                // every field of this class is accessible to it
            }
        }
    }

    /** The opening-time line of a search card: a title and subtitle with their colours. */
    public static class TimingDetails implements Serializable {
        @Expose
        @SerializedName("title")
        String title;
        @Expose
        @SerializedName("subtitle")
        String subtitle;
        @Expose
        @SerializedName("title_color")
        String titleColor;
        @Expose
        @SerializedName("subtitle_color")
        String subtitleColor;
        @Expose
        @SerializedName("bg_color")
        String backgroundColor;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public String getSubtitleColor() {
            return subtitleColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }
    }

    /** A photographed menu: its pages. */
    public static class Menu implements Serializable {
        @Expose
        @SerializedName("name")
        String name;
        /**
         * Stays null when the key is absent, so getPages can give null.
         */
        @Expose
        @SerializedName("pages")
        ArrayList<Page> pages;

        public ArrayList<Page> getPages() {
            return pages;
        }

        public static class Page implements Serializable {
            @Expose
            @SerializedName("image_url")
            String imageUrl;

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }

    /** What the ordering screens need to open this restaurant's delivery menu. */
    public static class OnlineOrderData implements Serializable {
        @Expose
        @SerializedName("menu_recommended_dishes")
        ArrayList<Dish> menuRecommendedDishes;
        @Expose
        @SerializedName("snippet_button_text")
        String snippetButtonText;

        public ArrayList<Dish> getMenuRecommendedDishes() {
            return menuRecommendedDishes;
        }

        public String getSnippetButtonText() {
            return snippetButtonText;
        }
    }

    /** Where the restaurant is: its position as decimal degrees in text, and its zone of the city. */
    public static class Location implements Serializable {
        /**
         * Text, not a number; callers parse it, and a missing value stays null.
         */
        @Expose
        @SerializedName("latitude")
        String latitude;

        @Expose
        @SerializedName("longitude")
        String longitude;

        /**
         * 0 when the key is absent.
         */
        @Expose
        @SerializedName("zone_id")
        int zoneId;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public int getZoneId() {
            return zoneId;
        }
    }

    @Expose
    @SerializedName("bookmark_disabled_text")
    String bookmarkDisabledText;

    /**
     * Why the restaurant can't be bookmarked (shown when the bookmark is tapped).
     */
    public String getBookmarkDisabledText() {
        return bookmarkDisabledText;
    }

    // ---------------------------------------------------------------- the restaurant page's sections

    /** 1 for a listed restaurant; any other status shows the status text as the page's label. */
    @Expose
    @SerializedName("status_id")
    int statusId = 1;

    /**
     * The brand fields are read as sent, with no getter combining them.
     */
    @Expose
    @SerializedName("brand_name")
    String brandName;

    @Expose
    @SerializedName("brand_link")
    String brandLink;

    @Expose
    @SerializedName("phone_list")
    ArrayList<String> phoneList;

    /**
     * Starts as "" so a missing key gives empty text rather than null; merge also treats "" as
     * unset and fills it from the other copy.
     */
    @Expose
    @SerializedName("brunch_title")
    String brunchTitle = "";

    @Expose
    @SerializedName("brunch_description")
    String brunchDescription = "";

    @Expose
    @SerializedName("brunch_details")
    String brunchDetails = "";

    /** Brunch hours as hhmm (1130 is 11:30); 0 when there is no brunch. */
    @Expose
    @SerializedName("brunch_start_time")
    int brunchStartTime;

    /**
     * Same hhmm form as the start: 1130 to 1530 is 11:30 to 15:30, and 0 means no brunch.
     */
    @Expose
    @SerializedName("brunch_end_time")
    int brunchEndTime;

    @Expose
    @SerializedName("brunch_prices")
    ArrayList<BrunchPrice> brunchPrices;

    /**
     * Starts empty, unlike brunchPrices and textMenus, which stay null when their keys are absent.
     */
    @Expose
    @SerializedName("buffet_details")
    ArrayList<PriceItem> buffetDetails = new ArrayList<>();

    @Expose
    @SerializedName("text_menus")
    ArrayList<MenuCategoryEntry> textMenus;

    @Expose
    @SerializedName("function_booking")
    ContactInfo functionBooking;

    @Expose
    @SerializedName("ramadan_timings")
    ArrayList<RamadanTiming> ramadanTimings;

    @Expose
    @SerializedName("popup")
    PopupData popupData;

    @Expose
    @SerializedName("vendor_offer_data")
    VendorOfferData vendorOfferData;

    @Expose
    @SerializedName("vendor_offers")
    ArrayList<com.library.zomato.ordering.data.VendorOffer.Container> vendorOffers;

    @Expose
    @SerializedName("spotlight_ads")
    com.application.zomato.model.spotlight.SpotlightAdGroup spotlightAdGroup;

    /** The cards the restaurant accepts, as one line of text. */
    @Expose
    @SerializedName("cards")
    String cards;

    @Expose
    @SerializedName("open_table_data")
    String openTableData;

    @Expose
    @SerializedName("moderation")
    ModerationInfo moderationData;

    /**
     * Text, starting as ""; the structured happy hours live in OpeningHours, read through
     * getOpeningHours.
     */
    @Expose
    @SerializedName("happy_hours")
    String happyHours = "";

    /** What the page does right after it loads ("review", "photo", ...), when the link asked. */
    @Expose
    @SerializedName("pending_action")
    String pendingAction;

    @Expose
    @SerializedName("generic_highlights")
    ArrayList<ImageText> genericHighlights;

    /**
     * Starts as an empty group, so getHighlightGroups is non-null when the key is absent and
     * getCount gives 0.
     */
    @Expose
    @SerializedName("highlights")
    HighlightGroups highlightGroups = new HighlightGroups();

    @Expose
    @SerializedName("magic_cells")
    ArrayList<PromoBanner> magicCells;

    @Expose
    @SerializedName("app_index_data")
    com.zomato.ui.android.util.AppIndexMapper.AppIndexData restaurantIndexData;

    @Expose
    @SerializedName("menu_app_index_data")
    com.zomato.ui.android.util.AppIndexMapper.AppIndexData menuIndexData;

    @Expose
    @SerializedName("featured_partner")
    FeaturedPartner featuredPartner;

    @Expose
    @SerializedName("ad_source")
    AdSource adSource;

    /**
     * A double, unlike cft, which is an int; none of the cost checks here look at these.
     */
    @Expose
    @SerializedName("cft_lunch")
    double cftLunch;

    @Expose
    @SerializedName("cft_breakfast")
    double cftBreakfast;

    @Expose
    @SerializedName("menu_info")
    com.library.zomato.ordering.data.ZMenuInfo menuInfo;

    /**
     * Starts empty, so getCollections gives a list even without the key.
     */
    @Expose
    @SerializedName("collections")
    ArrayList<FeaturedCollection> collections = new ArrayList<>();

    @Expose
    @SerializedName("user_recommendations")
    UserRecommendations userRecommendations;

    @Expose
    @SerializedName("bookings")
    ArrayList<com.zomato.android.book.models.BookingDetails> bookings;

    @Expose
    @SerializedName("booking_info")
    BookingInfo bookingInfo;

    @Expose
    @SerializedName("reviewers")
    UserList reviewers;

    @Expose
    @SerializedName("review_highlights")
    com.zomato.data.model.ReviewHighlights reviewHighlights;

    /** The ride app link that takes the user to the restaurant, when the server has one. */
    @Expose
    @SerializedName("uber_deeplink")
    String uberDeeplinkInfo;

    public String getUberDeeplinkInfo() {
        return uberDeeplinkInfo;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandLink() {
        return brandLink;
    }

    public int getTotalReviewsCount() {
        return reviewCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setPhotosCount(int photoCount) {
        this.photoCount = photoCount;
    }

    /** The numbers to call; those of the "phone" line (joined by ": ", as BookingSummary splits it) when the server sends no list; null without any. */
    public ArrayList<String> getPhoneList() {
        // Builds a list from the phone line only when phone_list is absent and the line has more
        // than spaces; a phone of "   " falls through and returns the null list.
        if (phoneList == null && phone != null && !phone.trim().isEmpty()) {
            // "A: B" gives ["A", "B"], and a line without ": " gives one entry; a new list is
            // built on each call, so adding to it changes nothing stored here.
            return new ArrayList<>(java.util.Arrays.asList(phone.split(": ")));
        }
        // Returns the stored list itself when present, even if the phone line is also set.
        return phoneList;
    }

    public String getBrunchTitle() {
        return brunchTitle;
    }

    public String getBrunchDescription() {
        return brunchDescription;
    }

    public String getBrunchDetails() {
        return brunchDetails;
    }

    public int getBrunchStartTime() {
        return brunchStartTime;
    }

    public int getBrunchEndTime() {
        return brunchEndTime;
    }

    public ArrayList<BrunchPrice> getBrunchPrices() {
        return brunchPrices;
    }

    public ArrayList<PriceItem> getBuffetDetails() {
        return buffetDetails;
    }

    public ArrayList<MenuCategoryEntry> getTextMenus() {
        return textMenus;
    }

    /**
     * Same list as getMenuCategories.
     */
    public ArrayList<MenuCategory> getClassifiedMenus() {
        return menuCategories;
    }

    public ContactInfo getFunctionBooking() {
        return functionBooking;
    }

    public ArrayList<RamadanTiming> getRamadanTimings() {
        return ramadanTimings;
    }

    public PopupData getPopupData() {
        return popupData;
    }

    public VendorOfferData getVendorOfferData() {
        return vendorOfferData;
    }

    public ArrayList<com.library.zomato.ordering.data.VendorOffer.Container> getVendorOffers() {
        return vendorOffers;
    }

    public com.application.zomato.model.spotlight.SpotlightAdGroup getSpotlightAdGroup() {
        return spotlightAdGroup;
    }

    public String getCards() {
        return cards;
    }

    public String getOpenTableData() {
        return openTableData;
    }

    public ModerationInfo getModerationData() {
        return moderationData;
    }

    public String getHappyHours() {
        return happyHours;
    }

    public boolean hasPendingAction() {
        // True for any non-null text, "" included.
        return pendingAction != null;
    }

    public String getPendingAction() {
        return pendingAction;
    }

    public ArrayList<ImageText> getGenericHighlights() {
        return genericHighlights;
    }

    public HighlightGroups getHighlightGroups() {
        return highlightGroups;
    }

    public ArrayList<PromoBanner> getMagicCells() {
        return magicCells;
    }

    public void setMagicCells(ArrayList<PromoBanner> magicCells) {
        this.magicCells = magicCells;
    }

    public com.zomato.ui.android.util.AppIndexMapper.AppIndexData getRestaurantIndexData() {
        return restaurantIndexData;
    }

    public com.zomato.ui.android.util.AppIndexMapper.AppIndexData getMenuIndexData() {
        return menuIndexData;
    }

    public FeaturedPartner getFeaturedPartner() {
        return featuredPartner;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public double getCftLunch() {
        return cftLunch;
    }

    public double getCftBreakfast() {
        return cftBreakfast;
    }

    public com.library.zomato.ordering.data.ZMenuInfo getMenuInfo() {
        return menuInfo;
    }

    public ArrayList<FeaturedCollection> getCollections() {
        return collections;
    }

    public UserRecommendations getUserRecommendations() {
        return userRecommendations;
    }

    public ArrayList<com.zomato.android.book.models.BookingDetails> getBookings() {
        return bookings;
    }

    public void setBookings(ArrayList<com.zomato.android.book.models.BookingDetails> bookings) {
        this.bookings = bookings;
    }

    public BookingInfo getBookingInfo() {
        return bookingInfo;
    }

    public UserList getReviewers() {
        return reviewers;
    }

    public com.zomato.data.model.ReviewHighlights getReviewHighlights() {
        return reviewHighlights;
    }

    /** The page's pop-up (a prompt shown once the page has loaded), by id, when enabled. */
    public static class PopupData implements Serializable {
        @Expose
        @SerializedName("id")
        int id;

        @Expose
        @SerializedName("enabled")
        boolean enabled;

        public int getId() {
            return id;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The vendors' offers shown on the page (the ordering cart's offer containers). */
    public static class VendorOfferData implements Serializable {
        @Expose
        @SerializedName("vendor_offer_containers")
        ArrayList<com.library.zomato.ordering.data.VendorOffer.Container> vendorOfferContainers;

        public ArrayList<com.library.zomato.ordering.data.VendorOffer.Container> getVendorOfferContainers() {
            return vendorOfferContainers;
        }
    }

    /** A collection the restaurant is featured in. */
    public static class FeaturedCollection implements Serializable {
        @Expose
        @SerializedName("id")
        int id;

        @Expose
        @SerializedName("name")
        String name;

        public int getId() {
            return id;
        }

        /** The collection's name, in quotes when asked ("Featured in \"Date night\""). */
        public String getDisplayName(boolean quoted) {
            // A null name becomes "", so the result is never null.
            String text = name == null ? "" : name;
            // "Date night" gives "\"Date night\"" when quoted and "Date night" when not; a null
            // name gives "\"\"" when quoted.
            return quoted ? "\"" + text + "\"" : text;
        }
    }

    /** Reviews of the restaurant by the people the user follows. */
    public static class UserRecommendations implements Serializable {
        @Expose
        @SerializedName("recommendations")
        ArrayList<com.zomato.model.Review> recommendations;

        public ArrayList<com.zomato.model.Review> getRecommendations() {
            return recommendations;
        }
    }

    /** The restaurant's highlights (what it has, what it lacks). */
    public static class HighlightGroups implements Serializable {
        @Expose
        @SerializedName("available")
        ArrayList<Highlight> availableHighlights = new ArrayList<>();

        @Expose
        @SerializedName("unavailable")
        ArrayList<Highlight> unavailableHighlights = new ArrayList<>();

        public int getCount() {
            // 3 available and 2 unavailable give 5; both lists start empty, so it is 0 until
            // filled, and a list set to null makes this throw NullPointerException.
            return availableHighlights.size() + unavailableHighlights.size();
        }

        public ArrayList<Highlight> getAvailableHighlights() {
            return availableHighlights;
        }

        public ArrayList<Highlight> getUnavailableHighlights() {
            return unavailableHighlights;
        }

        /** One highlight: its text and its type ("VEG", "NON_VEG" or "" for a plain one). */
        public static class Highlight implements Serializable {
            /**
             * Starts as "", the plain kind, when the key is absent.
             */
            @Expose
            @SerializedName("type")
            String type = "";

            @Expose
            @SerializedName("text")
            String text;

            public String getType() {
                return type;
            }

            public String getText() {
                return text;
            }
        }
    }
}
