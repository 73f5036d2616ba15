package com.zomato.android.book.models;

import java.io.Serializable;

/**
 * Gson model for the booking settings answer.
 */
public class ConfigResponse implements Serializable {
}
