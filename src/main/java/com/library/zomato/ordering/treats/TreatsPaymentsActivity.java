/*
 * Hosts the treats payment fragment and lays a loader screen over it while a purchase is
 * processed. onCreate adds TreatsPaymentsFragment with the launching intent's extras, and only
 * does so on a fresh start. The fragment calls openOrderLoaderFragment to hide its own container
 * and fade the loader in over a second container. It calls closeOrderLoaderFragment to remove the
 * loader, fade it out and bring the payment container back. Both methods find the loader by the
 * same tag, so calling open while a loader is already present does nothing.
 */
package com.library.zomato.ordering.treats;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.firstRunOverlay.AnimationFactory;
import com.library.zomato.ordering.firstRunOverlay.AnimatorAnimationFactory;
import com.library.zomato.ordering.order.OrderLoaderScreenFragment;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.ResourceUtils;

public class TreatsPaymentsActivity extends BaseAppCompactActivity {

    public static final String TREATS_PAYMENTS_FRAGMENT = "TreatsPaymentsFragment";
    /**
     * Boolean extra that the fragment puts on the landing-page intent after a successful purchase.
     */
    public static final String TREATS_PURCHASE_SUCCESS = "TREATS_PURCHASE_SUCCESS";
    private AnimationFactory animationFactory;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.treats_fragment_container);
        setupActionBar();
        animationFactory = new AnimatorAnimationFactory();

        Bundle extras = getIntent().getExtras();
        // Both conditions are needed. With no extras, nothing is added and the container stays
        // empty. On recreation, the fragment manager restores the existing fragment, so adding
        // another would duplicate it.
        if (extras != null && savedInstanceState == null) {
            TreatsPaymentsFragment fragment = new TreatsPaymentsFragment();
            fragment.setArguments(extras);

            FragmentManager fm = getFragmentManager();

            fm.beginTransaction()
                    .add(R.id.fragment, fragment, TREATS_PAYMENTS_FRAGMENT)
                    .commit();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The title comes from a plain title rather than a custom view, and the up arrow is shown
        // in place of the home icon.
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        String title = ResourceUtils.getString(R.string.complete_payment);
        UiUtils.setActionBarTitle(title, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up behaves like back. Any other item goes to the superclass, and its result is
        // returned.
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void openOrderLoaderFragment(Bundle data) {

        // Get the Order Loader Fragment if present
        OrderLoaderScreenFragment frag = (OrderLoaderScreenFragment) getFragmentManager()
                .findFragmentByTag("OrderLoaderScreenFragment");

        // If it is null, means instance of this fragment has not yet been created
        if (frag == null) {

            // Get the fragment instance
            frag = TreatsLoaderScreenFragment.newInstance(data);
            // The loader goes into a separate container, so the payment container can be hidden
            // underneath it rather than replaced.
            FragmentTransaction fragTx = getFragmentManager().beginTransaction();
            fragTx.add(R.id.fragment_frame_container, frag, "OrderLoaderScreenFragment");
            com.library.zomato.ordering.utils.Fragments.tryToCommit(fragTx);

            findViewById(R.id.fragment).setVisibility(View.GONE);

            // The container is made visible only once the fade starts, and only if the activity is
            // not finishing, so a late callback never touches views that are going away.
            animationFactory.fadeInView(findViewById(R.id.fragment_frame_container), ZUtil.ANIMATION_DURATION_IN_MILLIS, new AnimationFactory.AnimationStartListener() {
                @Override
                public void onAnimationStart() {
                    if (!DeviceUtils.isActivityFinishing(TreatsPaymentsActivity.this)) {
                        findViewById(R.id.fragment_frame_container).setVisibility(View.VISIBLE);
                    }
                }
            });

            // The title is blanked while the loader is showing. closeOrderLoaderFragment restores
            // it through setupActionBar.
            setToolbarText("");
        }
    }

    public void closeOrderLoaderFragment() {
        OrderLoaderScreenFragment frag = (OrderLoaderScreenFragment) getFragmentManager()
                .findFragmentByTag("OrderLoaderScreenFragment");

        // A loader found by its tag but not attached is left alone, and no fade runs.
        if (frag != null && frag.isAdded()) {
            FragmentTransaction fragTx = getFragmentManager().beginTransaction();
            fragTx.remove(frag);
            com.library.zomato.ordering.utils.Fragments.tryToCommit(fragTx);

            // The fade-out uses a fixed 1000 ms, whereas the fade-in uses the ZUtil duration.
            animationFactory.fadeOutView(findViewById(R.id.fragment_frame_container), 1000L,
                    new AnimationFactory.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            if (!DeviceUtils.isActivityFinishing(TreatsPaymentsActivity.this)) {
                                findViewById(R.id.fragment_frame_container).setVisibility(View.GONE);
                                findViewById(R.id.fragment).setVisibility(View.VISIBLE);
                                // After a further 500 ms, the title and up arrow are turned on
                                // again. The null check covers an action bar that is no longer
                                // present by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActionBar supportActionBar = getSupportActionBar();

                                        if (supportActionBar != null) {
                                            supportActionBar.setDisplayShowTitleEnabled(true);
                                            supportActionBar.setDisplayHomeAsUpEnabled(true);
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }
            );
            // This runs straight away, before the fade ends, so the title text is restored while
            // the loader is still fading.
            setupActionBar();
        }
    }

    public void setToolbarText(String text) {
        // Assumes a support action bar exists, as setupActionBar does.
        getSupportActionBar().setTitle(text);
    }

}
