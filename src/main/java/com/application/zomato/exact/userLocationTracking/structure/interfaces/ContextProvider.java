/*
 * Supplies the Android Context; the UserLocationTracker instance is the provider used here.
 */
package com.application.zomato.exact.userLocationTracking.structure.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;

public interface ContextProvider {

	@NonNull
	Context getContext();
}
