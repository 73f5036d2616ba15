/*
 * Screen that hosts the payments fragment and can cover it with a loader overlay. The payments
 * fragment is added with the launch extras only on first creation. showLoader adds the loader
 * fragment once, hides the main container, fades the overlay in and clears the title. hideLoader
 * removes the loader, fades the overlay out, shows the main container again and rebuilds the
 * toolbar so the title returns.
 */
package com.application.zomato.red;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.red.payments.RedPaymentsFragment;
import com.crashlytics.android.Crashlytics;
import com.library.zomato.ordering.firstRunOverlay.AnimationFactory;
import com.library.zomato.ordering.firstRunOverlay.AnimatorAnimationFactory;
import com.library.zomato.ordering.order.OrderLoaderScreenFragment;
import com.library.zomato.ordering.utils.Fragments;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.util.ResourceUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

/**
 * Hosts {@link RedPaymentsFragment} and can show a loader screen over it.
 */
public class RedFragmentContainerActivity extends BaseAppCompactActivity {
    /**
     * Created in onCreate; both loader methods use it to fade the overlay container.
     */
    private AnimationFactory animationFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        setupToolbar();
        animationFactory = new AnimatorAnimationFactory();

        Bundle bundle = getIntent().getExtras();
        // The null savedInstanceState check stops a second fragment from being added after
        // recreation, since the restored one is already there. With no extras, no fragment is
        // added.
        if (bundle != null && savedInstanceState == null) {
            RedPaymentsFragment fragment = new RedPaymentsFragment();
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.fragment, fragment, "RedPaymentsFragment").commit();
        }
    }

    private void setupToolbar() {
        // A NoClassDefFoundError while setting up the toolbar is logged and the screen continues
        // without it.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);

                // The title goes into a custom TextView, since the built-in title display is
                // turned off above.
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(getTitleText());
            }
        } catch (NoClassDefFoundError exception) {
            Crashlytics.logException(exception);
        }
    }

    @NonNull
    private String getTitleText() {
        return ResourceUtils.getString(R.string.payments);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        boolean isOptionExist;
        switch (option.getItemId()) {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                isOptionExist = true;
                break;
            default:
                isOptionExist = super.onOptionsItemSelected(option);
                break;
        }
        return isOptionExist;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showLoader(Bundle params) {
        // The tag lookup makes repeat calls do nothing while a loader is already attached.
        final OrderLoaderScreenFragment loaderFragment = (OrderLoaderScreenFragment) getFragmentManager().findFragmentByTag("OrderLoaderScreenFragment");
        if (loaderFragment == null) {
            final OrderLoaderScreenFragment fragment = RedLoaderScreenFragment.newInstance(params);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_frame_container, fragment, "OrderLoaderScreenFragment");
            Fragments.tryToCommit(fragmentTransaction);
            // The main container is hidden straight away, and the overlay becomes visible when the
            // fade starts.
            findViewById(R.id.fragment).setVisibility(View.GONE);

            animationFactory.fadeInView(findViewById(R.id.fragment_frame_container), ZUtil.ANIMATION_DURATION_IN_MILLIS, new AnimationFactory.AnimationStartListener() {
                @Override
                public void onAnimationStart() {
                    if (!DeviceUtils.isActivityInvalid(RedFragmentContainerActivity.this)) {
                        RedFragmentContainerActivity.this.findViewById(R.id.fragment_frame_container).setVisibility(View.VISIBLE);
                    }
                }
            });
            // Uses the overload below, which clears the custom title view.
            setTitle("");

        }
    }

    public void hideLoader() {
        final OrderLoaderScreenFragment loaderFragment = (OrderLoaderScreenFragment) getFragmentManager().findFragmentByTag("OrderLoaderScreenFragment");
        // Does nothing unless a loader is found and currently added.
        if (loaderFragment != null && loaderFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(loaderFragment);
            Fragments.tryToCommit(fragmentTransaction);
            animationFactory.fadeOutView(findViewById(R.id.fragment_frame_container), 1000L, new AnimationFactory.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    if (!DeviceUtils.isActivityInvalid(RedFragmentContainerActivity.this)) {
                        RedFragmentContainerActivity.this.findViewById(R.id.fragment_frame_container).setVisibility(View.GONE);
                        RedFragmentContainerActivity.this.findViewById(R.id.fragment).setVisibility(View.VISIBLE);
                        // Title display and the up arrow are turned back on 500 ms after the fade
                        // ends.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActionBar actionBar = RedFragmentContainerActivity.this.getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setDisplayShowTitleEnabled(true);
                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                }
                            }
                        }, 500L);
                    }
                }
            });
            // Rebuilds the toolbar at once, which sets the custom title back to the payments
            // string.
            setupToolbar();
        }
    }

    /**
     * Writes to the custom title view rather than the activity title.
     */
    public void setTitle(String newTitle) {
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(newTitle);
    }
}
