/*
 * Reports one filter change as its key, value, type and new applied state.
 */
package com.application.zomato.activities.brandpage.ui.callbacks;

public interface FilterListener {
    void onFilterSelected(String key, String value, String type, boolean applied);
}
