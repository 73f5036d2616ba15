/*
 * Holds one page of the social feed as read by Gson: paging markers, connection flags, ad-interval
 * settings, wrapped feed groups and wrapped suggested users. Getters strip the wrapper layers and
 * return fresh lists, and getNewsfeed also drops repeated group ids. Setters rebuild the wrapper
 * lists so the object serializes back to the same shape. The accessors after the existing alias
 * comment read and write the same fields under a second set of names.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SocialFeedResponse implements Serializable {

    /**
     * An int flag, not a boolean. getMore and getHasMore both read this field.
     */
    @Expose
    @SerializedName("more")
    int more;

    /**
     * The scores are kept as strings as received. getScore and setScore read and write minScore,
     * the same field as getMinScore and setMinScore.
     */
    @Expose
    @SerializedName("min_score")
    String minScore;

    @Expose
    @SerializedName("max_score")
    String maxScore;

    @Expose
    @SerializedName("connected_with_facebook")
    boolean connectedWithFacebook;

    @Expose
    @SerializedName("connected_with_twitter")
    boolean connectedWithTwitter;

    @Expose
    @SerializedName("remove_old")
    int removeOld;

    /**
     * These three ad fields are ints defaulting to 0 and have no accessors in this class.
     */
    @Expose
    @SerializedName("show_ad_mob")
    int showAdMob = 0;

    @Expose
    @SerializedName("ad_mob_interval")
    int adMobInterval = 0;

    @Expose
    @SerializedName("ad_mob_offset")
    int adMobOffset = 0;

    @Expose
    @SerializedName("newsfeed")
    ArrayList<FeedGroup.FeedGroupWrapper> newsfeed = new ArrayList<>();

    @Expose
    @SerializedName("suggested_friends")
    ArrayList<UserData.SuggestedFriendWrapper> suggestedFriends = new ArrayList<>();

    @Expose
    @SerializedName("suggested_friends_count")
    int suggestedFriendsCount;

    public int getSuggestedFriendsCount() {
        return suggestedFriendsCount;
    }

    public void setSuggestedFriendsCount(int suggestedFriendsCount) {
        this.suggestedFriendsCount = suggestedFriendsCount;
    }

    /**
     * Returns a new list each call, empty when the wrapped list is null. A wrapper whose user is
     * null adds a null element.
     */
    public ArrayList<UserData> getSuggestedFriends() {
        ArrayList<UserData> userData = new ArrayList<>();
        if (suggestedFriends != null) {
            for (UserData.SuggestedFriendWrapper item : suggestedFriends) {
                userData.add(item.getUser());
            }
        }
        return userData;
    }

    public void setSuggestedFriends(ArrayList<UserData> suggestedFriends) {
        // Clears before the null check, so passing null empties the list. Nothing null-checks
        // this.suggestedFriends before the clear, so the call depends on the field still holding
        // its initial list. suggestedFriendsCount is not updated.
        this.suggestedFriends.clear();
        if (suggestedFriends != null && this.suggestedFriends != null) {
            for (UserData item : suggestedFriends) {
                UserData.SuggestedFriendWrapper suggestedFriend = new UserData.SuggestedFriendWrapper();
                suggestedFriend.setUser(item);
                this.suggestedFriends.add(suggestedFriend);
            }
        }
    }

    public ArrayList<FeedGroup> getNewsfeed() {
        ArrayList<FeedGroup> feedGroups = new ArrayList<>();
        if (newsfeed != null) {
            for (FeedGroup.FeedGroupWrapper item : newsfeed) {
                //To remove duplicates
                boolean isFound = false;
                for (FeedGroup feedGroup : feedGroups) {
                    // Only the first group with each id is kept, in JSON order. For example,
                    // groups with ids a, b, a give [a, b]. The scan over the groups already kept
                    // makes the cost grow with the square of the list length.
                    if (feedGroup.getGroupId().equals(item.getFeed().getGroupId())) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    feedGroups.add(item.getFeed());
                }
            }
            return feedGroups;
        }
        return feedGroups;
    }

    public void setNewsfeed(ArrayList<FeedGroup> newsfeed) {
        // Clears first, so the call replaces the wrapped list. A null argument leaves it empty.
        this.newsfeed.clear();
        if (newsfeed != null) {
            for (FeedGroup item : newsfeed) {
                FeedGroup.FeedGroupWrapper feedGroup = new FeedGroup.FeedGroupWrapper();
                feedGroup.setFeed(item);
                this.newsfeed.add(feedGroup);
            }
        }
    }

    public boolean isConnectedWithFacebook() {
        return connectedWithFacebook;
    }

    public void setConnectedWithFacebook(boolean connectedWithFacebook) {
        this.connectedWithFacebook = connectedWithFacebook;
    }

    public boolean isConnectedWithTwitter() {
        return connectedWithTwitter;
    }

    public void setConnectedWithTwitter(boolean connectedWithTwitter) {
        this.connectedWithTwitter = connectedWithTwitter;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public String getMinScore() {
        return minScore;
    }

    public void setMinScore(String minScore) {
        this.minScore = minScore;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public int getRemoveOld() {
        return removeOld;
    }

    public void setRemoveOld(int removeOld) {
        this.removeOld = removeOld;
    }

    // The same answer under the names the second feed screen (FeedFragment2) reads: the groups,
    // whether more are there, the score to page older ones from, the suggested users.

    @Expose
    @SerializedName("latest_timestamp")
    String latestTimestamp = "0";

    /**
     * Read from "feed_mode"; the code gives its values no meaning.
     */
    @Expose
    @SerializedName("feed_mode")
    int feedMode;

    @Expose
    @SerializedName("has_multiple_feeds")
    int hasMultipleFeeds;

    @Expose
    @SerializedName("social_section")
    boolean socialSection;

    public ArrayList<FeedGroup> getFeedItems() {
        return getNewsfeed();
    }

    /**
     * Reads the same "more" field as getMore, so the two names always agree.
     */
    public int getHasMore() {
        return more;
    }

    public void setHasMore(int hasMore) {
        more = hasMore;
    }

    public String getScore() {
        return minScore;
    }

    public void setScore(String score) {
        minScore = score;
    }

    /**
     * Delegates to getSuggestedFriends, so it also returns a fresh unwrapped list each call.
     */
    public ArrayList<UserData> getUsers() {
        return getSuggestedFriends();
    }

    public void setUsers(ArrayList<UserData> users) {
        setSuggestedFriends(users);
    }

    public int getUserCount() {
        return suggestedFriendsCount;
    }

    public void setUserCount(int userCount) {
        suggestedFriendsCount = userCount;
    }

    public String getLatestTimestamp() {
        return latestTimestamp;
    }

    public void setLatestTimestamp(String latestTimestamp) {
        this.latestTimestamp = latestTimestamp;
    }

    public int getFeedMode() {
        return feedMode;
    }

    public void setFeedMode(int feedMode) {
        this.feedMode = feedMode;
    }

    public int getHasMultipleFeeds() {
        return hasMultipleFeeds;
    }

    public boolean hasSocialSection() {
        return socialSection;
    }

    public void setHasSocialSection(boolean socialSection) {
        this.socialSection = socialSection;
    }
}
