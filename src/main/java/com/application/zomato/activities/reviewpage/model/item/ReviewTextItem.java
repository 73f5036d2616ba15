/*
 * List item of view type 2 holding the hidden-review message, read from the response once at
 * construction, so later changes to the response are not seen.
 */
package com.application.zomato.activities.reviewpage.model.item;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.reviewpage.model.ReviewResponse;

public class ReviewTextItem extends BrandPageItem {
    String text;

    public ReviewTextItem(ReviewResponse response) {
        text = response.getHiddenReviewMessage();
        viewType = 2;
    }

    public String getText() {
        return text;
    }
}
