/*
 * Base for verification screens; each subclass must supply its own back handling.
 */
package com.zomato.android.book.verification;

import android.support.v4.app.Fragment;

public abstract class VerificationBaseFragment extends Fragment {

    public abstract void goBack();

    @Override
    public void onResume() {
        super.onResume();
    }
}
