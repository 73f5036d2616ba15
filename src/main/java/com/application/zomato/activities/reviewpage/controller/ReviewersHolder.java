/*
 * Fills a row with up to three reviewer avatars, the top reviewer's name and a sentence about how
 * many others rated, using a user list and a rating count. bind stores the count, then
 * bindReviewers either fills and shows the row or hides it. After that, bind hides the row unless
 * rating-only mode is on. Margins are set once in the constructor, so the view passed in must
 * already carry LinearLayout.LayoutParams.
 */
package com.application.zomato.activities.reviewpage.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.model.UserList;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;

import java.util.AbstractList;

public class ReviewersHolder {

    View itemView;
    RoundedImageView topReviewerImage;
    RoundedImageView middleReviewerImage;
    RoundedImageView bottomReviewerImage;
    ZTextView topReviewerName;
    ZTextView otherReviewedText;
    ZTextView readAllReviewsText;
    /**
     * Rating count from the last bind; bindReviewers reads it to pick the sentence.
     */
    private int reviewerCount;

    public ReviewersHolder(View view) {
        itemView = view;
        topReviewerImage = (RoundedImageView) view.findViewById(R.id.top_famous_reviewer);
        middleReviewerImage = (RoundedImageView) view.findViewById(R.id.middle_famous_reviewer);
        bottomReviewerImage = (RoundedImageView) view.findViewById(R.id.bottom_famous_reviewer);
        topReviewerName = (ZTextView) view.findViewById(R.id.top_reviewer_name);
        otherReviewedText = (ZTextView) view.findViewById(R.id.other_reviewed_it_text);
        readAllReviewsText = (ZTextView) view.findViewById(R.id.read_all_reviews_text);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        lp.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_tiny));
        itemView.setLayoutParams(lp);
    }

    public void setVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }

    /**
     * isRatingOnly can only hide the row: when true, the visibility left by bindReviewers stands.
     */
    public void bind(UserList users, int ratingCount, boolean isRatingOnly) {
        this.reviewerCount = ratingCount;
        bindReviewers(users);
        if (!isRatingOnly) {
            setVisibility(View.GONE);
        }
    }

    /**
     * The row is shown only if the count is positive and the list holds at least one user; every
     * other path reaches the hide at the end. The early return keeps a filled row visible.
     */
    private void bindReviewers(UserList reviewers) {
        if (reviewerCount > 0) {
            setVisibility(View.VISIBLE);
            if (reviewers != null) {
                AbstractList<UserList.UserEntry> users = reviewers.getUsers();
                if (users != null && users.size() > 0) {
                    int circle_border_width = ResourceUtils.getDimensionPixelOffset(R.dimen.rounded_imageview_with_border_width);
                    // The overlap grows with the number of users and uses integer division: border
                    // width 6 with three users gives 3 times 2, so 6; border width 5 gives 2 times
                    // 2, so 4.
                    int margin = computeOverlap(circle_border_width, users.size());
                    for (int i = 0; i < users.size(); i++) {
                        UserList.UserEntry entry = users.get(i);
                        // The first user fills the top image with the large URL and sets the name.
                        // The second and third use thumbnails, and users past the third are
                        // ignored. The middle image gets half the margin, the bottom image none,
                        // and each corner radius is twice the margin.
                        if (i == 0) {
                            ImageLoader.loadImage(topReviewerImage, entry.getProfileImage().getLargeUrl(),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width), ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width));
                            topReviewerName.setText(entry.getDisplayName().trim());
                            ((ViewGroup.MarginLayoutParams) topReviewerImage.getLayoutParams()).setMargins(margin, 0, 0, 0);
                            topReviewerImage.setCornerRadius(margin*2);
                        } else if (i == 1) {
                            ImageLoader.loadImage(middleReviewerImage, entry.getProfileImage().getThumbUrl(),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width), ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width));
                            ((ViewGroup.MarginLayoutParams) middleReviewerImage.getLayoutParams()).setMargins(margin / 2, 0, 0, 0);
                            middleReviewerImage.setCornerRadius(margin*2);
                        } else if (i == 2) {
                            ImageLoader.loadImage(bottomReviewerImage, entry.getProfileImage().getThumbUrl(),
                                    ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width), ResourceUtils.getDimensionPixelOffset(R.dimen.zimageview_user_width));
                            bottomReviewerImage.setCornerRadius(margin*2);
                        }
                    }
                    // The sentence follows the count, not how many users are listed. A count of 1
                    // uses the first name alone, 2 uses the name and the count 1, and anything
                    // higher shows the name row and the count minus one; e.g. 25 ratings give 24
                    // others.
                    if (reviewerCount == 1) {
                        topReviewerName.setVisibility(View.GONE);
                        // The name is trimmed and used only when it is not blank; otherwise the
                        // sentence keeps its earlier text.
                        if (!CollectionUtils.isNullOrEmpty(users) && users.get(0) != null && !StringUtils.isBlank(users.get(0).getDisplayName())) {
                            otherReviewedText.setText(ResourceUtils.getFormattedString(R.string.reviewed_this_restaurant, users.get(0).getDisplayName().trim()));
                        }
                    } else if (reviewerCount == 2) {
                        topReviewerName.setVisibility(View.GONE);
                        if (!CollectionUtils.isNullOrEmpty(users) && users.get(0) != null && !StringUtils.isBlank(users.get(0).getDisplayName())) {
                            otherReviewedText.setText(ResourceUtils.getFormattedString(R.string.reviewed_by_one_other, users.get(0).getDisplayName().trim(), reviewerCount - 1));
                        }
                    } else {
                        topReviewerName.setVisibility(View.VISIBLE);
                        otherReviewedText.setText(ResourceUtils.getFormattedString(R.string.and_count_others_text, reviewerCount - 1));
                    }
                    // The read-all line is hidden whenever the row is filled.
                    readAllReviewsText.setVisibility(View.GONE);
                    return;
                }
            }
        }
        setVisibility(View.GONE);
    }

    private int computeOverlap(int circle_border_width, int size) {
        return (circle_border_width / 2) * (size - 1);
    }
}
