package com.zomato.android.book.models;

import java.io.Serializable;

/**
 * Gson model for the availability answer for a restaurant, party size and date.
 */
public class CheckAvailabilityResponse implements Serializable {
}
