/*
 * Dispatcher bound to one ServiceType. start, stop and finish broadcast the matching callback with
 * that type to all listeners. The ServiceListener overrides accept only that same type and then
 * rebroadcast; any other type throws UnsupportedOperationException from matchesType.
 */
package com.application.zomato.exact.userLocationTracking.structure;

import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

public abstract class TypedDispatcher<T extends ServiceListener> extends EventBroadcaster<T> implements ServiceListener {

	public void start() {
		super.onStart(getServiceType());
	}

	public void stop() {
		super.onStop(getServiceType());
	}

	public void finish() {
		super.onFinish(getServiceType());
	}

	@Override
	public void onFinish(ServiceType serviceType) {
		if(matchesType(serviceType))
			finish();
	}

	@Override
	public void onStop(ServiceType serviceType) {
		if(matchesType(serviceType))
			stop();
	}

	@Override
	public void onStart(ServiceType serviceType) {
		if(matchesType(serviceType))
			start();
	}

	/**
	 * Example: a GEOFENCE dispatcher given WIFI throws instead of returning.
	 */
	private boolean matchesType(ServiceType serviceType) {
		if(getServiceType() == serviceType)
			return true;
		else {
			rejectForeignType();
			return false;
		}
	}

	private void rejectForeignType() {
		throw new UnsupportedOperationException("Cannot call for other service type.");
	}

	public abstract ServiceType getServiceType();
}
