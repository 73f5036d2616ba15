/*
 * Decides whether each location update is precise enough to keep. Every result goes from accept to
 * dispatchResult, which tests the last fix's accuracy radius against the active geolocation
 * config. A passing fix goes to GeoLocationService.onLocationChanged, and a failing result is
 * logged as rejected.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation.receivers;

import android.location.Location;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.GeolocationTypeEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.GeoLocationService;
import com.application.zomato.exact.userLocationTracking.structure.ContextAwareService;
import com.google.android.gms.location.LocationResult;

public class LocationResultHandler extends ContextAwareService<LocationResult, LocationResult>
{
    /**
     * Eager singleton: the constructor is private, so getInstance is the only access path.
     */
    private static LocationResultHandler instance = new LocationResultHandler();

    @Override
    public void accept(LocationResult data) {
        dispatchResult(data);
    }

    public static LocationResultHandler getInstance()
    {
        return instance;
    }

    private LocationResultHandler()
    {
    }

    /**
     * Only the last location in the result is examined. A null result or a result with no last
     * location counts as inaccurate.
     */
    public boolean isAccurate(LocationResult locationResult) {
        boolean isAccurate = false;
        if (locationResult != null && locationResult.getLastLocation() != null) {
            int accuracy = ExactPreferences.GeolocationState.getActiveConfig().getMaxAcceptedAccuracyRadius();
            // The float radius is compared against the int limit, and a radius equal to the limit
            // is accepted. With a limit of 50, a radius of 50.0 passes and 50.5 is rejected.
            if (!(locationResult.getLastLocation().getAccuracy() > accuracy))
                isAccurate = true;
        }
        return isAccurate;
    }

    public void dispatchResult(LocationResult locationResult)
    {
        if (isAccurate(locationResult)) {
            Location location = locationResult.getLastLocation();
            GeoLocationService.getInstance().onLocationChanged(location);
        } else  {
            EventLogger.logEvent(new GeolocationTypeEvent("LocationUpdateRejected", locationResult.toString()));
        }
    }

}
