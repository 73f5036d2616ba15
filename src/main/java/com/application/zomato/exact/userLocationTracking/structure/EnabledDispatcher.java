/*
 * Forwards an event to deliver only while isEnabled returns true; enabled starts as true.
 */
package com.application.zomato.exact.userLocationTracking.structure;

public abstract class EnabledDispatcher<T> {

	boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void dispatch(T event) {
		if(isEnabled())
			deliver(event);
	}

	protected abstract void deliver(T event);
}
