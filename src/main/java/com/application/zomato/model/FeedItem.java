/*
 * Holds one feed entry parsed by Gson: a type string plus optional payloads (user, restaurant,
 * review, promo, photo, collection, event, menu, subzone, order, rate), each left null when its
 * key is absent from the JSON. ActivityRecord describes an activity as three FeedItems in the
 * roles object, actor and subject, so each role is read through the same getters as a top-level
 * entry. Only some payloads have setters, which let callers fill or replace them after parsing.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Event;
import com.zomato.model.Photo;
import com.zomato.data.models.RestaurantSummary;
import com.zomato.model.Review2;
import com.zomato.data.user.Expertise;
import com.zomato.data.user.Rate;

import java.io.Serializable;

public class FeedItem implements Serializable {
    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("user")
    UserData user;

    @Expose
    @SerializedName("restaurant")
    Restaurant2 restaurant;

    @Expose
    @SerializedName("review")
    Review2 review;

    @Expose
    @SerializedName("promo")
    DeliveryOffer promo;

    @Expose
    @SerializedName("photo")
    Photo photo;

    @Expose
    @SerializedName("user_collection")
    CollectionItem userCollection;

    @Expose
    @SerializedName("event")
    Event event;

    @Expose
    @SerializedName("menu")
    Menu2 menu;

    @Expose
    @SerializedName("subzone")
    Expertise subzone;

    @Expose
    @SerializedName("order")
    ResponseUpdate order;

    @Expose
    @SerializedName("rate")
    Rate rate;

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public UserData getUser() { return user; }

    public void setUser(UserData user) { this.user = user; }

    public DeliveryOffer getPromo() { return promo; }

    public Event getEvent() { return event; }

    public Menu2 getMenu() { return menu; }

    /**
     * Returns the same subzone object as getExpertise; both read one field, so a change made
     * through either reader is seen by the other.
     */
    public Expertise getSubzone() { return subzone; }

    /** The subzone expertise under the name the second feed screen reads. */
    public Expertise getExpertise() { return subzone; }

    public ResponseUpdate getOrder() { return order; }

    public Rate getRate() {
        return rate;
    }

    public Restaurant2 getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant2 restaurant) { this.restaurant = restaurant; }

    public Review2 getReview() {
        return review;
    }

    public void setReview(Review2 review) {
        this.review = review;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    /**
     * Returns the restaurant field again, typed as RestaurantSummary; it is the same object
     * getRestaurant returns, which compiles only because Restaurant2 is assignable to
     * RestaurantSummary.
     */
    public RestaurantSummary getRestaurantSummary() { return restaurant; }

    public CollectionItem getUserCollection() { return userCollection; }

    /**
     * Each role is a full FeedItem parsed from its own key; a role missing from the JSON stays
     * null, and the setters replace a role after parsing.
     */
    public static class ActivityRecord implements Serializable {
        @Expose
        @SerializedName("object")
        FeedItem object;

        @Expose
        @SerializedName("actor")
        FeedItem actor;

        @Expose
        @SerializedName("subject")
        FeedItem subject;

        public FeedItem getActor() { return actor; }

        public FeedItem getObject()  {  return object; }

        public FeedItem getSubject() { return subject; }

        public void setSubject(FeedItem subject) { this.subject = subject; }

        public void setObject(FeedItem object) { this.object = object; }

        public void setActor(FeedItem actor) { this.actor = actor; }
    }
}
