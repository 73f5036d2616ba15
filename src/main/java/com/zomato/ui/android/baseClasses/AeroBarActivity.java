/*
 * Stays the bar manager's observer from onCreate to onDestroy and drives the bar through
 * AeroBarHelper: it is shown without animation on resume, shown again on each change the manager
 * reports, and dismissed on pause.
 */
package com.zomato.ui.android.baseClasses;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.aerobar.AeroBarManager;
import com.zomato.ui.android.aerobar.ChangeObserver;

/**
 * A BaseAppCompactActivity with the aerobar: the bar of upload cards shows while the activity is
 * resumed and follows the cards' changes.
 */
public class AeroBarActivity extends BaseAppCompactActivity implements ChangeObserver {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AeroBarManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity stays registered while paused, so a change between onPause and onResume
        // still reaches notifyObservable and shows the bar.
        AeroBarManager.getInstance().removeObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AeroBarHelper.showAeroBarWithoutAnimation(this);
    }

    @Override
    public void notifyObservable() {
        // The manager calls this on each change of the cards.
        AeroBarHelper.showAeroBar(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AeroBarHelper.dismissAeroBarView(this);
    }
}
