/*
 * List fragment created with the caller's bundle as its arguments. It supplies no item listener,
 * so nothing in this class reacts to row clicks.
 */
package com.application.zomato.settings.account.page;

import android.os.Bundle;

import com.application.zomato.settings.generic.fragments.GenericListFragment;
import com.application.zomato.settings.generic.listeners.BaseListener;

public class AccountPlaceholderFragment extends GenericListFragment {

    public static AccountPlaceholderFragment newInstance(Bundle b) {
        AccountPlaceholderFragment fragment = new AccountPlaceholderFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected BaseListener createItemListener() {
        return null;
    }
}
