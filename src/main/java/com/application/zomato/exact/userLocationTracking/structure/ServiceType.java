/*
 * Names each tracking service; a TypedDispatcher matches callbacks against one value.
 */
package com.application.zomato.exact.userLocationTracking.structure;

public enum ServiceType {
	GEOFENCE,
	GEOLOCATION,
	WIFI,
	ACTIVITY_RECOGNITION,
	APPROXIMATION,
	EXACT,
	TRACKING,
	COLLECTION
}
