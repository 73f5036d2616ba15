/*
 * Holds process-wide static state for the booking flow and is the entry point other code uses to
 * open booking screens and fetch upcoming bookings. setConfig stores the TrackingConfig and
 * initializes PrefsUtils, and it must run before hasInitiator, which reads that config. The
 * WebView and recent-URL lists are created on the first add, so their getters return null until
 * then. fetchBookings hands a ProgressCallback to a BookingsFetchTask, filters the BookingHistory
 * it receives, and reports the result through BookingsCallback.
 */
package com.zomato.android.book.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.zomato.android.book.activities.BookingHistoryActivity;
import com.zomato.android.book.activities.BookingSummary;
import com.zomato.android.book.tasks.BookingsFetchTask;
import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.models.BookingHistory;
import com.zomato.android.book.utils.BookingNavigator;
import com.zomato.android.book.utils.PrefsUtils;
import com.application.zomato.model.Restaurant2;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.ui.android.d.AppContext;
import com.zomato.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class to give access to booking flow interactions
 */
public class BookingManager {

  private static List<WebView> webViews;
  private static List<String> recentUrls;
  /**
   * Set by startTracking and openBookingSummary; it is separate from the initiator kept in
   * TrackingConfig, which is the one hasInitiator checks.
   */
  public static String initiator = "";
  private static TrackingConfig config;

  public static TrackingConfig getConfig() {
    return config;
  }

  public static void setConfig(TrackingConfig config, Context c) {
    BookingManager.config = config;
    PrefsUtils.init(c);
  }

  /**
   * Method to start Tracking Flow
   */
  public static void startTracking(Activity c, Restaurant2 res, String initiator) {
    // A null or empty initiator throws a RuntimeException before any state changes or navigation
    // happens.
    if (initiator == null || initiator.isEmpty()) {
      throw new RuntimeException("Please provide an initiator for tracking");
    } else {
      BookingManager.initiator = initiator;
    }
    BookingNavigator.openCheckAvailability(c, res, null);
  }

  public static void addWebView(WebView webView) {
    if (webViews == null) {
      webViews = new ArrayList<>();
    }
    webViews.add(webView);
  }

  /**
   * Keeps each URL at most once, with the most recent one last: adding "a" to ["a", "b"] removes
   * the old "a" and gives ["b", "a"].
   */
  public static void addRecentUrl(String url) {
    if (recentUrls == null) {
      recentUrls = new ArrayList<>();
    } else {
      if (recentUrls.contains(url)) {
        recentUrls.remove(url);
      }
    }

    recentUrls.add(url);
  }

  public static void clearRecentUrls() {
    // Skips the case where the list was never created; clearing keeps the same list, so
    // getRecentUrls then returns an empty list rather than null.
    if (!CollectionUtils.isNullOrEmpty(recentUrls)) {
      recentUrls.clear();
    }
  }

  @Nullable
  public static List<String> getRecentUrls() {
    return recentUrls;
  }

  public static List getWebViews() {
    return webViews;
  }

  public static void removeWebView(WebView webView) {
    if (!CollectionUtils.isNullOrEmpty(webViews)) {
      if (webViews.contains(webView)) {
        webViews.remove(webView);
      }
    }
  }

  /**
   * Method to start Booking history activity
   */
  public static void openBookingHistory(Context c) {
    Intent intent = new Intent(c, BookingHistoryActivity.class);
    c.startActivity(intent);
  }

  /**
   * opens bookings summary activity
   */
  public static void openBookingSummary(Context c, String orderId, String bookingSource,
      String initiator, boolean fromBookWebview) {
    // Overwrites the shared initiator even when it is null or empty, unlike startTracking.
    BookingManager.initiator = initiator;
    Intent intent = new Intent(AppContext.getApplication(), BookingSummary.class);
    intent.putExtra("order_id", orderId);
    intent.putExtra("booking_source", bookingSource);
    intent.putExtra("from_book_webview", fromBookWebview);
    c.startActivity(intent);
  }

  public interface LoginListener {
    void login(Activity context);
  }

  public interface TrackingListener {
    void onTrack(Activity context, Restaurant2 restaurant);
  }

  /**
   * Method to Fetch Bookings
   */
  public static void fetchBookings(int mode, final BookingsCallback callback) {
    ProgressCallback pc = new ProgressCallback() {
      @Override
      public void onStart() {

      }

      @Override
      public void onSuccess(Object response) {
        if (response != null) {
          BookingHistory temp = (BookingHistory) response;
          if (temp.getBookings() != null && !temp.getBookings().isEmpty()) {
            ArrayList<BookingDetails> bookings = new ArrayList<>();
            for (int i = 0; i < temp.getBookings().size(); i++) {
              // Keeps only bookings whose past flag is not 1 and whose status is not "cancelled"
              // in any letter case: flag 1 is dropped, status "Cancelled" is dropped, and flag 0
              // with status "confirmed" is kept.
              if (temp.getBookings().get(i).getPastBookingFlag() != 1 && !temp.getBookings()
                  .get(i)
                  .getStatus()
                  .equalsIgnoreCase("cancelled")) {
                bookings.add(temp.getBookings().get(i));
              }
            }
            // When every booking is filtered out, the callback gets null, not an empty list; a
            // null response, an empty booking list and onFailure never reach the callback.
            if (bookings.isEmpty()) {
              if (callback != null) {
                callback.onBookingsLoaded(null);
              }
            } else {
              if (callback != null) {
                callback.onBookingsLoaded(bookings);
              }
            }
          }
        }
      }

      @Override
      public void onFailure() {

      }
    };
    BookingsFetchTask task = new BookingsFetchTask();
    task.setMode(mode);
    task.setCallback(pc);
    task.start();
  }

  public static boolean hasInitiator() {
    // Reads the config stored by setConfig; TrackingConfig's initiator starts as an empty string,
    // so false means no initiator was set.
    return !config.getInitiator().isEmpty();
  }

  public interface BookingsCallback {
    void onBookingsLoaded(@Nullable ArrayList<BookingDetails> bookings);
  }
}
