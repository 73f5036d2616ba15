/*
 * Holds one user's profile as Gson reads it from the API, on top of the id, name, thumbnail and
 * followers count that it reads through FollowableUser's getters. Most members are plain field
 * accessors, and several come as aliases that read or write the same field. A few derive values:
 * Facebook posting and Twitter connection come from string or int flags, and added places from the
 * server flag or the local transient state. The lists start empty and are changed in place by
 * addFeedGroup and removeFollower. Equality and hashing go by the inherited id alone, so copies of
 * one user taken from different answers match in sets and maps.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.data.user.Expertise;
import com.zomato.commons.data.Visit;
import com.zomato.data.user.FollowableUser;
import com.zomato.model.Photo;
import com.zomato.model.user.Follower;
import com.zomato.resources.models.FollowRequest;
import com.zomato.ui.android.util.AppIndexMapper;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user as the API sends it (userdetails.json and the "user" objects in other answers). Who the
 * user is, counts and levels, social connections and the lists that come with the details.
 */
public class UserData extends FollowableUser implements Serializable {

    @Expose
    @SerializedName("email")
    String email;

    @Expose
    @SerializedName("phone")
    String phone;

    @Expose
    @SerializedName("city")
    String city;

    /**
     * Reads as 0 when the answer has no city_id, as does every int field here whose key Gson does
     * not find.
     */
    @Expose
    @SerializedName("city_id")
    int cityId;

    @Expose
    @SerializedName("thumb_exists")
    boolean thumbExists;

    @Expose
    @SerializedName("large_image")
    String largeImage;

    @Expose
    @SerializedName("bio")
    String bio;

    @Expose
    @SerializedName("vanity_url")
    String vanityUrl;

    @Expose
    @SerializedName("url")
    String url;

    @Expose
    @SerializedName("website_link")
    String websiteLink;

    @Expose
    @SerializedName("blog_url")
    String blogUrl;

    @Expose
    @SerializedName("date_of_birth")
    String dateOfBirth;

    @Expose
    @SerializedName("friendly_joining_date")
    String friendlyJoiningDate;

    /**
     * The number of users this user follows, read through getFollowingCount; the followers count
     * comes from FollowableUser through getFollowerCount instead.
     */
    @Expose
    @SerializedName("follows_count")
    int followsCount;

    @Expose
    @SerializedName("photos_count")
    int photosCount;

    @Expose
    @SerializedName("collections_count")
    int collectionsCount;

    @Expose
    @SerializedName("been_there_count")
    int beenThereCount;

    /**
     * Filled from "wishlists_count" and read by getBookmarksCount; setWishlistsCount and
     * setBookmarksCount both write this same field.
     */
    @Expose
    @SerializedName("wishlists_count")
    int bookmarksCount;

    @Expose
    @SerializedName("favorites_count")
    int favoritesCount;

    @Expose
    @SerializedName("ratings_count")
    int ratingsCount;

    @Expose
    @SerializedName("promos_count")
    int promosCount;

    @Expose
    @SerializedName("visits_count")
    int visitCount;

    @Expose
    @SerializedName("notification_count")
    int notificationCount;

    @Expose
    @SerializedName("level")
    String level;

    @Expose
    @SerializedName("level_num")
    int levelNum;

    @Expose
    @SerializedName("level_color")
    String levelColor;

    /**
     * A single overall rank as a number; the per-city ranks for reviews, photos and blogs come
     * separately in leaderboardRanks.
     */
    @Expose
    @SerializedName("rank")
    int rank;

    @Expose
    @SerializedName("network_rank")
    int networkRank;

    @Expose
    @SerializedName("review_points")
    int reviewPoints;

    @Expose
    @SerializedName("photo_points")
    int photoPoints;

    @Expose
    @SerializedName("blog_points")
    int blogPoints;

    @Expose
    @SerializedName("is_celebrity")
    boolean celebrity;

    @Expose
    @SerializedName("is_gold_member")
    boolean goldMember;

    @Expose
    @SerializedName("is_subzone_expert")
    boolean subzoneExpert;

    @Expose
    @SerializedName("is_following_back")
    boolean followingBack;

