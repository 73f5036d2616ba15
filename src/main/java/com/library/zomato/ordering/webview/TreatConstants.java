/*
 * Holds shared string keys: navigation-bar appearance values and the query-parameter names that
 * web view URIs use for the page URL and title.
 */
package com.library.zomato.ordering.webview;

public class TreatConstants {
    public static final String TRANSPARENT = "transparent";
    public static final String OPAQUE = "opaque";
    public static final String NAVIGATION_BAR_TYPE = "navigation_bar_type";
    public static final String QUERY_PARAMETER_WEBVIEW_URL = "url";
    public static final String QUERY_PARAMETER_WEBVIEW_TITLE = "navigation_bar_title";
}
