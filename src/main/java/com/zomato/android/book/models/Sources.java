package com.zomato.android.book.models;

import java.io.Serializable;

/**
 * Gson model for one source of a table booking that the availability screen offers.
 */
public class Sources implements Serializable {
}
