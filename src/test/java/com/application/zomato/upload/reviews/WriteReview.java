package com.application.zomato.upload.reviews;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.application.zomato.R;
import com.application.zomato.upload.TagShare;
import com.application.zomato.upload.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The tests' one way to send a review, on the review screen that the app opened. */
public final class WriteReview {

    private WriteReview() {
    }

    /**
     * Types the text, rates on the bar (in half stars: 7 is 4 stars) and taps the screen's action,
     * which hands the review to TagShare; TagShare posts it and UploadService sends it. Closes the
     * screen; false when it handed nothing on.
     */
    public static boolean send(ActivityController<ReviewRestaurant> screen, String text, float bar) {
        return send(screen, text, bar, 1);
    }

    /** As above, with TagShare's Post tapped the given number of times before it closes (each tap's upload is sent). */
    public static boolean send(ActivityController<ReviewRestaurant> screen, String text, float bar, int taps) {
        ReviewRestaurant review = screen.get();
        ((EditText) review.findViewById(R.id.ReviewText)).setText(text);
        ((RatingBar) review.findViewById(R.id.reviewRatingbar)).setRating(bar);
        review.getCurrentToolBar().findViewById(R.id.action_text).performClick();
        Intent share = shadowOf(review).getNextStartedActivity();
        while (share != null && !new ComponentName(review, TagShare.class).equals(share.getComponent())) {
            share = shadowOf(review).getNextStartedActivity();
        }
        screen.pause().stop().destroy(); // ends its draft auto-save timer
        if (share == null) {
            return false;
        }
        TagShare post = Robolectric.buildActivity(TagShare.class, share).setup().get();
        for (int i = 0; i < taps; i++) {
            post.findViewById(R.id.tag_share_post).performClick();
        }
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < taps; i++) {
            Intent service = shadowOf(app).getNextStartedService();
            while (!new ComponentName(app, UploadService.class).equals(service.getComponent())) {
                service = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
        }
        return true;
    }
}
