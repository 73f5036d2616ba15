/*
 * Wraps an already inflated add-review and add-photo strip. The constructor finds the two buttons
 * with their icons and labels, wires both clicks to an AddReviewListener and starts the strip
 * hidden. Callers then show the strip and recolour each button by whether there are reviews or
 * photos. They may also switch the review label to the edit header.
 */
package com.application.zomato.views.review;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

public class AddReviewView {
    private RelativeLayout addPhotoRoot;
    private IconFont addPhotoIcon;
    private ZTextView addPhotoText;
    private LinearLayout addPhotoReviewLayout;
    private RelativeLayout addReviewRoot;
    private IconFont addReviewIcon;
    private ZTextView addReviewText;
    /**
     * Read when a button is tapped and called without a null check, so setListener must run before
     * either button can be tapped.
     */
    private AddReviewListener listener;

    public interface AddReviewListener {
        void onAddReviewClicked();
        void onAddPhotoClicked();
    }

    public void setListener(AddReviewListener listener) {
        this.listener = listener;
    }

    public AddReviewView(View root) {
        addPhotoReviewLayout = (LinearLayout) root.findViewById(R.id.add_photo_review_layout);
        addReviewRoot = (RelativeLayout) root.findViewById(R.id.add_review_root);
        addReviewIcon = (IconFont) root.findViewById(R.id.add_review_icon);
        addReviewText = (ZTextView) root.findViewById(R.id.add_review_text);
        addPhotoRoot = (RelativeLayout) root.findViewById(R.id.add_photo_root);
        addPhotoIcon = (IconFont) root.findViewById(R.id.add_photo_icon);
        addPhotoText = (ZTextView) root.findViewById(R.id.add_photo_text);
        setupClickListeners();
        // Starts hidden; show must be called to reveal the strip.
        hide();
    }

    private void setupClickListeners() {
        addReviewRoot.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onAddReviewClicked();
            }
        });

        addPhotoRoot.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                listener.onAddPhotoClicked();
            }
        });
    }

    public void show() {
        addPhotoReviewLayout.setVisibility(View.VISIBLE);
    }
    public void hide() {
        addPhotoReviewLayout.setVisibility(View.GONE);
    }

    public void setEditHeader() {
        // Replaces the review label with the edit-review string; nothing here switches it back.
        addReviewText.setText(ResourceUtils.getString(R.string.edit_review_header));
    }

    public void setReviewColor(boolean hasReviews) {
        // True picks the journey review colour and false the disabled grey. The icon and the label
        // take the same colour.
        int color = hasReviews ? R.color.journey_review_color : R.color.color_disabled_grey;
        addReviewIcon.setTextColor(ResourceUtils.getColor(color));
        addReviewText.setTextColor(ResourceUtils.getColor(color));
    }

    public void setPhotoColor(boolean hasPhotos) {
        // True picks the journey photo colour and false the disabled grey, for both the photo icon
        // and its label.
        int color = hasPhotos ? R.color.journey_photo_color : R.color.color_disabled_grey;
        addPhotoIcon.setTextColor(ResourceUtils.getColor(color));
        addPhotoText.setTextColor(ResourceUtils.getColor(color));
    }
}
