/*
 * Keeps listeners in a lazily created CopyOnWriteArrayList; onEvent adds a listener only when no
 * equal one is present, so a repeated add is ignored.
 */
package com.application.zomato.exact.userLocationTracking.structure;

import android.support.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry<T> {

	private CopyOnWriteArrayList<T> listeners;

	protected ListenerRegistry() {}

	public void onEvent(T listener) {
		addUnique(getListeners(), listener);
	}

	public void remove(T listener) {
		// Reads the field directly, so before any add the list is null and removeFrom does
		// nothing; a null listener is also ignored.
		removeFrom(listeners, listener);
	}

	private <T> void addUnique(@NonNull CopyOnWriteArrayList<T> list, @NonNull T type) {
		if(!list.contains(type))
			list.add(type);
	}

	private <T> void removeFrom(CopyOnWriteArrayList<T> list, T type) {
		if(list != null && type != null)
			list.remove(type);
	}

	@NonNull
	protected CopyOnWriteArrayList<T> getListeners() {
		if(listeners == null) {
			listeners = new CopyOnWriteArrayList<>();
		}
		return listeners;
	}

	public boolean hasListeners() {
		return getListeners().size() > 0;
	}
}