    /**
     * Read as a JSON boolean, but setHidden takes an int and maps only 1 to true.
     */
    @Expose
    @SerializedName("is_hidden")
    boolean hidden;

    @Expose
    @SerializedName("show_leaderboard")
    boolean showLeaderboard;

    @Expose
    @SerializedName("online_ordering_enabled")
    boolean onlineOrderingEnabled;

    @Expose
    @SerializedName("has_ordered_before")
    boolean orderedBefore;

    @Expose
    @SerializedName("has_mezzo")
    boolean mezzo;

    /**
     * Holds only the server's answer; hasAddedPlaces also counts the local state.
     */
    @Expose
    @SerializedName("has_added_places")
    boolean addedPlaces;

    @Expose
    @SerializedName("login_type")
    String loginType;

    @Expose
    @SerializedName("vat_number")
    String vatNumber;

    @Expose
    @SerializedName("footer_text")
    String footerText;

    @Expose
    @SerializedName("template_text")
    String templateText;

    /**
     * Held as a long, and 0 when the answer has none.
     */
    @Expose
    @SerializedName("facebook_id")
    long facebookId;

    @Expose
    @SerializedName("facebook_name")
    String facebookName;

    @Expose
    @SerializedName("facebook_profile_image")
    String facebookProfileImage;

    /**
     * Kept as the server's string; getFacebookConnectFlag and getFbConnectFlag both return it
     * unchanged.
     */
    @Expose
    @SerializedName("facebook_connect_flag")
    String facebookConnectFlag;

    /**
     * A string flag stored as sent; hasFacebookPostPermission reads it, and three getters and two
     * setters share it.
     */
    @Expose
    @SerializedName("post_to_facebook_flag")
    String postToFacebookFlag;

    @Expose
    @SerializedName("twitter_id")
    String twitterId;

    @Expose
    @SerializedName("twitter_name")
    String twitterName;

    @Expose
    @SerializedName("twitter_handle")
    String twitterHandle;

    @Expose
    @SerializedName("twitter_profile_image")
    String twitterProfileImage;

    /**
     * An int status; getTwitterConnected treats only 1 as connected.
     */
    @Expose
    @SerializedName("twitter_status")
    int twitterStatus;

    @Expose
    @SerializedName("twitter_popup_flag")
    int twitterPopupFlag;

    @Expose
    @SerializedName("instagram_access_token")
    String instagramAccessToken;

    @Expose
    @SerializedName("instagram_connected")
    boolean instagramConnected;

    /**
     * Null when the answer carries no review_limit, so callers must check it before calling
     * hasMessage.
     */
    @Expose
    @SerializedName("review_limit")
    ReviewLimit reviewLimit;

    /**
     * Starts empty so that removeFollower can run on a user read without followers; an explicit
     * JSON null in the answer can still replace it.
     */
    @Expose
    @SerializedName("followers")
    ArrayList<Follower> followers = new ArrayList<>();

    @Expose
    @SerializedName("following")
    ArrayList<Follower> following = new ArrayList<>();

    /**
     * Nested users of this same type, each with its own lists and counts.
     */
    @Expose
    @SerializedName("suggested_friends")
    ArrayList<UserData> suggestedFriends = new ArrayList<>();

    @Expose
    @SerializedName("expertise")
    ArrayList<Expertise> expertise = new ArrayList<>();

    @Expose
    @SerializedName("photos")
    ArrayList<Photo> photos = new ArrayList<>();

    /**
     * Null until an answer brings one or addFeedGroup creates it.
     */
    @Expose
    @SerializedName("social_feed")
    SocialFeedResponse socialFeed;

    /**
     * A local flag that Java serialization skips, as Gson does by default, because it is
     * transient; it starts at 0 on every new or deserialized object, and hasAddedPlaces treats 1
     * as having added places.
     */
    transient int state;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String get_phone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String get_city() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public boolean isThumbExists() {
        return thumbExists;
    }

    public void setThumbExists(boolean thumbExists) {
        this.thumbExists = thumbExists;
    }

