/*
 * Exposes the sort-by label text, read from resources when the interface initializes.
 */
package com.application.zomato.activities.sort;

import com.application.zomato.R;
import com.zomato.util.ResourceUtils;

public interface SortByLabels {
    String sortByText = ResourceUtils.getString(R.string.sort_by_text);
}
