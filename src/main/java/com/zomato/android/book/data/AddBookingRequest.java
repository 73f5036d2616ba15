package com.zomato.android.book.data;

import java.io.Serializable;

/**
 * The booking that the availability flow is putting together, carried in TableFinderData.
 */
public class AddBookingRequest implements Serializable {

    private String countryCode;
    private int countryId;

    /** The ISD code of the restaurant's country, for the guest's phone number. */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    private String date;
    private String partySize;
    private String time;

    /** The day booked, as the table finder holds it. */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setPartySize(String partySize) {
        this.partySize = partySize;
    }

    public String getPartySize() {
        return partySize;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
