package com.zomato.ui.android.baseClasses;

import android.support.v7.app.AppCompatActivity;

/**
 * The screens' base activity. The AeroBar is laid over the frame that
 * {@link #getContainerIdForAeroBar()} names (by default the content frame, whose first child is
 * the screen's own layout).
 */
public class BaseAppCompactActivity extends AppCompatActivity {

    /** True until this screen has shown the AeroBar once (the "aerobar_shown" event is sent then). */
    public boolean notShownYet = true;

    public int getContainerIdForAeroBar() {
        return android.R.id.content;
    }
}
