/*
 * List item of view type 1 wrapping one Review2. getReview returns that same object, so changes
 * made to it reach the bound row.
 */
package com.application.zomato.activities.reviewpage.model.item;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.zomato.model.Review2;

public class ReviewItem extends BrandPageItem {
    Review2 review;

    public ReviewItem(Review2 review) {
        this.review = review;
        viewType = 1;
    }

    public Review2 getReview() {
        return review;
    }
}
