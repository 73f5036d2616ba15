/*
 * Holds the "bookings" array of the history answer as BookingDetails objects. The list is null,
 * not empty, when the key is missing.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the user's bookings, newest first.
 */
public class BookingHistory implements Serializable {

    @SerializedName("bookings")
    @Expose
    private ArrayList<BookingDetails> bookings;

    public ArrayList<BookingDetails> getBookings() {
        return bookings;
    }
}
