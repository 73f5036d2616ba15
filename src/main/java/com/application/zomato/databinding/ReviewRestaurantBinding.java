/*
 * Drives the review-restaurant screen from a ReviewLimitMessage: which of the photos container and
 * the header is shown, plus the rating label's background, visibility, text and links. setReview
 * registers for property changes on the message in local slot 0, so later changes reach
 * onChangeReview, which maps each property id to its own dirty bit. executeBindings takes the
 * accumulated bits, reads only the message properties whose masks intersect them, and then applies
 * only the matching view updates. bind accepts only a view tagged with this layout's tag.
 */
package com.application.zomato.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.upload.reviews.ReviewLimitMessage;
import com.application.zomato.views.TagEditTextRegular;
import com.zomato.ui.android.CustomViews.ZCustomRatingBar;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

public class ReviewRestaurantBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Ids for the views found by id, which occupy slots 7–18; slots 0–6 are located by tag.
        sViewsWithIds.put(R.id.RatingContainer, 7);
        sViewsWithIds.put(R.id.rate_and_review_text, 8);
        sViewsWithIds.put(R.id.ReviewRatingbar_background, 9);
        sViewsWithIds.put(R.id.reviewRatingbar, 10);
        sViewsWithIds.put(R.id.reset_view_container, 11);
        sViewsWithIds.put(R.id.ReviewTextContainer, 12);
        sViewsWithIds.put(R.id.ReviewText, 13);
        sViewsWithIds.put(R.id.helper_count, 14);
        sViewsWithIds.put(R.id.selected_photos_container, 15);
        sViewsWithIds.put(R.id.no_internet_photo_attach_container, 16);
        sViewsWithIds.put(R.id.no_internet_attach_photo, 17);
        sViewsWithIds.put(R.id.no_internet_photo_count, 18);
    }

    // views
    @NonNull
    public final RelativeLayout ratingContainer;
    @NonNull
    public final View reviewRatingbarBackground;
    @NonNull
    public final TagEditTextRegular reviewText;
    @NonNull
    public final LinearLayout reviewTextContainer;
    @NonNull
    public final ZTextView helperCount;
    @NonNull
    public final IconFont noInternetAttachPhoto;
    @NonNull
    public final LinearLayout noInternetPhotoAttachContainer;
    @NonNull
    public final ZTextView noInternetPhotoCount;
    @NonNull
    public final FrameLayout reviewPhotosContainer;
    @NonNull
    public final ZTextView rateAndReviewText;
    @NonNull
    public final FrameLayout attachPhotoContainer;
    @NonNull
    public final FrameLayout resetViewContainer;
    @NonNull
    public final LinearLayout ratingLabelContainer;
    @NonNull
    public final ZTextView reviewSubmitText;
    @NonNull
    public final ZCustomRatingBar reviewRatingBar;
    @NonNull
    public final LinearLayout selectedPhotosContainer;
    @NonNull
    public final LinearLayout reviewHeaderContainer;
    @NonNull
    public final FrameLayout reviewContainer;
    @NonNull
    public final LinearLayout rootContainer;
    // variables
    @Nullable
    private ReviewLimitMessage review;

    /**
     * 0x1 means the review was replaced or all its properties changed; 0x2, 0x4, 0x8 and 0x10 mean
     * property ids 4, 5, 8 and 3 changed; 0x20 means a full invalidate. -1 sets every bit until
     * invalidateAll narrows it to 0x20.
     */
    private long mDirtyFlags = -1L;

    public ReviewRestaurantBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 reserves one observable slot, the one that setReview fills with updateRegistration(0,
        // ...).
        super(bindingComponent, root, 1);
        // 19 slots in total: 0–6 located by tag and 7–18 through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.ratingContainer = ((RelativeLayout) bindings[7]);
        this.reviewRatingbarBackground = (View) bindings[9];
        this.reviewText = ((TagEditTextRegular) bindings[13]);
        this.reviewTextContainer = ((LinearLayout) bindings[12]);
        this.helperCount = ((ZTextView) bindings[14]);
        this.noInternetAttachPhoto = ((IconFont) bindings[17]);
        this.noInternetPhotoAttachContainer = ((LinearLayout) bindings[16]);
        this.noInternetPhotoCount = ((ZTextView) bindings[18]);
        this.reviewPhotosContainer = ((FrameLayout) bindings[2]);
        this.reviewPhotosContainer.setTag(null);
        this.rateAndReviewText = ((ZTextView) bindings[8]);
        this.attachPhotoContainer = ((FrameLayout) bindings[6]);
        this.attachPhotoContainer.setTag(null);
        this.resetViewContainer = ((FrameLayout) bindings[11]);
        this.ratingLabelContainer = ((LinearLayout) bindings[4]);
        this.ratingLabelContainer.setTag(null);
        this.reviewSubmitText = ((ZTextView) bindings[5]);
        this.reviewSubmitText.setTag(null);
        this.reviewRatingBar = ((ZCustomRatingBar) bindings[10]);
        this.selectedPhotosContainer = ((LinearLayout) bindings[15]);
        this.reviewHeaderContainer = ((LinearLayout) bindings[3]);
        this.reviewHeaderContainer.setTag(null);
        this.reviewContainer = ((FrameLayout) bindings[1]);
        this.reviewContainer.setTag(null);
        this.rootContainer = ((LinearLayout) bindings[0]);
        this.rootContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void setReview(@Nullable ReviewLimitMessage Review) {
        // Registering before the assignment moves the listener from the old message to the new
        // one, so changes to a replaced message no longer mark this binding dirty.
        updateRegistration(0, Review);
        this.review = Review;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public ReviewLimitMessage getReview() {
        return review;
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        // Only local slot 0 exists; any other id returns false, which means no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeReview((ReviewLimitMessage) object, fieldId);
        }
        return false;
    }
    /**
     * Returns true to request a rebind only for property ids this binding uses. fieldId 0 means
     * every property changed, so it marks 0x1, which every mask in executeBindings includes. Any
     * other id returns false and leaves the flags unchanged.
     */
    private boolean onChangeReview(ReviewLimitMessage Review, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int backgroundColor = 0;
        ReviewLimitMessage review = this.review;
        SpannableString reviewSubmitLabel = null;
        int headerVisibility = 0;
        int photosVisibility;
        int labelVisibility;

        // 0x3f covers all six tracked bits; when none is set, every computed value keeps its
        // default.
        if ((dirtyFlags & 0x3fL) != 0) {
            // 0x23 combines a replaced review (0x1), property 4 (0x2) and a full invalidate
            // (0x20); for example, if only property 5 changed, the flags are 0x4, 0x4 & 0x23 is 0,
            // and isVisible is not read.
            if ((dirtyFlags & 0x23L) != 0) {
                boolean reviewVisible = false;
                if (review != null) {
                    // read review.visible
                    reviewVisible = review.isVisible();
                }
                if ((dirtyFlags & 0x23L) != 0) {
                    if (reviewVisible) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                    }
                }
                // The photos container and the header exclude each other: a visible review gives
                // photos VISIBLE and header GONE, and a null review counts as not visible.
                photosVisibility = reviewVisible ? View.VISIBLE : View.GONE;
                headerVisibility = reviewVisible ? View.GONE : View.VISIBLE;
            } else {
                photosVisibility = 0;
                headerVisibility = 0;
            }
            // A null review keeps backgroundColor at 0, which Converters turns into a
            // ColorDrawable of colour 0, that is, transparent.
            if ((dirtyFlags & 0x25L) != 0 && review != null) {
                // read review.backgroundColor
                backgroundColor = review.getBackgroundColor();
            }
            // buildText runs only for property 3 (0x10), a new review or a full invalidate; with a
            // null review the label text becomes null.
            if ((dirtyFlags & 0x31L) != 0 && review != null) {
                // read review.buildText()
                reviewSubmitLabel = review.buildText();
            }
            if ((dirtyFlags & 0x29L) != 0) {
                boolean reviewShowSubmitLabel = false;
                if (review != null) {
                    // read review.isNearOrOverLimit()
                    reviewShowSubmitLabel = review.isNearOrOverLimit();
                }
                if ((dirtyFlags & 0x29L) != 0) {
                    if (reviewShowSubmitLabel) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                // The label shows only when isNearOrOverLimit is true; a null review hides it.
                labelVisibility = reviewShowSubmitLabel ? View.VISIBLE : View.GONE;
            } else {
                labelVisibility = 0;
            }
        } else {
            labelVisibility = 0;
            backgroundColor = 0;
            photosVisibility = 0;
            reviewSubmitLabel = null;
        }
        // Each write below uses the same mask as its read above, so a view is touched only when
        // its inputs may have changed; for example, flags of 0x8 update only the label's
        // visibility.
        if ((dirtyFlags & 0x23L) != 0) {
            this.reviewPhotosContainer.setVisibility(photosVisibility);
            this.reviewHeaderContainer.setVisibility(headerVisibility);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            ViewBindingAdapter.setBackground(this.ratingLabelContainer, Converters.convertColorToDrawable(backgroundColor));
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.ratingLabelContainer.setVisibility(labelVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.reviewSubmitText, reviewSubmitLabel);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // Depends only on the review object, so it reruns on 0x1 or 0x20 but not on
            // single-property changes, and it runs after the label text has been set in the same
            // pass.
            ReviewLimitMessage.enableLinks(this.reviewSubmitText, review);
        }
    }

    @NonNull
    public static ReviewRestaurantBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_review_restaurant_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReviewRestaurantBinding(bindingComponent, view);
    }

}
