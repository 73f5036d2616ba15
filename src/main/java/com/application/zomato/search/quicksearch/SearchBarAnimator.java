/*
 * Animates the search overlay in and out with a circular reveal on revealChild, plus slides and
 * fades of the edit box and lists. show grows the reveal from radius 55 to the screen width, then
 * animateContentIn brings the content to rest and focuses the edit text. hide slides the content
 * away, then shrinks the reveal and leaves revealChild transparent. The flags animating and hiding
 * are shared: hide does nothing while either is set, so a hide called during show returns without
 * calling its callback. When revealChild is not attached to a window, the reveal is skipped and
 * both paths finish directly.
 */
package com.application.zomato.search.quicksearch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.application.zomato.utils.animation.AnimatorBuilder;
import com.application.zomato.utils.animation.AnimatorFactory;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.util.UiUtils;

public class SearchBarAnimator{

    private SearchSuggestionsFragment.SearchViews views;
    Context context;
    /**
     * Layout height, read once at construction; its half is the y coordinate of the reveal centre.
     */
    int originalHeight;
    boolean animating;
    boolean hiding;


    public static interface AnimationCallback {
        void onDone();
    }


    public SearchBarAnimator(SearchSuggestionsFragment.SearchViews views, Context context) {
        this.views = views;
        this.context = context;
        this.originalHeight = views.revealChild.getLayoutParams().height;
    }


    public void show(int centerX, @Nullable final AnimationCallback callback) {
        // Stays true until the delayed step in animateContentIn has run, and blocks hide
        // meanwhile.
        animating = true;

        if (ViewCompat.isAttachedToWindow(views.revealChild)) {
            // The reveal is centred at (centerX, originalHeight/2), with its radius growing from
            // 55 to the screen width over 165 ms.
            AnimatorBuilder builder = AnimatorFactory.createCircularReveal(views.revealChild, centerX,
                    originalHeight /2, 55, UiUtils.getScreenWidth(context));
            builder.setDuration(165);
            builder.addListener(new AnimatorBuilder.Listener() {
                @Override
                public void onStart() {
                    // Moves the edit box 200 up and the list 200 down, both transparent. The
                    // moves in animateContentIn then bring them back to zero.
                    views.editContainer.setTranslationY(-200);
                    views.recentSearchesList.setTranslationY(200);
                    views.editContainer.setAlpha(0);
                    views.recentSearchesList.setAlpha(0);
                }

                @Override
                public void onEnd() {
                    animateContentIn(callback);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onRepeat() {

                }
            });
            builder.setInterpolator(new AccelerateDecelerateInterpolator());
            builder.start();
        } else {
            views.revealChild.setVisibility(View.VISIBLE);
            animateContentIn(callback);
        }
    }

    private void animateContentIn(@Nullable final AnimationCallback callback) {
        views.editContainer.setAlpha(1);
        // The moves go to zero, so they undo any 200 offsets applied in the reveal's
        // onStart.
        views.editContainer.animate().translationY(0).setDuration(150);
        views.recentSearchesList.animate().alpha(1).translationY(0).setDuration(150);
        views.suggestionsSeparator.setVisibility(View.VISIBLE);

        // Runs after 150 ms, the duration of the slides above, so focus and the callback come once
        // the content has settled. Any exception raised there is logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    animating = false;
                    views.searchEditText.requestFocus();
                    if(callback != null) {
                        callback.onDone();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }, 150);
    }


    public void hide(final int centerX, final AnimationCallback callback){
        if (animating || hiding) {
            return;
        }
        // The context must be an Activity, since it is cast for the keyboard and soft-input calls.
        UiUtils.hideKeyboard((Activity)context);
        UiUtils.setSoftInputModeAdjustResize((Activity) context);
        hiding = true;
        // translationYBy moves the suggestions list 200 further from wherever it sits, while the
        // recent searches list goes to an absolute 200.
        views.suggestionsList.animate().alpha(0).translationYBy(200);
        views.recentSearchesList.animate().alpha(0).translationY(200);
        views.listSeparator.setVisibility(View.GONE);
        views.dimBackground.animate().alpha(0);
        views.editContainer.animate().translationYBy(-200).setDuration(180);
        // The reveal shrink starts 160 ms later, while the 180 ms slide of the edit box is nearly
        // done.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                views.suggestionsSeparator.setVisibility(View.GONE);
                if (ViewCompat.isAttachedToWindow(views.revealChild)) {
                    AnimatorBuilder builder = AnimatorFactory.createCircularReveal(views.revealChild, centerX,
                            originalHeight /2, UiUtils.getScreenWidth(context), 55);
                    builder.setDuration(180);
                    builder.addListener(new AnimatorBuilder.Listener() {
                        @Override
                        public void onStart() {
                            views.editContainer.setAlpha(0);
                        }

                        @Override
                        public void onEnd() {
                            // hiding is cleared only here or in the unattached branch, so isHiding
                            // stays true for the whole hide.
                            hiding = false;
                            views.revealChild.setAlpha(0);
                            if(callback != null){
                                callback.onDone();
                            }
                        }
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onRepeat() {

                        }
                    });
                    builder.setInterpolator(new AccelerateDecelerateInterpolator());
                    builder.start();
                } else {
                    hiding = false;
                    views.revealChild.setAlpha(0);
                    if(callback != null){
                        callback.onDone();
                    }
                }
            }
        },160);
    }

    public boolean isHiding() {
        return hiding;
    }
}
