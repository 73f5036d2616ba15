/*
 * Base for consumers that need an Android Context: the constructor takes the UserLocationTracker
 * instance as the ContextProvider, and getContext asks it on every call instead of caching a
 * Context.
 */
package com.application.zomato.exact.userLocationTracking.structure;

import android.content.Context;

import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.ContextProvider;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.ContextualConsumer;

public abstract class ContextAwareService<T, E> implements ContextualConsumer<T> {

	ContextProvider contextProvider;

	public ContextAwareService() {
		this.contextProvider = UserLocationTracker.getInstance();
	}

	protected Context getContext() {
		return contextProvider.getContext();
	}
}
