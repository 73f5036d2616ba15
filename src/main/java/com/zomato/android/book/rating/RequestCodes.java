package com.zomato.android.book.rating;

/**
 * Request codes of the booking screens started for a result.
 */
public class RequestCodes {

    public static final int CHECK_AVAILABILITY = 3456;
}
