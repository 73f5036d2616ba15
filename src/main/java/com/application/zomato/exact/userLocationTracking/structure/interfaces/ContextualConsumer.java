package com.application.zomato.exact.userLocationTracking.structure.interfaces;

/**
 * A Consumer of the service's input type.
 */
public interface ContextualConsumer<T> extends Consumer<T> {
}
