package com.application.zomato.exact.userLocationTracking.structure.interfaces;

/**
 * Extends the raw Consumer, so accept takes an Object.
 */
public interface ContextualConsumer extends Consumer {
}
