/*
 * Shows a modal panel where the user picks a star rating for the restaurant passed in the
 * arguments, optionally toggles sharing to Facebook and Twitter, and submits or clears the rating
 * through UploadManager2. onCreateView inflates the layout and caches its views in a
 * RatingViewHolder. onActivityCreated then reads the restaurant and the saved share preferences,
 * wires the listeners and slides the panel in. The rating bar works on a finer scale than the
 * displayed value, and several places convert between the two. A submit, or a tap on the dimmed
 * background, fades the panel out and then removes the fragment and drops the ratingListener.
 */
package com.application.zomato.restaurant;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.activities.TwitterWebviewActivity;
import com.application.zomato.app.FacebookConnectFlow;
import com.application.zomato.app.FacebookShareStatusTask;
import com.application.zomato.app.TwitterShareStatusTask;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.SocialConnectListener;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.tracking.EventTracker;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.Buttons.ZShareButton;
import com.zomato.ui.android.CustomViews.ZCustomRatingBar;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.ResourceUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class RestaurantRatingFragment extends ZomatoSupportFragment implements SocialConnectListener, RestaurantPage.FragmentListener, RefreshClickListener {
    private ZomatoApp app;
    /**
     * Screen height from UiUtils, set in onActivityCreated before showRatingPanel runs; both
     * slides move the panel by half of it.
     */
    int screenHeight;

    /**
     * Whether a submitted rating carries the share flag for each network; seeded from preferences
     * and toggled by the share buttons.
     */
    private boolean isFacebookShared;
    private boolean isTwitterShared;

    /**
     * Connection and permission state decide which action each share button takes; seeded from
     * SharedPreferences in onActivityCreated and updated by the connect callbacks.
     */
    private boolean isTwitterConnected = false;
    private boolean isFacebookConnected = false;
    private boolean hasFacebookPostPermission = false;

    Restaurant2 restaurant;

    /**
     * Kept from getArguments so that isFromExperimentalFlow can read it later, from inside the
     * click handlers.
     */
    Bundle arguments;

    /**
     * Notified on submit and on clear; it is set to null when the fragment is removed or
     * destroyed, so every call site checks it for null first.
     */
    private RatingListener ratingListener;

    private RatingViewHolder views;

    public void clearRatingListener() {
        ratingListener = null;
    }

    /**
     * Looks up the panel's views once per inflation, so that listeners and animations reuse the
     * same references.
     */
    private class RatingViewHolder {
        private TextView experimentContextText;
        private ZCustomRatingBar ratingBar;
        private ZShareButton facebookShareButton;
        private ZShareButton twitterShareButton;
        private View clearButton;
        private View submitButton;
        private TextView ratingValueText;
        private View backgroundView;
        private View ratingBarContainer;

        public RatingViewHolder(View root) {
            experimentContextText = (TextView) root.findViewById(R.id.experiment_context_text);
            ratingBar = (ZCustomRatingBar) root.findViewById(R.id.ReviewRatingbar);
            facebookShareButton = (ZShareButton) root.findViewById(R.id.facebook_share);
            twitterShareButton = (ZShareButton) root.findViewById(R.id.twitter_share);
            clearButton = root.findViewById(R.id.rb_clear);
            submitButton = root.findViewById(R.id.rb_submit);
            ratingValueText = (TextView) root.findViewById(R.id.rating_value);
            backgroundView = root.findViewById(R.id.view_rating_fragment_background);
            ratingBarContainer = root.findViewById(R.id.restaurant_rating_bar_container);
        }
    }

    /**
     * onRatingSelected gets the submitted value on the upload scale, which is twice the displayed
     * rating, or 0.0 when no star is selected; onRatingCleared fires only when a rating that
     * already existed is cleared.
     */
    public interface RatingListener {
        void onRatingSelected(double rating);
        void onRatingCleared();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        app = ZomatoApp.getInstance();
        // Inflates with the application context, so theme attributes resolve from the application
        // theme rather than from the hosting activity.
        View rootView = LayoutInflater.from(app.getApplicationContext()).inflate(R.layout.fragment_restaurant_rating, container, false);

        views = new RatingViewHolder(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        arguments = getArguments();
        // Must be read here, before showRatingPanel at the end of this method uses it for the
        // slide distance.
        screenHeight = UiUtils.getScreenHeight(app.getApplicationContext());

        // With no arguments nothing is wired, but the panel still slides in below.
        if (arguments != null) {
            restaurant = (Restaurant2) arguments.getSerializable("RESTAURANT_OBJECT");
            if (restaurant != null) {
                // Captured once; the clear button compares against this starting value, not
                // against the bar's current position.
                final float userRating = (float) restaurant.getRating_user();
                if (userRating > 0) {
                    String userRatingString = formatRating(userRating);
                    views.ratingValueText.setText(userRatingString);
                    // Maps the displayed scale to bar units, the inverse of the conversion in
                    // onRatingChanged: a rating of 3.5 sets the bar to 2 * 2.5 + 1 = 6.
                    views.ratingBar.setRating(2 * (userRating - 1) + 1);
                } else {
                    views.ratingValueText.setText("-");
                    views.ratingBar.setRating(0);
                }

                ((ZButton) views.submitButton).setButtonColor(ResourceUtils.getColor(R.color.color_primary), true);

                SharedPreferences preferences = AppPreferences.getPreferences();
                isTwitterConnected = preferences.getBoolean("twitter_connected", false);
                boolean isLastTimeTwitterShared = preferences.getBoolean("twitter_status", false);
                hasFacebookPostPermission = preferences.getBoolean("facebook_post_permission", false);
                isFacebookConnected = preferences.getBoolean("facebook_connect_flag", false);
                boolean isLastTimeFacebookShared = preferences.getBoolean("post_to_facebook_flag", false);
                // Sharing starts switched on only when the account is still connected (and, for
                // Facebook, post permission was granted) and the user shared the last time.
                isTwitterShared = (isTwitterConnected && isLastTimeTwitterShared);
                isFacebookShared = (isFacebookConnected && hasFacebookPostPermission && isLastTimeFacebookShared);

                setFacebookSelected(isFacebookShared);
                setTwitterSelected(isTwitterShared);

                setupFacebookButton();
                setupTwitterButton();

                // Set on rating bar changes.
                views.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        try {
                            // Zero means no star is selected; otherwise a bar value r is shown as
                            // 1 + (r - 1) / 2, so a bar at 6 shows 3.5 and a bar at 1 shows 1.
                            if (rating == 0) {
                                views.ratingBar.setSecondaryProgress(9);

                                // Rating = 0 signifies no star is selected, so just nullify the text.
                                views.ratingValueText.setText("-");
                            } else {
                                views.ratingBar.setSecondaryProgress(0);

                                // Show the rating with at least one decimal digit.
                                rating = 1 + (rating - 1) / 2;
                                String ratingString = formatRating(rating);
                                views.ratingValueText.setText(ratingString);
                            }
                        } catch (Exception e) {
                            // Errors while updating the text are logged instead of escaping the
                            // rating bar callback.
                            CrashReporter.logException(e);
                        }
                    }
                });

                // The action depends on the rating the panel opened with. Without one, it only
                // resets the bar. With one, it uploads a clear request (action 0, value 0.0, no
                // sharing), resets the bar, notifies the listener and tracks the reset. In both
                // cases the panel stays open.
                views.clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No rating means no need to clear
                        if (userRating <= 0) {
                            views.ratingBar.setRating(0);
                        } else {
                            // Clear existing rating.
                            UploadManager2.rateRestaurant(restaurant.getId(), 0, 0.0, "0", "0", isFromExperimentalFlow());
                            views.ratingBar.setRating(0);

                            if (ratingListener != null) {
                                ratingListener.onRatingCleared();
                            }

                            EventTracker.trackRatingWindowReset(String.valueOf(restaurant.getId()));
                        }
                    }
                });

                views.submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double rating = views.ratingBar.getRating();
                        // A bar value r becomes (1 + (r - 1) / 2) * 2, which equals r + 1, so a
                        // bar at 6 (shown as 3.5) submits 7.0. An empty bar gives 0.0, which still
                        // reaches the listener but skips the upload, the tracking and the hiding.
                        double ratingValue = 0.0;
                        if (rating > 0) {
                            ratingValue = 1 + (rating - 1.0) / 2.0;
                            ratingValue *= 2.0;
                        }

                        if (ratingListener != null) {
                            ratingListener.onRatingSelected(ratingValue);
                        }
                        if (ratingValue > 0) {
                            // Sends action 1 with each share choice as the string "1" or "0", then
                            // tracks the rating and hides the panel.
                            UploadManager2.rateRestaurant(restaurant.getId(), 1, ratingValue, isFacebookShared ? "1" : "0", isTwitterShared ? "1" : "0", isFromExperimentalFlow());

                            EventTracker.trackRating(String.valueOf(ratingValue), String.valueOf(restaurant.getId()));

                            hideFragment();
                        }
                    }
                });

                // A tap on the dimmed area dismisses the panel without uploading anything.
                views.backgroundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideFragment();

                        // Tracking
                        EventTracker.trackClosedRatingWindow(String.valueOf(restaurant.getId()));
                    }
                });

                views.ratingBarContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // So the "real" background click listener does not get activated.
                    }
                });
            }

            // Runs whenever arguments exist, even when no restaurant was found, so the experiment
            // text is set independently of the rating setup.
            if (isFromExperimentalFlow()) {
                views.experimentContextText.setVisibility(View.VISIBLE);
                views.experimentContextText.setText(R.string.experiment_rating_fragment);
            } else {
                views.experimentContextText.setVisibility(View.GONE);
            }
        }

        showRatingPanel();
    }

    /**
     * True only when the arguments contain from_experimental_flow set to true; missing arguments
     * or a missing key give false.
     */
    private boolean isFromExperimentalFlow() {
        return arguments != null && arguments.containsKey("from_experimental_flow")
                ? arguments.getBoolean("from_experimental_flow", false) : false;
    }

    /**
     * Fades the background from transparent to opaque over 400 ms while the rating container
     * slides down from half a screen above to its laid-out position.
     */
    private void showRatingPanel() {
        // Fade in various stuff
        views.backgroundView.setAlpha(0);
        views.backgroundView.animate()
                .alpha(1)
                .setDuration(400)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        TranslateAnimation anim = new TranslateAnimation(0, 0, -screenHeight / 2, 0);
        startSlideAnimation(anim);
    }

    private void startSlideAnimation(TranslateAnimation anim) {
        anim.setDuration(400);
        // Keeps the container at the end position after the animation, so after slideOut it stays
        // off screen until the fragment is removed.
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        views.ratingBarContainer.startAnimation(anim);
    }

    private void slideOut() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -screenHeight / 2);
        startSlideAnimation(anim);
    }

    /**
     * Runs the 400 ms fade-out and slide-up together. Removing the fragment waits for the fade's
     * onAnimationEnd, so the fragment stays attached until the fade has finished.
     */
    public void hideFragment() {
        // Fade out
        views.backgroundView.animate()
                .alpha(0)
                .setDuration(400)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // If the fragment is already detached, getActivity() returns null; the
                            // resulting exception is logged rather than thrown out of the animator
                            // callback.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(RestaurantRatingFragment.this).commit();
                            clearRatingListener();
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        slideOut();
    }

    /**
     * Uses the default locale's NumberFormat. When that is a DecimalFormat, it always shows the
     * separator and at least one fraction digit, so 4 prints as 4.0 and 3.5 as 3.5 in a locale
     * that uses a period.
     */
    private String formatRating(float rating) {
        NumberFormat nf = NumberFormat.getInstance();
        if (nf instanceof DecimalFormat) {
            ((DecimalFormat) nf).setDecimalSeparatorAlwaysShown(true);
            ((DecimalFormat) nf).setMinimumFractionDigits(1);
        }
        return nf.format(rating);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public void onTwitterConnected() {
        // Marks Twitter as connected and turns sharing on, updating the button; nothing is written
        // to preferences here.
        isTwitterConnected = true;
        isTwitterShared = true;

        setTwitterSelected(isTwitterShared);
    }

    @Override
    public void onFacebookResult(Bundle bundle) {
        // Ends the loading state set by startFlow. A status of 1 applies and stores each flag the
        // bundle contains, read as the strings "1" or "0"; post permission is only ever set to
        // true here, never revoked. Any other status, or a null bundle, turns sharing off and
        // shows the returned message or else a network or generic error.
        setFacebookLoading(false);
        if (bundle != null && bundle.getInt("status") == 1) {
            SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
            if (bundle.containsKey("facebookConnectFlag")) {
                isFacebookConnected = bundle.getString("facebookConnectFlag").equals("1") ? true : false;
                editor.putBoolean("facebook_connect_flag", isFacebookConnected);
            }
            if (bundle.containsKey("postToFacebookFlag")) {
                isFacebookShared = bundle.getString("postToFacebookFlag").equals("1") ? true : false;
                if (isFacebookShared) {
                    hasFacebookPostPermission = true;
                    editor.putBoolean("facebook_post_permission", hasFacebookPostPermission);
                }
                editor.putBoolean("post_to_facebook_flag", isFacebookShared);
            }
            // commit() writes synchronously on this thread, unlike apply().
            editor.commit();
        } else {
            isFacebookShared = false;
            if (bundle != null && bundle.getString("message") != null) {
                showToast(bundle.getString("message"));
            } else {
                showToast(!ApiParams.isNetworkAvailable(app.getApplicationContext()) ? ResourceUtils.getString(R.string.no_internet_message) : ResourceUtils.getString(R.string.error_try_again));
            }
        }

        setFacebookSelected(isFacebookShared);
    }

    private void showToast(String message) {
        Toast.makeText(app.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(@Nullable View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so the host gets no further calls after destroy.
        clearRatingListener();
    }

    private void setupTwitterButton() {
        views.twitterShareButton.setTwitterButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                // When connected, toggles the remote share status to the opposite of the current
                // flag and stores the task's answer. When not connected, opens the Twitter web
                // view through the activity with request code 9898, so the result arrives at the
                // activity rather than at this fragment.
                if (isTwitterConnected) {
                    new TwitterShareStatusTask(app.getApplicationContext()) {
                        @Override
                        protected void onStatusUpdated(boolean b) {
                            // The flag and the button selection update even when the fragment is
                            // no longer added; only the loading state is guarded. The share is
                            // tracked whether b turned sharing on or off.
                            isTwitterShared = b;
                            setTwitterSelected(b);

                            if (isAdded()) {
                                views.twitterShareButton.setLoading(false);
                            }

                            EventTracker.trackRatingShare("twitter", String.valueOf(restaurant.getId()));
                        }

                        @Override
                        protected void onFailed() {
                            if (isAdded()) {
                                views.twitterShareButton.setLoading(false);
                            }
                        }

                        @Override
                        protected void onStarted() {
                            if (isAdded()) {
                                views.twitterShareButton.setLoading(true);
                            }
                        }
                    }.updateStatus(!isTwitterShared);
                } else {
                    final Intent twitterIntent = new Intent(getActivity(), TwitterWebviewActivity.class);
                    getActivity().startActivityForResult(twitterIntent, 9898);
                }
            }
        });
    }

    private void setupFacebookButton() {
        views.facebookShareButton.setFBShareButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                // Not connected runs the connect flow in mode 4; connected without post permission
                // runs it in mode 3. Only with both does the share toggle run directly.
                if (!isFacebookConnected) {
                    startFlow(4);
                } else if (!hasFacebookPostPermission) {
                    startFlow(3);
                } else {
                    shareOnFacebook();
                }
            }
        });
    }

    private void startFlow(int mode) {
        // Loading stays visible until onFacebookResult clears it.
        setFacebookLoading(true);
        FacebookConnectFlow flow = new FacebookConnectFlow(getActivity(), this, mode);
        flow.start();
    }

    private void shareOnFacebook() {
        new FacebookShareStatusTask(app.getApplicationContext()) {
            @Override
            protected void onStatusUpdated(boolean b) {
                // Unlike the Twitter task, all state changes in this callback are skipped once the
                // fragment is no longer added.
                if (isAdded()) {
                    isFacebookShared = b;
                    setFacebookSelected(isFacebookShared);
                    setFacebookLoading(false);

                    EventTracker.trackRatingShare("FB", String.valueOf(restaurant.getId()));
                }
            }

            @Override
            protected void onFailed() {
                if (isAdded()) {
                    setFacebookLoading(false);
                }
            }

            @Override
            protected void onStarted() {
                if (isAdded()) {
                    setFacebookLoading(true);
                }
            }
        }.updateStatus(!isFacebookShared);
    }

    private void setFacebookLoading(boolean loading) {
        views.facebookShareButton.setLoading(loading);
    }

    private void setTwitterSelected(boolean selected) {
        views.twitterShareButton.setButtonSelected(selected);
    }

    private void setFacebookSelected(boolean selected) {
        views.facebookShareButton.setButtonSelected(selected);
    }
}
