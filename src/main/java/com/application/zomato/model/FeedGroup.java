/*
 * Models one activity-feed group read by Gson: an id, score, action, summary, timestamp, three
 * counts, and three lists of FeedItem.ActivityRecord for subjects, actors and objects. The getters
 * unwrap each record list into a new list of FeedItem. The setters do the reverse, wrapping each
 * FeedItem in a fresh ActivityRecord, so a group built in code serializes to the same JSON shape
 * it was read from. Identity rests on groupId alone, through equals and hashCode.
 * SocialFeedResponse relies on groupId as well when it removes repeated groups. The header,
 * footer, position and source fields are set by the client and not by the parser.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedGroup implements Serializable {

    /**
     * The only field equals, hashCode and SocialFeedResponse.getNewsfeed compare. Gson keeps this
     * "" default when the key is absent, because the class has a no-arg constructor.
     */
    @Expose
    @SerializedName("group_id")
    String groupId = "";

    @Expose
    @SerializedName("score")
    long score = 0;

    @Expose
    @SerializedName("action")
    String action = "";

    @Expose
    @SerializedName("summary")
    String summary = "";

    @Expose
    @SerializedName("timestamp")
    long timestamp = 0;

    /**
     * The three counts are taken as sent in the JSON and are never recomputed from the lists, so a
     * count can differ from the size of its list.
     */
    @Expose
    @SerializedName("subject_count")
    int subjectCount = 0;

    @Expose
    @SerializedName("object_count")
    int objectCount = 0;

    @Expose
    @SerializedName("actor_count")
    int actorCount = 0;

    /**
     * Each record carries its FeedItem in the subject slot. Actors and objects use the actor and
     * object slots of their own records in the same way.
     */
    @Expose
    @SerializedName("subjects")
    ArrayList<FeedItem.ActivityRecord> subjects = new ArrayList<>();

    @Expose
    @SerializedName("actors")
    ArrayList<FeedItem.ActivityRecord> actors = new ArrayList<>();

    @Expose
    @SerializedName("objects")
    ArrayList<FeedItem.ActivityRecord> objects = new ArrayList<>();

    public ActivityResultData header; // this is not generated from any JSON
    public FeedFooter footer; // this is not generated from any JSON

    private int position = 0; // this is not generated from any JSON
    String source;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int hashCode() {
        // A null groupId hashes to 0. This stays consistent with equals, which compares only
        // groupId.
        return groupId == null ? 0 : groupId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two groups with the same groupId are equal even if their scores, items or timestamps
        // differ.
        if ((obj instanceof FeedGroup) && (obj != null)) {
            FeedGroup feedGroup = (FeedGroup) obj;
            if (groupId.equals(feedGroup.getGroupId())) {
                return true;
            }
        }
        return false;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<FeedItem> getSubjects() {
        // Builds a new list on each call, so changes to the returned list do not reach the group.
        // Records whose subject is null are skipped; for example, three records with one null
        // subject give two items.
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        if (subjects != null) {
            for (FeedItem.ActivityRecord item : subjects) {
                if (item.getSubject() != null) {
                    feedItems.add(item.getSubject());
                }
            }
        }
        return feedItems;
    }

    public void setSubjects(ArrayList<FeedItem> subjects) {
        // Clears any existing records first, so the call replaces the list instead of appending. A
        // null argument leaves the list empty. subjectCount is not changed.
        if (this.subjects == null) {
            this.subjects = new ArrayList<>();
        }
        this.subjects.clear();
        if (subjects != null && this.subjects != null) {
            for (FeedItem item : subjects) {
                FeedItem.ActivityRecord activityRecord = new FeedItem.ActivityRecord();
                activityRecord.setSubject(item);
                this.subjects.add(activityRecord);
            }
        }
    }

    public ArrayList<FeedItem> getActors() {
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        if (actors != null) {
            for (FeedItem.ActivityRecord item : actors) {
                // There is no null filter here, unlike getSubjects, so a record without an actor
                // adds a null element.
                feedItems.add(item.getActor());
            }
        }
        return feedItems;
    }

    public void setActors(ArrayList<FeedItem> actors) {
        if (this.actors == null) {
            this.actors = new ArrayList<>();
        }
        this.actors.clear();
        if (actors != null && this.actors != null) {
            for (FeedItem item : actors) {
                FeedItem.ActivityRecord activityRecord = new FeedItem.ActivityRecord();
                activityRecord.setActor(item);
                this.actors.add(activityRecord);
            }
        }
    }

    public ArrayList<FeedItem> getObjects() {
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        if (objects != null) {
            for (FeedItem.ActivityRecord item : objects) {
                // As with actors, a record without an object adds a null element.
                feedItems.add(item.getObject());
            }
        }
        return feedItems;
    }

    public void setObjects(ArrayList<FeedItem> objects) {
        if (this.objects == null) {
            this.objects = new ArrayList<>();
        }
        this.objects.clear();
        if (objects != null && this.objects != null) {
            for (FeedItem item : objects) {
                FeedItem.ActivityRecord activityRecord = new FeedItem.ActivityRecord();
                activityRecord.setObject(item);
                this.objects.add(activityRecord);
            }
        }
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public int getObjectCount() {
        return objectCount;
    }

    /**
     * Matches JSON in which each group sits under a "feed" key. SocialFeedResponse.newsfeed holds
     * these wrappers and unwraps them.
     */
    public static class FeedGroupWrapper implements Serializable {
        @Expose
        @SerializedName("feed")
        FeedGroup feed;

        public FeedGroup getFeed() {
            return feed;
        }

        public void setFeed(FeedGroup feed) {
            this.feed = feed;
        }
    }

    // The same group under the names the second feed screen (FeedFragment2) reads: its type is the
    // action, its items the subjects and its sub-items the objects.

    public String getType() {
        return action;
    }

    public ArrayList<FeedItem> getItems() {
        return getSubjects();
    }

    public int getItemCount() {
        // Returns the JSON subject_count, not getItems().size(). The two can differ because
        // getSubjects drops records that have a null subject.
        return subjectCount;
    }

    public ArrayList<FeedItem> getSubItems() {
        return getObjects();
    }

    public void setSubItems(ArrayList<FeedItem> subItems) {
        setObjects(subItems);
    }

    public int getSubItemCount() {
        return objectCount;
    }
}
