/*
 * Receives location fixes, along with the security errors declared by the interface it extends.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners;

import android.location.Location;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.SecurityErrorListener;

public interface LocationListener2 extends SecurityErrorListener {

    void onLocationChanged(Location location);


}