    public String get_large_image() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getVanityUrl() {
        return vanityUrl;
    }

    public void setVanityUrl(String vanityUrl) {
        this.vanityUrl = vanityUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebsiteUrl() {
        return websiteLink;
    }

    public void setWebsiteLink(String websiteLink) {
        this.websiteLink = websiteLink;
    }

    public String getBlogUrl() {
        return blogUrl;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getFriendly_joining_date() {
        return friendlyJoiningDate;
    }

    public void setFriendly_joining_date(String friendlyJoiningDate) {
        this.friendlyJoiningDate = friendlyJoiningDate;
    }

    public int getFollowingCount() {
        return followsCount;
    }

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public int getCollectionsCount() {
        return collectionsCount;
    }

    public void setCollectionsCount(int collectionsCount) {
        this.collectionsCount = collectionsCount;
    }

    public int getBeenThereCount() {
        return beenThereCount;
    }

    public void setBeenThereCount(int beenThereCount) {
        this.beenThereCount = beenThereCount;
    }

    public int getBookmarksCount() {
        return bookmarksCount;
    }

    public void setWishlistsCount(int bookmarksCount) {
        this.bookmarksCount = bookmarksCount;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public int getRatingsCount() {
        return ratingsCount;
    }

    public void setRatingsCount(int ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public int getPromosCount() {
        return promosCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getLevelNum() {
        return levelNum;
    }

    public String getLevelColor() {
        return levelColor;
    }

    public void setLevelColor(String levelColor) {
        this.levelColor = levelColor;
    }

    public int getRank() {
        return rank;
    }

    public int getNetworkRank() {
        return networkRank;
    }

    public int getReviewPoints() {
        return reviewPoints;
    }

    public int getPhotoPoints() {
        return photoPoints;
    }

    public int getBlogPoints() {
        return blogPoints;
    }

    public boolean isCelebrity() {
        return celebrity;
    }

    public boolean isGoldMember() {
        return goldMember;
    }

    public boolean isSubzoneExpert() {
        return subzoneExpert;
    }

    public void setSubzoneExpert(boolean subzoneExpert) {
        this.subzoneExpert = subzoneExpert;
    }

    public boolean isFollowingBack() {
        return followingBack;
    }

    public void setFollowingBack(boolean followingBack) {
        this.followingBack = followingBack;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean shouldShowLeaderboard() {
        return showLeaderboard;
    }

    public boolean isOnlineOrderingEnabled() {
        return onlineOrderingEnabled;
    }

    public boolean hasOrderedBefore() {
        return orderedBefore;
    }

    public boolean hasMezzo() {
        return mezzo;
    }

    /** As the server says, or once the user has added a place here (AddPlaceActivity sets state 1 and publishes the user to the drawer). */
    public boolean hasAddedPlaces() {
        // Either source is enough: a server false together with state 1 gives true, and state 0
        // leaves only the server flag.
        return addedPlaces || state == 1;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getTemplateText() {
        return templateText;
    }

    public void setTemplateText(String templateText) {
        this.templateText = templateText;
    }

    public long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(long facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * getFbName and getFacebookName read the same field, and setFbName and setFacebookName both
     * write it, so either pair can be used.
     */
    public String getFbName() {
        return facebookName;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFbName(String facebookName) {
        this.facebookName = facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getFacebookProfileImage() {
        return facebookProfileImage;
    }

    public void setFacebookProfileImage(String facebookProfileImage) {
        this.facebookProfileImage = facebookProfileImage;
    }

    public String getFacebookConnectFlag() {
        return facebookConnectFlag;
    }

    public String getFbConnectFlag() {
        return facebookConnectFlag;
    }

    public void setFacebookConnectFlag(String facebookConnectFlag) {
        this.facebookConnectFlag = facebookConnectFlag;
    }

    public void setFbConnectFlag(String facebookConnectFlag) {
        this.facebookConnectFlag = facebookConnectFlag;
    }

    public String getPostToFacebookFlag() {
        return postToFacebookFlag;
    }

    /**
     * Same field as getPostToFacebookFlag and getFbPostFlag; setPostToFacebookFlag and
     * setFbPostFlag both write it.
     */
    public String getFacebookPostFlag() {
        return postToFacebookFlag;
    }

    public String getFbPostFlag() {
        return postToFacebookFlag;
    }

    public void setPostToFacebookFlag(String postToFacebookFlag) {
        this.postToFacebookFlag = postToFacebookFlag;
    }

    public void setFbPostFlag(String postToFacebookFlag) {
        this.postToFacebookFlag = postToFacebookFlag;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getTwitterName() {
        return twitterName;
    }

    public void setTwitterName(String twitterName) {
        this.twitterName = twitterName;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getTwitterProfileImage() {
        return twitterProfileImage;
    }

    public void setTwitterProfileImage(String twitterProfileImage) {
        this.twitterProfileImage = twitterProfileImage;
    }

    public int getTwitterStatus() {
        return twitterStatus;
    }

    public void setTwitterStatus(int twitterStatus) {
        this.twitterStatus = twitterStatus;
    }

    public int getTwitterPopupFlag() {
        return twitterPopupFlag;
    }

    public void setTwitterPopupFlag(int twitterPopupFlag) {
        this.twitterPopupFlag = twitterPopupFlag;
    }

    public String getInstagramAccessToken() {
        return instagramAccessToken;
    }

    public boolean getInstagramConnected() {
        return instagramConnected;
    }

    public ReviewLimit getReviewLimit() {
        return reviewLimit;
    }

    /**
     * Returns the live list, so a caller's edits change this user.
     */
    public ArrayList<Follower> getFollowers() {
        return followers;
    }

    public ArrayList<Follower> getFollowing() {
        return following;
    }

    public ArrayList<UserData> getSuggestedFriends() {
        return suggestedFriends;
    }

    public ArrayList<Expertise> getExpertise() {
        return expertise;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * Replaces the list reference, and a null passed here is stored as it is.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public SocialFeedResponse getSocialFeed() {
        return socialFeed;
    }

    public void setSocialFeed(SocialFeedResponse socialFeed) {
        this.socialFeed = socialFeed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean hasFacebookPostPermission() {
        // Calling equals on the literal keeps this false rather than throwing when the flag is
        // null; only exactly "1" passes, so "0" or "true" give false.
        return "1".equals(postToFacebookFlag);
    }

    public boolean getTwitterConnected() {
        // For example, status 1 gives true, while 2, or the 0 left when the key is missing, gives
        // false.
        return twitterStatus == 1;
    }

    public void setHidden(int hidden) {
        // Only 1 means hidden: setHidden(1) stores true, while setHidden(0) or setHidden(2) stores
        // false.
        this.hidden = hidden == 1;
    }

    /**
     * Declared after the methods but read by Gson like any other field; null when the answer has
     * no leaderboard_ranks.
     */
    @Expose
    @SerializedName("leaderboard_ranks")
    LeaderboardRanks leaderboardRanks;

    @Expose
    @SerializedName("app_index_data")
    AppIndexMapper.AppIndexData appIndexData;

    /**
     * visits and beenThere hold the same Visit type from different keys; visitCount and
     * beenThereCount are separate counts with their own setters and are never tied to these lists'
     * sizes.
     */
    @Expose
    @SerializedName("visits")
    ArrayList<Visit> visits = new ArrayList<>();

    @Expose
    @SerializedName("been_there")
    ArrayList<Visit> beenThere = new ArrayList<>();

    /** The follow the signed-in user has just asked for (until the server answers). */
    FollowRequest followRequest;

    public LeaderboardRanks getLeaderboardRanks() {
        return leaderboardRanks;
    }

    public AppIndexMapper.AppIndexData getAppIndexData() {
        return appIndexData;
    }

    public void setExpertise(ArrayList<Expertise> expertise) {
        this.expertise = expertise;
    }

    public ArrayList<Visit> getVisits() {
        return visits;
    }

    public void setVisits(ArrayList<Visit> visits) {
        this.visits = visits;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public ArrayList<Visit> getBeenThere() {
        return beenThere;
    }

    public void setBeenThere(ArrayList<Visit> beenThere) {
        this.beenThere = beenThere;
    }

    /**
     * Passes through to the inherited getFollowersCount; this class keeps no followers count of
     * its own, and followers.size() can differ from it.
     */
    public int getFollowerCount() {
        return getFollowersCount();
    }

    public void setBookmarksCount(int bookmarksCount) {
        this.bookmarksCount = bookmarksCount;
    }

    public void setPromosCount(int promosCount) {
        this.promosCount = promosCount;
    }

    /** Adds a group at the end of the user's feed. */
    public void addFeedGroup(FeedGroup group) {
        // A user read without social_feed gets an empty response here, so even the first call can
        // append.
        if (socialFeed == null) {
            socialFeed = new SocialFeedResponse();
        }
        ArrayList<FeedGroup> groups = socialFeed.getNewsfeed();
        groups.add(group);
        // Setting the list back keeps the new group even if getNewsfeed hands out a copy rather
        // than its own list.
        socialFeed.setNewsfeed(groups);
    }

    /**
     * Relies on followers being non-null; with no match, the list is left as it was.
     */
    public void removeFollower(int userId) {
        // Walks backwards so that removing index i leaves the indices still to visit unchanged.
        // For example, ids [5, 7, 5] with userId 5 remove index 2, keep the 7, then remove index
        // 0, leaving [7]; every match goes, not only the first.
        for (int i = followers.size() - 1; i >= 0; i--) {
            if (followers.get(i).getId() == userId) {
                followers.remove(i);
            }
        }
    }

    /** This user as the one asking to follow. */
    public FollowRequest toFollow() {
        // Built from the inherited getters, so it carries the id, name and thumbnail as
        // FollowableUser holds them at the moment of the call.
        return new FollowRequest(getId(), get_name(), get_thumb_image());
    }

    public void setFollowRequest(FollowRequest followRequest) {
        this.followRequest = followRequest;
    }

    @Expose
    @SerializedName("level_points")
    int levelPoints;

    public void setLevelNum(int levelNum) {
        this.levelNum = levelNum;
    }

    public int getLevelPoints() {
        return levelPoints;
    }

    public void setLevelPoints(int levelPoints) {
        this.levelPoints = levelPoints;
    }

    /** The user's rank in the city leaderboards of reviews, photos and blogs. */
    public static class LeaderboardRanks implements Serializable {

        /**
         * Each Rank is null when its key is missing from leaderboard_ranks.
         */
        @Expose
        @SerializedName("reviews")
        Rank reviews;

        @Expose
        @SerializedName("photos")
        Rank photos;

        @Expose
        @SerializedName("blogs")
        Rank blogs;

        public Rank getReviewsRank() {
            return reviews;
        }

        public Rank getPhotosRank() {
            return photos;
        }

        public Rank getBlogsRank() {
            return blogs;
        }
    }

    /**
     * One city leaderboard position; the rank is kept as text, and cityId is 0 when the key is
     * missing.
     */
    public static class Rank implements Serializable {

        @Expose
        @SerializedName("rank")
        String rank;

        @Expose
        @SerializedName("city_id")
        int cityId;

        @Expose
        @SerializedName("city_name")
        String cityName;

        public String getRank() {
            return rank;
        }

        public int getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }
    }

    /** Two users are equal when their ids match (a follow's answer or failure names the user by id). */
    @Override
    public boolean equals(Object obj) {
        // An instance of a subclass with the same id counts as equal too, while null or any other
        // type gives false; for example, two objects with id 42 are equal whatever their names or
        // counts.
        return obj instanceof UserData && ((UserData) obj).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Uses the id itself, so users that equals matches always share a hash, as hash sets and
        // maps require.
        return getId();
    }

    /**
     * Unwraps one {"user": {...}} entry; getUser and toUserData return the same object, which is
     * null when the key is missing.
     */
    public static class SuggestedFriendWrapper implements Serializable {

        @Expose
        @SerializedName("user")
        UserData user;

        public UserData getUser() {
            return user;
        }

        public void setUser(UserData user) {
            this.user = user;
        }

        public UserData toUserData() {
            return user;
        }
    }
}
