package com.zomato.data.model;

/**
 * A pending table booking, as the restaurant page declares one; the page reads none of its members.
 */
public class BookingItem {
}
