/*
 * Looks up and holds the views of the restaurant review section from one root view, grouped into
 * rating, highlights, famous reviewers and footer holders plus three separators. The holders are
 * inner classes that read rootView from the outer instance, so they can only be built after
 * rootView is set, which the constructor does before initViews. Each holder's setVisibility finds
 * its container by id on every call and, except for the footer, also toggles the separator that
 * belongs to it. The separators are fetched after the holders are built, which works because they
 * are only read when setVisibility runs.
 */
package com.application.zomato.restaurant.reviews;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.views.FlowLayout;
import com.application.zomato.views.customViews.HighlightView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;

/**
 * Fields are package-private so ReviewHighlightsSection in the same package can read them
 * directly; an id missing from the layout leaves the matching field null.
 */
public class ReviewSectionViews {

    RatingViews ratingSection;
    HighlightsViews highlightsSection;
    FamousReviewersViews famousReviewersSection;
    ReviewFooterViews footerSection;

    ZSeparator topHeaderSeparator;
    ZSeparator highlightSeparator;
    ZSeparator famousReviewersSeparator;

    private View rootView;

    public class RatingViews {
        ZRatingView ratingView;
        ZTextView extraInfoText;
        ZTextView basedOnText;

        public void setVisibility(int visibility) {
            // Hides or shows the header block and its separator together.
            rootView.findViewById(R.id.review_highlights_top_header).setVisibility(visibility);
            topHeaderSeparator.setVisibility(visibility);
        }

        private RatingViews() {
            ratingView = (ZRatingView) rootView.findViewById(R.id.rating_view);
            basedOnText = (ZTextView) rootView.findViewById(R.id.based_on_rating_text);
            extraInfoText = (ZTextView) rootView.findViewById(R.id.rating_extra_info_text);
        }
    }

    public class HighlightsViews {

        ZTextView headerText;
        HighlightView highlightView1;
        HighlightView highlightView2;
        HighlightView highlightView3;
        ZTextView feedbackText;
        LinearLayout feedbackIcons;
        IconFont yesIcon;
        IconFont noIcon;
        ZTextView yesText;
        ZTextView noText;
        FlowLayout flowLayout;

        public void setVisibility(int visibility) {
            // The container is looked up by id on each call instead of being cached in a field.
            rootView.findViewById(R.id.review_highlights_section).setVisibility(visibility);
            highlightSeparator.setVisibility(visibility);
        }

        private HighlightsViews() {
            headerText = (ZTextView) rootView.findViewById(R.id.review_highlights_header_text);

            flowLayout = (FlowLayout) rootView.findViewById(R.id.review_highlights_flow_layout);

            highlightView1 = (HighlightView) rootView.findViewById(R.id.highlight1);
            highlightView2 = (HighlightView) rootView.findViewById(R.id.highlight2);
            highlightView3 = (HighlightView) rootView.findViewById(R.id.highlight3);
            feedbackText = (ZTextView) rootView.findViewById(R.id.review_highlights_feedback_text);

            feedbackIcons = (LinearLayout) rootView.findViewById(R.id.feed_yes_no_icons);
            yesIcon = (IconFont) rootView.findViewById(R.id.yes_icon);
            noIcon = (IconFont) rootView.findViewById(R.id.no_icon);
            yesText = (ZTextView) rootView.findViewById(R.id.yes_text);
            noText = (ZTextView) rootView.findViewById(R.id.no_text);
        }
    }

    class FamousReviewersViews {

        RoundedImageView topReviewerImage;
        RoundedImageView middleReviewerImage;
        RoundedImageView bottomReviewerImage;

        ZTextView topReviewerName;
        ZTextView otherReviewedText;
        ZTextView readAllReviewsText;


        public void setVisibility(int visibility) {
            rootView.findViewById(R.id.famous_reviewers_view).setVisibility(visibility);
            famousReviewersSeparator.setVisibility(visibility);
        }

        /**
         * Registers the same listener on the container, the read-all text and the summary text, so
         * a tap on either text also triggers it.
         */
        public void setClickListener(View.OnClickListener clickListener) {
            rootView.findViewById(R.id.famous_reviewers_view).setOnClickListener(clickListener);
            readAllReviewsText.setOnClickListener(clickListener);

            // View.setBackground exists only from API 16, so older devices keep their default
            // background.
            if (Build.VERSION.SDK_INT >= 16) {
                rootView.findViewById(R.id.famous_reviewers_view).setBackground(ResourceUtils.getDrawable(R.drawable.universal_foreground_ripple));
            }

            otherReviewedText.setOnClickListener(clickListener);
        }

        private FamousReviewersViews() {
            topReviewerImage = (RoundedImageView) rootView.findViewById(R.id.top_famous_reviewer);
            middleReviewerImage = (RoundedImageView) rootView.findViewById(R.id.middle_famous_reviewer);
            bottomReviewerImage = (RoundedImageView) rootView.findViewById(R.id.bottom_famous_reviewer);
            topReviewerName = (ZTextView) rootView.findViewById(R.id.top_reviewer_name);
            otherReviewedText = (ZTextView) rootView.findViewById(R.id.other_reviewed_it_text);
            readAllReviewsText = (ZTextView) rootView.findViewById(R.id.read_all_reviews_text);
        }
    }

    class ReviewFooterViews {
        ZButton addContentButton;
        ZTextView showOthersText;
        ZTextView lovedVisitText;

        /**
         * Unlike the other holders, the footer has no separator to toggle.
         */
        public void setVisibility(int visibility) {
            rootView.findViewById(R.id.review_highlights_footer_view).setVisibility(visibility);
        }

        private ReviewFooterViews() {
            addContentButton = (ZButton) rootView.findViewById(R.id.add_content_button);
            showOthersText = (ZTextView) rootView.findViewById(R.id.show_others_text);
            lovedVisitText = (ZTextView) rootView.findViewById(R.id.loved_your_visit_text);
        }
    }

    /**
     * A null root leaves every field null; create returns null in that case instead of building a
     * holder.
     */
    private ReviewSectionViews(View rootView) {
        if (rootView != null) {
            this.rootView = rootView;
            initViews();
        }
    }

    public static ReviewSectionViews create(View rootView) {
        return rootView == null ? null : new ReviewSectionViews(rootView);
    }

    /**
     * Each holder constructor runs findViewById on rootView, which must already be assigned.
     */
    private void initViews() {
        ratingSection = new RatingViews();

        topHeaderSeparator = (ZSeparator) rootView.findViewById(R.id.top_header_separator);

        highlightsSection = new HighlightsViews();

        highlightSeparator = (ZSeparator) rootView.findViewById(R.id.review_highlight_section_separator);

        famousReviewersSection = new FamousReviewersViews();

        famousReviewersSeparator = (ZSeparator) rootView.findViewById(R.id.famous_reviewers_separator);

        footerSection = new ReviewFooterViews();
    }
}
