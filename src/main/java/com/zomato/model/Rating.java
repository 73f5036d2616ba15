/*
 * Holds rating details decoded from JSON plus a numeric rating value that is set only in code.
 * Several methods are aliases that read the same fields, and RatingResponse unpacks the Rating
 * found under the "response" key into an array.
 */
package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rating implements Serializable {

    @Expose @SerializedName("message") String message = "";
    @Expose @SerializedName("aggregate") String aggregate;
    @Expose @SerializedName("votes") int votes = 0;
    @Expose @SerializedName("rating_color") String ratingColor;
    @Expose @SerializedName("rating_text") String ratingText;
    @Expose @SerializedName("user_rating_color") String userRatingColor;
    @Expose @SerializedName("status") int status = 0;
    private double ratingValue = 0;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getAggregate() {
        return aggregate;
    }

    public int getVotes() {
        return votes;
    }

    public String getRatingColor() {
        return ratingColor;
    }

    public String getRatingText() {
        return ratingText;
    }

    public String getUserRatingColor() {
        return userRatingColor;
    }


    /**
     * A null argument throws NullPointerException when it is unboxed into the double field.
     */
    public void setRatingValue(Double i) {
        ratingValue = i;
    }

    public Double getRatingValue() {
        return ratingValue;
    }

    /**
     * Returns the same code-set value as getRatingValue, not a field read from JSON.
     */
    public Double getUserRating() {
        return getRatingValue();
    }

    public void setRating(Double rating) {
        setRatingValue(rating);
    }

    public String getAggregateRating() {
        return getAggregate();
    }

    public String getColor() {
        return getRatingColor();
    }

    public String getText() {
        return getRatingText();
    }

    public static class RatingResponse implements Serializable {
        @Expose @SerializedName("response") Rating response = new Rating() ;

        // Returns {status, message, response}
        public Object[] toResultArray(){
            Object [] r = new Object[]{"failed","could not connect",new Object()}   ;
            // Status goes in as a boxed Integer and the whole Rating object goes into the last
            // slot, so callers must cast each element by its position.
            r[0] = response.getStatus();
            r[1] = response.getMessage();
            r[2] = response;
            return r;
        }
    }

}
