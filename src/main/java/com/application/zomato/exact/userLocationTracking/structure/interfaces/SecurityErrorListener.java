/*
 * Callback handed a SecurityException by the code that catches it.
 */
package com.application.zomato.exact.userLocationTracking.structure.interfaces;

public interface SecurityErrorListener {

	void onSecurityError(SecurityException e);
}
