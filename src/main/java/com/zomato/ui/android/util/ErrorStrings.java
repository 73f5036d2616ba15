/*
 * Holds string resource ids from AppResources for empty and error states. The fields are static
 * but not final, so they can be reassigned.
 */
package com.zomato.ui.android.util;

import com.zomato.ui.android.AppResources;

public class ErrorStrings
{
    public static int NO_INTERNET = AppResources.StringIds.no_internet;
    public static int NO_CONTENT = AppResources.StringIds.no_content;
    public static int NO_FAVORITE_ORDERS = AppResources.StringIds.no_favorite_order;
    public static int NO_LOCATION = AppResources.StringIds.no_location;
    public static int NO_TABLE_FINDER_RESULT = AppResources.StringIds.no_bookings;
}
