package com.library.zomato.ordering.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the support-library fragments that a host activity talks to: the activity hands them
 * the back key first and passes on results meant for them.
 */
public abstract class ZomatoSupportFragment extends Fragment {

    /**
     * @return true when the fragment handled the back key, so the activity must not
     */
    public abstract boolean onBackPressed();

    /**
     * @return true when the fragment consumed the result
     */
    public abstract boolean onFragmentResult(Bundle bundle);
}
