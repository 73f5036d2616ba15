package com.application.zomato.exact.userLocationTracking.structure.interfaces;

/*
Callback that accepts a single value.
 */
public interface Consumer<T> {

	void accept(T event);
}
