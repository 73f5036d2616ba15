/*
 * Abstract fragment base that requires each subclass to report whether it has content.
 */
package com.application.zomato.activities.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract boolean hasContent();
}
