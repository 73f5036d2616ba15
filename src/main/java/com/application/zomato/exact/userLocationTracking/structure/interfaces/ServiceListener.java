/*
 * Lifecycle callbacks tagged with a ServiceType; both listeners and the dispatchers that broadcast
 * to them implement it.
 */
package com.application.zomato.exact.userLocationTracking.structure.interfaces;

import com.application.zomato.exact.userLocationTracking.structure.ServiceType;

public interface ServiceListener {

	void onStart(ServiceType serviceType);
	void onStop(ServiceType serviceType);
	void onFinish(ServiceType serviceType);
}
