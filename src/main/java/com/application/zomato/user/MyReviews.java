/*
 * Shows one user's reviews on a page of their own. onCreate adds a ReviewsFragment that takes the
 * intent's extras as its arguments. Once its view exists, the fragment runs a FollowListTask on
 * the reviews path, with the signed-in user as viewer. The task registers its upload listener with
 * UploadManager2 as soon as it is built. The fragment keeps that listener and removes it in
 * onDestroy, so uploads that finish after the page closes no longer redraw its list.
 */
package com.application.zomato.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * A user's reviews opened from a link (extras user_id, user_name): the list of the profile's
 * reviews tab (FollowListTask with the journey rows) on a page of its own.
 */
public class MyReviews extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.Reviews));
        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and adding another would put a second list on the page.
        if (savedInstanceState == null) {
            ReviewsFragment fragment = new ReviewsFragment();
            // With no extras, the empty Bundle makes user_id read as 0 and user_name as null.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.user_simple_page_content, fragment).commit();
        }
    }

    /** The reviews list; the journey rows report their taps to it. */
    public static class ReviewsFragment extends Fragment implements EventParams.Builder.Callback {

        private UploadListener uploadListener;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dineline_my_reviews, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            FollowListTask task = new FollowListTask(AppUtils.reviewsPath, getArguments().getInt("user_id"),
                    getArguments().getString("user_name"), AppPreferences.getUid(), view, getActivity(), this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Kept because the task's constructor has already registered it, and onDestroy must
            // remove this same instance.
            uploadListener = task.getUploadListener();
        }

        @Override
        public void onDestroy() {
            UploadManager2.removeObserver(uploadListener);
            super.onDestroy();
        }

        @Override
        public void onEvent(String category, String action, String label) {
            // Taps reported by the journey rows are tracked under the user_reviews screen as
            // button taps.
            AnalyticsTracker.track(category, "user_reviews", action, label, "button_tap");
        }
    }
}
