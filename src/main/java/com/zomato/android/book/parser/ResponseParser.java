/*
 * Turns JSON response bodies into booking model objects using one shared Gson that reads only
 * fields marked with @Expose. Several responses arrive wrapped in a Container object, which the
 * matching parser unwraps before returning the inner model. parseBookingDetails also sets
 * restaurant provider flags from the provider string after parsing. The stream passed in is read
 * but not closed here, so the caller keeps ownership of it.
 */
package com.zomato.android.book.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zomato.android.book.models.AddBookingResponse;
import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.models.BookingHistory;
import com.zomato.android.book.models.CancelBookingResponse;
import com.zomato.android.book.models.CheckAvailabilityResponse;
import com.zomato.android.book.models.ConfigResponse;
import com.zomato.android.book.models.Restaurant;
import com.zomato.android.book.models.SeatedBookingResponse;
import com.zomato.android.book.models.UnratedBookingsResponse;

import java.io.InputStream;
import java.io.InputStreamReader;

public class ResponseParser {

  private static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();


  public static ConfigResponse parseConfig(InputStream is) {
    return gson.fromJson(new InputStreamReader(is), ConfigResponse.class);
  }

  public static CheckAvailabilityResponse parseCheckAvailability(InputStream is) {
    return gson.fromJson(new InputStreamReader(is), CheckAvailabilityResponse.class);
  }

  /**
   * Same mapping as parseCheckAvailability, but for a JSON string already in memory.
   */
  public static CheckAvailabilityResponse parseCheckAvailabilityJson(String response) {
    return gson.fromJson(response, CheckAvailabilityResponse.class);
  }

  public static AddBookingResponse parseAddBooking(InputStream is) {
    return gson.fromJson(new InputStreamReader(is), AddBookingResponse.Container.class)
        .getAddBookingResponse();
  }

  public static BookingDetails parseBookingDetails(InputStream is) {
    BookingDetails bookingDetails =
        gson.fromJson(new InputStreamReader(is), BookingDetails.ResponseContainer.class)
            .getBookingDetails();
    Restaurant restaurant1 = bookingDetails.getRestaurant();
    if (restaurant1.getMezzoProvider() != null) {
      // Matching is exact and case-sensitive: "ZOMATO_BOOK" sets only the book flag and "DIMMI"
      // sets only the other one, leaving the second flag as parsed; any other value clears both
      // flags, and a null provider leaves both untouched.
      switch (restaurant1.getMezzoProvider()) {

        case "ZOMATO_BOOK":
          restaurant1.setZomatoBookRes(true);
          break;

        case "DIMMI":
          restaurant1.setDimmiRes(true);
          break;

        default:
          restaurant1.setZomatoBookRes(false);
          restaurant1.setDimmiRes(false);
          break;
      }
      bookingDetails.setRestaurant(restaurant1);
    }
    return bookingDetails;
  }

  public static BookingHistory parseBookingHistory(InputStream is) {
    return gson.fromJson(new InputStreamReader(is), BookingHistory.class);
  }

  public static CancelBookingResponse parseCancelBooking(InputStream is) {
    return gson.fromJson(new InputStreamReader(is), CancelBookingResponse.Container.class)
        .getCancelBookingResponse();
  }

  public static SeatedBookingResponse parseSeatedBooking(InputStream is) {
    return gson.fromJson(new InputStreamReader(is), SeatedBookingResponse.Container.class)
        .getSeatedBookingResponse();
  }

  public static UnratedBookingsResponse parseUnratedBookings(InputStream is) {
    return gson.fromJson(new InputStreamReader(is), UnratedBookingsResponse.Container.class)
        .getUnratedBookings();
  }

  /**
   * Parses the same BookingHistory shape as parseBookingHistory.
   */
  public static BookingHistory parseBookingHistoryStream(InputStream is) {
    return gson.fromJson(new InputStreamReader(is), BookingHistory.class);
  }
}
