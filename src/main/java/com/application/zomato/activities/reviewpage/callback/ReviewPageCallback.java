/*
 * Brand list callbacks plus a report of the review header's measured height.
 */
package com.application.zomato.activities.reviewpage.callback;

import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;

public interface ReviewPageCallback extends BrandListView {

    void onHeightChanged(int height);
}
