/*
 * Hosts the feed screen by adding one FeedFragment2 under the tag "FEED" and setting up a toolbar
 * whose action opens the find-friends screen. Launch extras are passed to the fragment only when
 * they carry a true "fromUpload" flag. Permission results for request code 6 are forwarded to that
 * same fragment, looked up by its tag.
 */
package com.application.zomato.main.Feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.FindFriends;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;

public class FeedActivity extends ZToolBarActivityWithAeroBar {

    private static final String TAG = FeedActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        FeedFragment2 frag = new FeedFragment2();
        Bundle bundleToPass = this.getIntent().getExtras();
        // Stays false unless the extras contain "fromUpload" set to true, and only then does the
        // fragment receive the launch bundle as its arguments.
        boolean fromUser = false;
        if (bundleToPass != null) {
            if (bundleToPass.containsKey("fromUpload")) {
                fromUser = bundleToPass.getBoolean("fromUpload", false);
                if (fromUser) {
                    frag.setArguments(bundleToPass);
                }
            }
        }
        // On recreation the fragment manager already holds the "FEED" fragment, so the new
        // FeedFragment2 is left unused rather than stacked on top of it.
        if (fm.findFragmentByTag("FEED") == null) {
            ft.add(R.id.feed_content_view, frag, "FEED");
            ft.commit();
            ft.show(frag);
        }
        // The action opens FindFriends and records one analytics event per tap.
        setUpActionBar(ResourceUtils.getString(R.string.food_feed), ResourceUtils.getString(R.string.zicon_find_friends), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent findFriends = new Intent(FeedActivity.this, FindFriends.class);
                startActivity(findFriends);
                AnalyticsTracker.trackEvent("start_find_people_flow", "feed_tab", "navigation_bar", "", "button_tap");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // super runs first for every request code; only code 6 is also forwarded.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6: {
                Fragment f = getSupportFragmentManager().findFragmentByTag("FEED");
                // The fragment is forwarded the result only if it is still attached and is a
                // FeedFragment2, so a result arriving after it was removed is dropped.
                if (f != null && f instanceof FeedFragment2 && f.isAdded()) {
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }

        }
    }
}
