package com.zomato.android.book.data;

import java.io.Serializable;

/**
 * The booking that the availability flow is putting together, carried in TableFinderData.
 */
public class AddBookingRequest implements Serializable {
}
