package com.zomato.library.payments.common;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Base of the screens hosted by the fragment container activities: the host hands a result coming
 * back from a later screen to onFragmentResult, and the back key to onBackPressed. Each returns
 * true when the fragment dealt with it.
 */
public abstract class ZomatoFragment extends Fragment {

    public abstract boolean onFragmentResult(Bundle bundle);

    public abstract boolean onBackPressed();
}
