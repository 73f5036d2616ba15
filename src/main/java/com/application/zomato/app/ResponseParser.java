/*
 * Turns server response bodies, each given as an InputStream, into model objects through the gson
 * instance inherited from the base parser. Many methods read the whole body straight into one
 * model class. Others read a wrapper, either a nested class here or one on the model, and unwrap a
 * keyed JSON array into a list or table. Some wrappers return an empty list when their key is
 * absent and others return null, so callers must know which kind they get. The later methods route
 * each request name to an earlier parser that reads the same body shape. The stream is only
 * wrapped and read, never closed here, so the caller keeps it.
 */
package com.application.zomato.app;

import com.application.zomato.activities.brandpage.model.response.BrandPageResponse;
import com.application.zomato.activities.listicles.data.ListicleResponse;
import com.application.zomato.main.homeWebview.model.CategoryResult;
import com.application.zomato.model.AppStartConfig;
import com.application.zomato.model.BlockResponse;
import com.application.zomato.model.ChildItem;
import com.application.zomato.model.ChildrenResponse;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.CitySettings;
import com.application.zomato.model.FilteredReviewsResponse;
import com.application.zomato.model.HomeRecommendationsContainer;
import com.application.zomato.model.NotificationsResponse;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.SavedOffers;
import com.application.zomato.model.ThanksLikes;
import com.application.zomato.model.UserStats;
import com.application.zomato.model.CollectionResponse;
import com.application.zomato.model.Cuisine;
import com.application.zomato.model.DataWrapper;
import com.application.zomato.model.EstablishmentType;
import com.application.zomato.model.LeaderboardInfo;
import com.application.zomato.model.ListItem;
import com.application.zomato.model.ListResponse;
import com.application.zomato.model.ListingResponse;
import com.application.zomato.model.MenuData;
import com.application.zomato.model.NotificationSettings;
import com.application.zomato.model.OrderInfo;
import com.application.zomato.model.Recommendation;
import com.application.zomato.model.ResponseUpdate;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.RestaurantSections;
import com.application.zomato.model.ReviewLimit;
import com.application.zomato.model.ReviewListResponse;
import com.application.zomato.model.SearchResultList;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.model.Suggestion;
import com.application.zomato.model.Summary;
import com.application.zomato.model.UploadedPhotos;
import com.application.zomato.model.UserData;
import com.application.zomato.model.distance.DistanceMatrix;
import com.application.zomato.red.model.RedCartResponse;
import com.application.zomato.red.model.RedResponse;
import com.application.zomato.red.model.RedStatus;
import com.application.zomato.red.rating.UnratedVisitsResponse;
import com.application.zomato.red.screens.search.SearchResponse;
import com.application.zomato.search2.SearchResults;
import com.application.zomato.selectCity.model.SuggestionsResponse;
import com.application.zomato.upload.UploadResponse;
import com.application.zomato.user.UserItem;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.library.zomato.ordering.data.FilterCategory;
import com.library.zomato.ordering.data.FilterCategoryResponse;
import com.zomato.model.restaurant.Collection;
import com.zomato.model.Comment;
import com.zomato.model.Event;
import com.zomato.model.Photo;
import com.zomato.model.ResultsPage;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import com.zomato.resources.SearchResultItem;
import com.zomato.data.user.Expertise;
import com.zomato.model.user.Follower;
import com.zomato.ui.android.aerobar.AeroBarResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ResponseParser extends com.zomato.network.ResponseParser {

    /**
     * Reads the whole body as UserData; for an empty body Gson returns null, and this method
     * passes that null on unchanged.
     */
    public static UserData parseUserData(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), UserData.class);
    }

    /**
     * Reads {"users": [...]} of follower wrappers. Unlike most list wrappers here,
     * toUserProfileList returns an empty list, never null, when the key is absent or null.
     */
    public static class UserProfileList implements Serializable {
        @Expose
        @SerializedName("users")
        ArrayList<Follower.FollowerWrapper> users;

        public ArrayList<Follower> toUserProfileList() {
            ArrayList<Follower> list = new ArrayList<>();
            if (users != null) {
                for (Follower.FollowerWrapper item : users) {
                    list.add(item.toFollower());
                }
            }
            return list;
        }
    }

    public static ArrayList<Follower> parseUserProfiles(InputStream stream) {
        // Unwraps in the same call, so the body has to parse to an object. parseUserProfileList
        // below does exactly the same work.
        return gson.fromJson(new InputStreamReader(stream), UserProfileList.class).toUserProfileList();
    }

    /**
     * Reads {"restaurants": [...]}. Like UserProfileList it yields an empty list when the key is
     * missing, and the restaurant aliases below get the same behavior.
     */
    public static class RestaurantList implements Serializable {
        @Expose
        @SerializedName("restaurants")
        ArrayList<Restaurant2.RestaurantWrapper> restaurants;

        public ArrayList<Restaurant2> toRestaurantList() {
            ArrayList<Restaurant2> list = new ArrayList<>();
            if (restaurants != null) {
                for (Restaurant2.RestaurantWrapper item : restaurants) {
                    list.add(item.toRestaurant());
                }
            }
            return list;
        }
    }

    public static ArrayList<Restaurant2> parseRestaurantList(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), RestaurantList.class).toRestaurantList();
    }

    /**
     * Uses the same "users" key as UserProfileList and UserList but reads suggested-friend
     * wrappers. Example: {"users": []} gives an empty list, while {} gives null.
     */
    public static class UserSummaryList implements Serializable {
        @Expose
        @SerializedName("users")
        ArrayList<UserData.SuggestedFriendWrapper> users;

        public ArrayList<UserData> toUserSummaryList() {
            ArrayList<UserData> list = null;
            if (users != null) {
                list = new ArrayList<>();
                for (UserData.SuggestedFriendWrapper item : users) {
                    list.add(item.toUserData());
                }
            }
            return list;
        }
    }

    /**
     * The subzone-expert, suggested-user and tagged-user aliases all end up here.
     */
    public static ArrayList<UserData> parseUserSummaries(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), UserSummaryList.class).toUserSummaryList();
    }

    public static ResponseUpdate parseResponseUpdate(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), ResponseUpdate.class);
    }

    /**
     * Reads {"cuisines": [...]} into a Hashtable keyed by cuisine id. If two entries share an id,
     * the later one replaces the earlier. A missing key gives null, not an empty table.
     */
    public static class CuisineList implements Serializable {
        @Expose
        @SerializedName("cuisines")
        ArrayList<Cuisine.CuisineWrapper> cuisines;

        public Hashtable<Integer, Cuisine> toHashtable() {
            Hashtable<Integer, Cuisine> table = null;
            if (cuisines != null) {
                table = new Hashtable<>();
                for (Cuisine.CuisineWrapper item : cuisines) {
                    // getCuisine is called twice for each item, once to get the key and once to
                    // get the stored value.
                    table.put(item.getCuisine().getId(), item.getCuisine());
                }
            }
            return table;
        }
    }

    public static Hashtable<Integer, Cuisine> parseCuisines(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), CuisineList.class).toHashtable();
    }

    /**
     * Reads {"location_suggestions": [...]}. toLocationList copies the entries one by one into a
     * new list, or returns null when the key is missing.
     */
    public static class LocationSuggestionList implements Serializable {
        @Expose
        @SerializedName("location_suggestions")
        ArrayList<CityInfo> locationSuggestions;

        public ArrayList<CityInfo> toLocationList() {
            ArrayList<CityInfo> list = null;
            if (locationSuggestions != null) {
                list = new ArrayList<>();
                for (CityInfo item : locationSuggestions) {
                    list.add(item);
                }
            }
            return list;
        }
    }

    public static ArrayList<CityInfo> parseLocationSuggestions(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), LocationSuggestionList.class).toLocationList();
    }

    public static ArrayList<EstablishmentType> parseEstablishmentTypes(InputStream stream) {
        // Reads the body as EstablishmentTypeData and returns only its establishment-type list.
        return gson.fromJson(new InputStreamReader(stream), EstablishmentType.EstablishmentTypeData.class).getEstablishmentTypes();
    }

    public static ReviewLimit parseReviewLimit(InputStream stream) {
        // This parser and the next three read the same UserData shape, and each keeps one part of
        // it: the review limit, followers, following or suggested friends.
        return gson.fromJson(new InputStreamReader(stream), UserData.class).getReviewLimit();
    }

    public static ArrayList<Follower> parseFollowers(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), UserData.class).getFollowers();
    }

    public static ArrayList<Follower> parseFollowing(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), UserData.class).getFollowing();
    }

    public static ArrayList parseSuggestedFriends(InputStream stream) {
        // Returns a raw ArrayList, so the element type is not checked at compile time.
        return gson.fromJson(new InputStreamReader(stream), UserData.class).getSuggestedFriends();
    }

    public static BlockResponse parseBlockResponse(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), BlockResponse.class);
    }

    public static ArrayList<Collection> parseCollections(InputStream stream) {
        // CollectionWrapper's toCollectionList does the unwrapping into Collection objects.
        return gson.fromJson(new InputStreamReader(stream), Collection.CollectionWrapper.class).toCollectionList();
    }

    public static NotificationSettings parseNotificationSettings(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), NotificationSettings.class);
    }

    /**
     * Reads {"management_comments": [...]} and takes the comment out of each wrapper; returns null
     * when the key is missing.
     */
    public static class ManagementCommentList implements Serializable {
        @Expose
        @SerializedName("management_comments")
        ArrayList<Comment.CommentWrapper> managementComments;

        public ArrayList<Comment> toCommentList() {
            ArrayList<Comment> list = null;
            if (managementComments != null) {
                list = new ArrayList<>();
                for (Comment.CommentWrapper item : managementComments) {
                    list.add(item.getComment());
                }
            }
            return list;
        }
    }

    public static ArrayList<Comment> parseCommentList(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), ManagementCommentList.class).toCommentList();
    }

    /**
     * Reads {"comments": [...]} of review-comment wrappers, which is a different key and element
     * type from ManagementCommentList; returns null when the key is missing.
     */
    public static class CommentList implements Serializable {
        @Expose
        @SerializedName("comments")
        ArrayList<ReviewComment.ReviewCommentWrapper> comments;

        public ArrayList<ReviewComment> toCommentList() {
            ArrayList<ReviewComment> list = null;
            if (comments != null) {
                list = new ArrayList<>();
                for (ReviewComment.ReviewCommentWrapper wrapper : comments) {
                    list.add(wrapper.toReviewComment());
                }
            }
            return list;
        }
    }

    public static ArrayList<ReviewComment> parseReviewComments(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), CommentList.class).toCommentList();
    }

    public static UploadedPhotos parseUploadedPhotos(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), UploadedPhotos.class);
    }

    public static ArrayList<Photo> parsePhotoDetails(InputStream stream, String str) {
        // The second argument picks the body shape by exact match. That literal reads a photo-list
        // wrapper. Any other value, null included, reads a single photo wrapper whose toPhotos
        // still returns a list.
        if ("multiple photo details for sub expert".equals(str)) {
            return gson.fromJson(new InputStreamReader(stream), Photo.PhotoListWrapper.class).toPhotoList();
        } else {
            return gson.fromJson(new InputStreamReader(stream), Photo.PhotoWrapper.class).toPhotos();
        }
    }

    /**
     * A third reader of the "users" key, this one producing UserItem entries; returns null when
     * the key is missing.
     */
    public static class UserList implements Serializable {
        @Expose
        @SerializedName("users")
        ArrayList<UserItem.UserItemWrapper> users;

        public ArrayList<UserItem> toUserList() {
            ArrayList<UserItem> list = null;
            if (users != null) {
                list = new ArrayList<>();
                for (UserItem.UserItemWrapper item : users) {
                    list.add(item.toUserItem());
                }
            }
            return list;
        }
    }

    public static ArrayList<UserItem> parseUserList(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), UserList.class).toUserList();
    }

    public static ReviewListResponse parseReviewListResponse(InputStream stream) {
        // Keeps the whole review-list response. parseReviewsFromListResponse reads the same shape
        // but returns only its reviews.
        return gson.fromJson(new InputStreamReader(stream), ReviewListResponse.class);
    }

    public static ArrayList<Review2> parseReviewsFromListResponse(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), ReviewListResponse.class).toReviewList();
    }

    public static ArrayList<Suggestion> parseSuggestions(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), Suggestion.SuggestionList.class).toSuggestionList();
    }

    public static ArrayList<SearchResultItem> parseSearchResultItems(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), SearchResultList.class).toSearchResults();
    }

    public static SocialFeedResponse parseSocialFeed(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), SocialFeedResponse.class);
    }

    public static ListingResponse parseListings(InputStream stream) {
        // ListingWrapper's toListings returns a single ListingResponse, not a list.
        return gson.fromJson(new InputStreamReader(stream), ListingResponse.ListingWrapper.class).toListings();
    }

    public static AppStartConfig parseAppStartConfig(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), AppStartConfig.class);
    }

    public static Restaurant2 parseRestaurant(InputStream stream) {
        // Reads one restaurant object. By contrast, parseRestaurantList expects a restaurants
        // array.
        return gson.fromJson(new InputStreamReader(stream), Restaurant2.class);
    }

    public static ArrayList<Event> parseEvents(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), Event.EventWrapper.class).toEventList();
    }

    public static ArrayList<Recommendation> parseRecommendations(InputStream stream) {
        // The body is a top-level JSON array. The anonymous TypeToken subclass keeps the element
        // type that a plain Class argument would lose to erasure. An empty array gives an empty
        // list, and a JSON null gives null.
        ArrayList<Recommendation.RecommendationWrapper> recommendationWrapper = gson.fromJson(new InputStreamReader(stream), new TypeToken<ArrayList<Recommendation.RecommendationWrapper>>() {
        }.getType());
        ArrayList<Recommendation> recommendations = null;
        if (recommendationWrapper != null) {
            recommendations = new ArrayList<>();
            for (Recommendation.RecommendationWrapper wrapper : recommendationWrapper) {
                recommendations.add(wrapper.getRecommendation());
            }
        }
        return recommendations;
    }

    public static ListResponse parseListResponse(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), ListResponse.class);
    }

    public static ArrayList<ListItem> parseListItems(InputStream stream) {
        // Reads ListResponse, then converts each item wrapper. The result is null when the
        // response has no item list; parseListResponse returns the unconverted response instead.
        ArrayList<ListItem.ListItemWrapper> data = gson.fromJson(new InputStreamReader(stream), ListResponse.class).getListItems();
        ArrayList<ListItem> items = null;
        if (data != null) {
            items = new ArrayList<>();
            for (ListItem.ListItemWrapper item : data) {
                items.add(item.toListItem());
            }
        }
        return items;
    }

    public static Photo parsePhoto(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), Photo.class);
    }

    /**
     * Reads the "response" object as raw JSON first. parseReviews then parses that object a second
     * time into ReviewList.
     */
    public static class ReviewResponse implements Serializable {

        @Expose
        @SerializedName("response")
        JsonObject response;

        public ArrayList<Review2> parseReviews() {
            ArrayList<Review2> list;
            // String.valueOf turns the JsonObject back into JSON text. If the response key was
            // missing, that text is null, which Gson reads as null, so the call that follows
            // throws instead of returning a list.
            list = gson.fromJson(String.valueOf(response), ReviewList.class).toReviewList();
            return list;
        }

        /**
         * Reads {"reviews": [...]} and returns an empty list when the key is missing.
         */
        static class ReviewList implements Serializable {
            @Expose
            @SerializedName("reviews")
            ArrayList<Review2.ReviewItem> reviews;

            public ArrayList<Review2> toReviewList() {
                ArrayList<Review2> list = new ArrayList<>();
                if (reviews != null) {
                    for (Review2.ReviewItem item : reviews) {
                        list.add(item.toReview2());
                    }
                }
                return list;
            }
        }
    }

    public static ArrayList<Follower> parseUserProfileList(InputStream stream) {
        // Same body shape and same result as parseUserProfiles.
        return gson.fromJson(new InputStreamReader(stream), UserProfileList.class).toUserProfileList();
    }

    public static ChildrenResponse parseChildrenResponse(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), ChildrenResponse.class);
    }

    public static ArrayList<ChildItem> parseChildItems(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), ChildItem.ChildItemWrapper.class).toChildItems();
    }

    public static ArrayList<Review2> parseReviews(InputStream stream) {
        // Runs the two-pass ReviewResponse parse described above.
        return gson.fromJson(new InputStreamReader(stream), ReviewResponse.class).parseReviews();
    }

    public static Review2 parseReview(InputStream stream) {
        // Reads one review directly, whereas the review-list parsers above go through wrapper
        // types.
        return gson.fromJson(new InputStreamReader(stream), Review2.class);
    }

    public static Summary parseSummary(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), Summary.class);
    }

    public static ResultsPage parseResultsPage(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), ResultsPage.class);
    }

    public static CollectionResponse parseCollectionResponse(InputStream stream) {
        // Returns only the wrapper's response field, which is read directly rather than through a
        // method.
        return gson.fromJson(new InputStreamReader(stream), CollectionResponse.CollectionResponseWrapper.class).response;
    }

    public static ArrayList<Restaurant2> parseRestaurants(InputStream stream) {
        ArrayList<Restaurant2> restaurants = new ArrayList<>();
        // Goes through RestaurantList, so a missing restaurants key yields an empty list.
        return gson.fromJson(new InputStreamReader(stream), RestaurantList.class).toRestaurantList();
    }

    public static DistanceMatrix parseDistanceMatrix(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), DistanceMatrix.class);
    }

    public static SearchResults parseSearchResults(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), SearchResults.class);
    }

    public static Review2 parseRestaurantReview(InputStream stream) {
        // Reads the body as a restaurant and takes the review it carries through toReview.
        return gson.fromJson(new InputStreamReader(stream), Restaurant2.class).toReview();
    }

    public static LeaderboardInfo parseLeaderboardInfo(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), LeaderboardInfo.class);
    }

    public static DataWrapper parseDataWrapper(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), DataWrapper.DataWrapperItem.class).toDataWrapper();
    }

    public static OrderInfo parseOrderInfo(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), OrderInfo.class);
    }

    public static Expertise parseExpertise(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), Expertise.ExpertiseWrapper.class).toExpertise();
    }

    public static MenuData parseMenuData(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), MenuData.class);
    }

    public static UploadResponse.UploadedItem parseUploadResult(InputStream stream) {
        // Returns one uploaded item, taken out of the upload response wrapper.
        return gson.fromJson(new InputStreamReader(stream), UploadResponse.UploadResponseWrapper.class).toUploadedItem();
    }

    public static SuggestionsResponse parseCityResult(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), SuggestionsResponse.class);
    }

    public static RedStatus parseRedDetail(InputStream stream) {
        // The Red parsers unwrap in different ways: getResponse here and in parseRedBrief,
        // toRedResponse in parseRedResult, and parseRedSearch reads its type with no wrapper.
        return gson.fromJson(new InputStreamReader(stream), RedStatus.RedStatusWrapper.class).getResponse();
    }

    public static RedResponse parseRedResult(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), RedResponse.RedResponseWrapper.class).toRedResponse();
    }

    public static SearchResponse parseRedSearch(InputStream stream) {
        // SearchResponse here is the Red search screens' type imported above, distinct from the
        // SearchResults read by parseSearchResults.
        return gson.fromJson(new InputStreamReader(stream), SearchResponse.class);
    }

    public static HashMap<String, FilterCategory> parseFilters(InputStream stream) {
        // The whole body becomes a FilterCategoryResponse, and the static getFiltersData builds
        // the String-keyed map from it.
        FilterCategoryResponse response = gson.fromJson(new InputStreamReader(stream), FilterCategoryResponse.class);
        return FilterCategoryResponse.getFiltersData(response);
    }

    public static RedCartResponse parseRedBrief(InputStream stream) {
        return gson.fromJson(new InputStreamReader(stream), RedCartResponse.ResponseWrapper.class).getResponse();
    }

    public static CategoryResult parseHomeWebview(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), CategoryResult.class);
    }

    public static BrandPageResponse parseBrandPage(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), BrandPageResponse.class);
    }

    public static AeroBarResponse parseUiLabel(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), AeroBarResponse.class);
    }

    public static ListicleResponse parseListicles(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), ListicleResponse.class);
    }

    public static UnratedVisitsResponse parseUnratedVisits(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), UnratedVisitsResponse.class);
    }

    /**
     * Fully qualified because this file already declares a nested ReviewResponse class with the
     * same simple name.
     */
    public static com.application.zomato.activities.reviewpage.model.ReviewResponse parseReviewPage(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), com.application.zomato.activities.reviewpage.model.ReviewResponse.class);
    }

    /**
     * Parses a JSON string rather than a stream. Because it takes a Class, it cannot express
     * generic types the way the TypeToken in parseRecommendations does.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static RestaurantSections parseRestaurantSections(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), RestaurantSections.class);
    }

    // The names RequestCache reads each response type by. Where a parser above reads the same
    // shape, the name hands on to it.

    public static AppStartConfig parseAppStart(InputStream in) {
        // App start and app start config share one body shape.
        return parseAppStartConfig(in);
    }

    /**
     * The city list: {"cities": [...]}; null when the key is absent.
     */
    public static ArrayList<CityInfo> parseCityDetails(InputStream in) {
        // Returns the parsed field itself, with no copy, unlike toLocationList above.
        return gson.fromJson(new InputStreamReader(in), CityList.class).cities;
    }

    public static ArrayList<CityInfo> parseSecondaryCityDetails(InputStream in) {
        // Secondary cities use the same {"cities": [...]} shape.
        return parseCityDetails(in);
    }

    /**
     * Exists only to name the "cities" key. It has no conversion method, so the parse returns its
     * field directly.
     */
    public static class CityList implements Serializable {
        @Expose
        @SerializedName("cities")
        ArrayList<CityInfo> cities;
    }

    public static Hashtable<Integer, Cuisine> parseCityCuisines(InputStream in) {
        // Returns the cuisine-id table from parseCuisines, which is null when the key is missing.
        return parseCuisines(in);
    }

    public static ArrayList<EstablishmentType> parseCityEstablishments(InputStream in) {
        // City establishments use the EstablishmentTypeData shape.
        return parseEstablishmentTypes(in);
    }

    public static CitySettings parseCitySettings(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), CitySettings.class);
    }

    public static ResponseUpdate parseCollectionDetailsResponse(InputStream in) {
        // Collection details are read as a ResponseUpdate, not as a collection type.
        return parseResponseUpdate(in);
    }

    public static ArrayList<ReviewComment> parseComments(InputStream in) {
        // Comments use the "comments" key; the management comments below use
        // "management_comments".
        return parseReviewComments(in);
    }

    public static ArrayList<Comment> parseManagementComments(InputStream in) {
        return parseCommentList(in);
    }

    public static RestaurantSections parseEventSpecial(InputStream in) {
        // Event specials arrive in the restaurant-sections shape.
        return parseRestaurantSections(in);
    }

    public static ArrayList<Review2> parseExpertReviews(InputStream in) {
        // Expert reviews and, below, the location list both keep only the reviews from a
        // review-list response.
        return parseReviewsFromListResponse(in);
    }

    public static ArrayList<Review2> parseLocationList(InputStream in) {
        return parseReviewsFromListResponse(in);
    }

    public static Expertise parseExpertSubzone(InputStream in) {
        // Expert subzone data is read through ExpertiseWrapper, as in parseExpertise.
        return parseExpertise(in);
    }

    public static SocialFeedResponse parseFeed(InputStream in) {
        // Feed and social feed share SocialFeedResponse.
        return parseSocialFeed(in);
    }

    public static FilteredReviewsResponse parseFilteredReviewsResponse(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), FilteredReviewsResponse.class);
    }

    public static ArrayList<Follower> parseFollows(InputStream in) {
        // Follows map to the following list of the UserData body, not to the followers list.
        return parseFollowing(in);
    }

    public static OrderInfo parseHomePageResponse(InputStream in) {
        // The home page response is read as OrderInfo.
        return parseOrderInfo(in);
    }

    public static ArrayList<Restaurant2> parseHomeRecommendations(InputStream in) {
        // Returns the restaurant list alone; parseHomeRecommendationsContainer below reads the
        // container shape instead.
        return parseRestaurantList(in);
    }

    public static HomeRecommendationsContainer parseHomeRecommendationsContainer(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), HomeRecommendationsContainer.class);
    }

    /**
     * The account screen's banners: {"banners": [...]}; null when the key is absent.
     */
    public static ArrayList<PromoBanner> parseAccountBanners(InputStream in) {
        // Returns the parsed banner field directly, without copying it.
        return gson.fromJson(new InputStreamReader(in), BannerList.class).banners;
    }

    /**
     * Like CityList, it only names the "banners" key and has no conversion method.
     */
    public static class BannerList implements Serializable {
        @Expose
        @SerializedName("banners")
        ArrayList<PromoBanner> banners;
    }

    public static LeaderboardInfo parseLeaderboard(InputStream in) {
        // Leaderboard and, below, menu pass straight on to their longer-named parsers.
        return parseLeaderboardInfo(in);
    }

    public static MenuData parseMenu(InputStream in) {
        return parseMenuData(in);
    }

    public static Review2 parseMyReview(InputStream in) {
        // My review is read the same way as parseRestaurantReview: a restaurant body whose review
        // is extracted.
        return parseRestaurantReview(in);
    }

    public static Review2 parseReviewDetails(InputStream in) {
        // Review details are read straight as Review2, with no restaurant wrapper.
        return parseReview(in);
    }

    public static NotificationsResponse parseNotifications(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), NotificationsResponse.class);
    }

    public static Photo parsePhotoDetail(InputStream in) {
        // Photo detail reads a single Photo, whereas parsePhotoDetails above returns a list.
        return parsePhoto(in);
    }

    public static ArrayList<Restaurant2> parseRecentlyViewedRestaurants(InputStream in) {
        // Ends in RestaurantList, so a missing key gives an empty list rather than null.
        return parseRestaurants(in);
    }

    public static ArrayList<Restaurant2> parseReviewSuggestions(InputStream in) {
        // Review suggestions and, below, the wishlist are plain restaurant lists.
        return parseRestaurantList(in);
    }

    public static ArrayList<Restaurant2> parseWishlist(InputStream in) {
        return parseRestaurantList(in);
    }

    public static UnratedVisitsResponse parseRedUnratedVisits(InputStream in) {
        // Reads the same UnratedVisitsResponse shape as parseUnratedVisits.
        return parseUnratedVisits(in);
    }

    public static DistanceMatrix parseRestaurantDistance(InputStream in) {
        // Restaurant distance is read as the DistanceMatrix model.
        return parseDistanceMatrix(in);
    }

    public static ArrayList<Event> parseRestaurantEvents(InputStream in) {
        // Restaurant events are unwrapped by EventWrapper, as in parseEvents.
        return parseEvents(in);
    }

    public static SavedOffers parseSavedOffers(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), SavedOffers.class);
    }

    public static ArrayList<Suggestion> parseSearchSuggestions(InputStream in) {
        // Search suggestions come through Suggestion.SuggestionList.
        return parseSuggestions(in);
    }

    public static ResultsPage parseShowcase(InputStream in) {
        // The showcase is read as a ResultsPage.
        return parseResultsPage(in);
    }

    public static ArrayList<UserData> parseSubzoneExperts(InputStream in) {
        // Subzone experts, suggested users and tagged users all share UserSummaryList, so each
        // returns null when the users key is missing.
        return parseUserSummaries(in);
    }

    public static ArrayList<UserData> parseSuggestedUsers(InputStream in) {
        return parseUserSummaries(in);
    }

    public static ArrayList<UserData> parseTaggedUsers(InputStream in) {
        return parseUserSummaries(in);
    }

    public static ArrayList<SearchResultItem> parseTags(InputStream in) {
        // Tags are read in the search-result-list shape.
        return parseSearchResultItems(in);
    }

    public static ThanksLikes parseThanksLikes(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), ThanksLikes.class);
    }

    public static CollectionResponse parseUserCollections(InputStream in) {
        // Reads the same wrapper as parseCollectionResponse and returns its response field.
        return parseCollectionResponse(in);
    }

    public static UserStats parseUserStats(InputStream in) {
        return gson.fromJson(new InputStreamReader(in), UserStats.class);
    }
}
