/*
 * Job entry point for the location-request job, which logs when it starts and stops. It keeps the
 * job running only while GeoLocationService reports that it still retains work.
 */
package com.application.zomato.exact.userLocationTracking.services.geoLocation.services;

import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.GeolocationTypeEvent;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.GeoLocationService;
import com.application.zomato.exact.userLocationTracking.services.geoLocation.listeners.Retainable;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class StartLocationRequestJobService extends JobService
{
    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        EventLogger.logEvent(new GeolocationTypeEvent("JobSchedulerStart"));
        Retainable retainable = GeoLocationService.getInstance().castTo(Retainable.class);
        // Returning true tells the job dispatcher that work is still in progress. Returning false
        // ends the job at once, and that includes the case where the service exposes no Retainable
        // view.
        return (retainable != null) && retainable.isRetained(); // Return true if there is still some work running in the service.
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        EventLogger.logEvent(new GeolocationTypeEvent("JobSchedulerStop"));
        // Return true so the job gets rescheduled
        return true;
    }
}
