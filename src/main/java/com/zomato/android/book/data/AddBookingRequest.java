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
}
