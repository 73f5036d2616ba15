/*
 * Callbacks a review-entry view uses to report actions: submitting, deferring, tapping the view,
 * pressing back with the keyboard open, saving a draft, exceeding a character limit, and posting
 * silently from an activity with extras.
 */
package com.library.zomato.ordering.views.helper;

import android.app.Activity;
import android.os.Bundle;

import com.library.zomato.ordering.data.EnterReviewViewData;

public interface EnterReviewViewInteractionListener {

    public void onSubmitClicked(EnterReviewViewData enterReviewViewData);

    public void onClickReviewView();

    public void onDoLaterClicked(EnterReviewViewData enterReviewViewData);

    public void onBackPressedKeyboard();

    public void saveDraft(EnterReviewViewData enterReviewViewData);

    public void onCharacterLimitError();

    public void silentPostReview(Activity activity, Bundle extras);
}
