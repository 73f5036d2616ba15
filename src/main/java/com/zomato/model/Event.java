/*
 * Maps an event from JSON, and its nested EventWrapper and EventHolder follow the list shape where
 * each entry wraps one event under "event"; toEventList strips that layer to give plain events.
 */
package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * An event at a restaurant ("events": [{"event": {...}}]).
 */
public class Event implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("disclaimer")
    String disclaimer;

    /**
     * The date and time are display strings as sent; nothing here parses them.
     */
    @Expose
    @SerializedName("display_date")
    String date;

    @Expose
    @SerializedName("display_time")
    String time;

    /**
     * Starts empty, so getPhotos gives an empty list rather than null when "photos" is absent.
     */
    @Expose
    @SerializedName("photos")
    ArrayList<Photo> photos = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public static class EventWrapper implements Serializable {

        @Expose
        @SerializedName("events")
        ArrayList<EventHolder> events = new ArrayList<>();

        /**
         * Builds a new list with one slot per holder, in order; a null "events" gives an empty
         * list, and a holder without an "event" key adds null.
         */
        public ArrayList<Event> toEventList() {
            ArrayList<Event> list = new ArrayList<>();
            if (events != null) {
                for (EventHolder holder : events) {
                    list.add(holder.event);
                }
            }
            return list;
        }
    }

    public static class EventHolder implements Serializable {

        @Expose
        @SerializedName("event")
        Event event;
    }
}
