/*
 * Plain mutable holder for tracking values and for the tracking and login listeners that
 * BookingManager exposes through getConfig. Every string field starts as an empty string, so the
 * getters return an empty string, not null, until a setter stores something else.
 */
package com.zomato.android.book.manager;

import com.google.android.gms.analytics.Tracker;

public class TrackingConfig {

  /**
   * BookingManager.hasInitiator calls isEmpty on this value, so it relies on the empty default and
   * on this field never being set to null.
   */
  private String initiator = "";
  private String source = "";
  private String referrer = "";
  private String campaign = "";
  private BookingManager.TrackingListener listener;
  private BookingManager.LoginListener loginListener;
  private Tracker tracker;
  private String bookingId = "";
  private String userId = "";

  public TrackingConfig() {

  }

  public Tracker getTracker() {
    return tracker;
  }

  public void setTracker(Tracker tracker) {
    this.tracker = tracker;
  }

  public String getInitiator() {
    return initiator;
  }

  public void setInitiator(String initiator) {
    this.initiator = initiator;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  public void setBookingId(String bookingId) {
    this.bookingId = bookingId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public BookingManager.TrackingListener getTrackingListener() {
    return listener;
  }

  public void setTrackingListener(BookingManager.TrackingListener listener) {
    this.listener = listener;
  }

  public BookingManager.LoginListener getLoginListener() {
    return loginListener;
  }

  public void setLoginListener(BookingManager.LoginListener loginListener) {
    this.loginListener = loginListener;
  }
}
