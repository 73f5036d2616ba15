/*
 * Formats epoch milliseconds as 24-hour HH:mm:ss in the default time zone, building a new
 * SimpleDateFormat on each call so that no instance is shared.
 */
package com.application.zomato.exact.userLocationTracking;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

	public static SimpleDateFormat createFormat() {
		return new SimpleDateFormat("HH:mm:ss");
	}

	public static String formatTime(long timestamp) {
		return createFormat().format(new Date(timestamp));
	}

}
