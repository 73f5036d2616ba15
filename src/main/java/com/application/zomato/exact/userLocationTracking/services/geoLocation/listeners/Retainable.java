/*
 * Lets a component report whether it is retained.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners;

public interface Retainable {
    boolean isRetained();
}
