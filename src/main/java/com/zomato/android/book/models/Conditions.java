package com.zomato.android.book.models;

import java.io.Serializable;

/**
 * Gson model for one condition a provider sets on a booking.
 */
public class Conditions implements Serializable {
}
