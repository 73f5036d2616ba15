/*
 * Base for a tracking service that owns a TypedDispatcher of listeners. start, stop and finish
 * each log a BaseEvent built by createEvent, switch the active state through onStart or onStop,
 * then broadcast to the dispatcher's listeners, in that order. addListener and removeListener
 * drive these: adding starts the service when isEnabled is false or shouldStartOnAdd returns true,
 * and removing the last listener stops an enabled service. The Context comes from the
 * UserLocationTracker instance.
 */
package com.application.zomato.exact.userLocationTracking.structure;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.application.zomato.exact.userLocationTracking.AppUtils;
import com.application.zomato.exact.userLocationTracking.UserLocationTracker;
import com.application.zomato.exact.userLocationTracking.events.EventLogger;
import com.application.zomato.exact.userLocationTracking.events.types.BaseEvent;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.ContextProvider;
import com.application.zomato.exact.userLocationTracking.structure.interfaces.ServiceListener;

public abstract class TrackingComponent<T extends ServiceListener> {

	private boolean started = false;
	private ContextProvider contextProvider;

	public TrackingComponent() {
		contextProvider = UserLocationTracker.getInstance();
	}

	/**
	 * Returns this typed as E when AppUtils.isInstanceOf accepts clazz for this object, otherwise
	 * null.
	 */
	@Nullable
	public <E> E castTo(Class<E> clazz) {
		if(AppUtils.isInstanceOf(clazz, this))
			return (E) this;
		else
			return null;
	}

	/**
	 * Subclasses that override onStart or onStop must call super, because that call is what
	 * toggles setActive.
	 */
	@CallSuper
	protected void onStart() {
		setActive(true);
	}

	@CallSuper
	protected void onStop() {
		setActive(false);
	}

	@NonNull
	protected abstract BaseEvent createEvent(String name, String data);
	protected abstract void setActive(boolean active);
	@NonNull
	protected abstract TypedDispatcher<T> getDispatcher();
	public abstract boolean isEnabled();

	protected void start() {
		EventLogger.logEvent(createEvent("START", ""));
		onStart();
		getDispatcher().start();
	}

	protected void stop() {
		EventLogger.logEvent(createEvent("STOP", ""));
		onStop();
		getDispatcher().stop();
	}

	/**
	 * Unlike stop, finish sends onFinish to listeners, though it deactivates through the same
	 * onStop.
	 */
	protected void finish() {
		EventLogger.logEvent(createEvent("FINISH", ""));
		onStop();
		getDispatcher().finish();
	}

	/**
	 * The listener is registered before the start check, so it is already in the dispatcher when
	 * start broadcasts onStart.
	 */
	public void addListener(T listener) {
		if(!isStarted())
			markStarted();

		ListenerRegistry<T> dispatcher = getDispatcher();
		if(dispatcher != null) {
			dispatcher.onEvent(listener);
		}

		if(!isEnabled() || shouldStartOnAdd()) {
			start();
		}
	}

	public void removeListener(T listener) {
		if(listener != null) {
			if(!isStarted())
				markStarted();

			TypedDispatcher<T> dispatcher = getDispatcher();
			if(dispatcher != null) {
				dispatcher.remove(listener);
				if (!dispatcher.hasListeners()) {
					if(isEnabled())
						stop();
				}
			}
		}
	}

	protected boolean shouldStartOnAdd() {
		return false;
	}

	@CallSuper
	protected void markStarted() {
		this.started = true;
	}

	@NonNull
	public Context getContext() {
		return contextProvider.getContext();
	}

	private boolean isStarted() {
		return this.started;
	}
}
