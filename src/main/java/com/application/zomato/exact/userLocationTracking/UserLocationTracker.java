/*
 * Singleton entry point that ties location tracking to a host environment. start stores the
 * TrackingHost and, on the background handler, registers this object with TrackingManager when the
 * host is enabled, location permission is granted and the tracking preference is on. start returns
 * a LoginStateListener, through which the host reports login, logout, start, stop and
 * configuration changes. State callbacks from TrackingManager are forwarded to EventBroadcaster
 * for TRACKING and COLLECTION services only. The host field is set only by start, so getContext,
 * the permission check and the database helper need start to have run first.
 */
package com.application.zomato.exact.userLocationTracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.application.zomato.exact.userLocationTracking.callbacks.TrackingHost;
import com.application.zomato.exact.userLocationTracking.callbacks.TrackingListener;
import com.application.zomato.exact.userLocationTracking.configuration.ConfigurationHelper;
import com.application.zomato.exact.userLocationTracking.configuration.models.UserLocationConfig;
import com.application.zomato.exact.userLocationTracking.sync.ConfigSyncManager;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.AppEvent;
import com.application.zomato.exact.userLocationTracking.events.types.TrackingEvent;
import com.application.zomato.exact.userLocationTracking.preferences.ExactPreferences;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.structure.BackgroundHandler;
import com.application.zomato.exact.userLocationTracking.structure.EventBroadcaster;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.ContextProvider;
import com.application.zomato.exact.userLocationTracking.tracking.TrackingManager;
import com.application.zomato.exact.userLocationTracking.tracking.listener.TrackingStateCallback;
import com.zomato.core.utils.ActivityUtils;

public class UserLocationTracker implements ContextProvider, TrackingStateCallback {

	private static UserLocationTracker instance = new UserLocationTracker();
	/**
	 * Set only by start; it supplies the context and the enabled flag.
	 */
	private TrackingHost environment;

	public static UserLocationTracker getInstance() { return instance; }
	private UserLocationTracker() {}

	@WorkerThread
	private void refreshTracking() {
		if(environment.isEnabled()) {
			startTracking();
		}
	}

	@NonNull
	public static TrackingListener start(@NonNull TrackingHost environment) {
		// The host is stored before posting so that the background refresh reads it.
		getInstance().environment = environment;
		BackgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				getInstance().refreshTracking();
			}
		});
		return LoginStateListener.getInstance();
	}

	public static void onLaunch() {
		BackgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				// Stopping first lets the refresh below register again against the current host
				// state, preferences and permission.
				getInstance().stopAndCleanup();
				getInstance().refreshTracking();
			}
		});
	}

	private boolean startTracking() {
		// A denied permission is logged and returns false without touching any existing
		// registration.
		if (!hasLocationPermission()) {
			EventLogger.logEvent(new TrackingEvent("LocationPermissionNotGranted"));
			return false;
		} else {
			// Start tracking only if it is enabled.
			if (ExactPreferences.TrackingEnabled.isTrackingEnabled()) {
				TrackingManager.getInstance().addListener(this);
				return true;
			} else {
				// When the preference is off, any earlier registration is removed so that state
				// callbacks stop arriving.
				stopTracking();
				return false;
			}
		}
	}

	private void stopTracking() {
		TrackingManager.getInstance().removeListener(this);
	}

	private void onCleanup() {
	}

	@WorkerThread
	private void stopAndCleanup() {
		stopTracking();
		onCleanup();
	}

	@Override
	public void onStart(ServiceType serviceType) {
		// Only TRACKING and COLLECTION reach EventBroadcaster; any other service type is dropped
		// by nulling the local copy. onStop and onFinish filter the same way.
		switch (serviceType) {
			case TRACKING:
			case COLLECTION:
				break;
			default:
				serviceType = null;
		}
		if (serviceType != null) {
			EventBroadcaster.getInstance().onStart(serviceType);
		}
	}

	@Override
	public void onStop(ServiceType serviceType) {
		switch (serviceType) {
			case TRACKING:
			case COLLECTION:
				break;
			default:
				serviceType = null;
		}
		if (serviceType != null) {
			EventBroadcaster.getInstance().onStop(serviceType);
		}
	}

	@Override
	public void onFinish(ServiceType serviceType) {
		switch (serviceType) {
			case TRACKING:
			case COLLECTION:
				break;
			default:
				serviceType = null;
		}
		if (serviceType != null) {
			EventBroadcaster.getInstance().onFinish(serviceType);
		}
	}

	@Override
	public Context getContext() {
		return environment.getContext();
	}

	public boolean hasLocationPermission() {
		// A result of 0 from ActivityUtils.checkPermission is taken as granted.
		return ActivityUtils.checkPermission(getContext()) == 0;
	}

	public static void restartTracking() {
		BackgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				// A fresh configuration is saved and the listener removed, but tracking is not
				// started again here. It restarts only when a later onLaunch or start runs
				// refreshTracking.
				ExactPreferences.saveConfig(ExactPreferences.newConfig());
				instance.stopAndCleanup();
			}
		});

	}

	/**
	 * Singleton handed to the host by start. Each callback posts its work to the background
	 * handler, except onConfigurationApplied, which runs its check on the caller's thread and then
	 * relies on onLaunch to post.
	 */
	public static class LoginStateListener implements TrackingListener {
		private static LoginStateListener instance = new LoginStateListener();
		public static LoginStateListener getInstance() { return instance; }

		private LoginStateListener() {}

		@Override
		public void onStart() {
			BackgroundHandler.post(new Runnable() {
				@Override
				public void run() {
					ConfigSyncManager.getInstance().syncGeofences();
				}
			});

		}

		@Override
		public void onStop() {
			BackgroundHandler.post(new Runnable() {
				@Override
				public void run() {
					 ConfigSyncManager.getInstance().startSyncTasks();
				}
			});
		}

		@Override
		public void onEnabledChanged(final boolean enabled) {
			BackgroundHandler.post(new Runnable() {
				@Override
				public void run() {
					if (enabled) {
						EventLogger.logEvent(new AppEvent("UserLoggedIn"));
						ConfigSyncManager.getInstance().startSyncTasks();
					} else {
						EventLogger.logEvent(new AppEvent("UserLoggedOut"));
						// On logout, tracking stops and the stored matching data, logs, dwelling
						// geofences and geofences are all cleared.
						UserLocationTracker.instance.stopAndCleanup();
						GeoDatabase.MatchingDataDao.clearMatchingData();
						GeoDatabase.LogDao.clearLogs();
						ExactPreferences.GeofenceState.DwellingGeofences.clearDwellingGeofences();
						GeoDatabase.GeofenceDao.clearGeofences();
					}
				}
			});
		}

		@Override
		public void onConfigurationApplied(UserLocationConfig config, boolean hasUpdated) {
			// Relaunch happens if ConfigurationHelper finds the config needs an update or the
			// caller reports one. When only hasUpdated is true, the config is not reapplied here,
			// yet tracking still restarts.
			boolean _hasUpdated = ConfigurationHelper.needsUpdate(config);
			if (_hasUpdated) {
				ConfigurationHelper.update(config);
			}
			if (_hasUpdated || hasUpdated) {
				UserLocationTracker.onLaunch();
			}
		}
	}



}
