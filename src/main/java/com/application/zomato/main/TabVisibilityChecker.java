/*
 * Lets callers ask whether the implementing tab is currently visible.
 */
package com.application.zomato.main;

public interface TabVisibilityChecker {
    boolean isTabVisible();
}
