/*
 * Shows one page of the account deletion flow, configured by its argument Bundle. The base class
 * handles the item list, and readArguments applies the optional toolbar type, action text and
 * action type. Item taps are routed by item value to the hosting activity's
 * AccountDeletionListener methods. Text from the weight-14 field goes to
 * AccountDeletionCallback.onResult. Both paths act only when the context implements the matching
 * interface, so under any other host, taps and typing do nothing.
 */
package com.application.zomato.settings.account.accountDeletion.fragments;

import android.os.Bundle;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.settings.account.accountDeletion.callbacks.AccountDeletionCallback;
import com.application.zomato.settings.account.accountDeletion.callbacks.AccountDeletionListener;
import com.application.zomato.settings.generic.fragments.ToolbarListFragment;
import com.application.zomato.settings.generic.listeners.BaseListener;
import com.application.zomato.settings.generic.listeners.ItemClickListener;
import com.application.zomato.settings.generic.listeners.TextChangeListener;
import com.application.zomato.settings.generic.model.IntSetting;
import com.application.zomato.settings.generic.model.MultiFieldSetting;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.util.UiUtils;

public class AccountDeletionFragment extends ToolbarListFragment implements TextChangeListener, ItemClickListener {

    public static final String TAG = AccountDeletionFragment.class.getSimpleName();

    /**
     * Arguments are attached before the fragment is added, so readArguments finds them when the
     * page is built.
     */
    public static AccountDeletionFragment newInstance(Bundle args) {
        AccountDeletionFragment items = new AccountDeletionFragment();
        items.setArguments(args);
        return items;
    }

    @Override
    protected BaseListener createItemListener() {
        // The fragment itself receives the list's events, so onItemClick and onTextChanged handle
        // taps and typing.
        return this;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.delete_account);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();
        if(bundle != null) {

            if(bundle.containsKey("TOOLBAR_TYPE")) {
                ZToolBar.ToolBarType type = (ZToolBar.ToolBarType) bundle
                        .getSerializable("TOOLBAR_TYPE");
                getToolbar().setToolBarType(type);
            }

            if(bundle.containsKey("TOOLBAR_ACTION_STRING")) {
                String actionString = bundle.getString("TOOLBAR_ACTION_STRING");
                getToolbar().setActionString(actionString);
            }

            if (bundle.containsKey("TOOLBAR_ACTION_TYPE")) {
                int actionType = bundle.getInt("TOOLBAR_ACTION_TYPE");
                // Stays null for any action type other than 1, or when the host is not an
                // AccountDeletionListener, and then no click handler is attached.
                View.OnClickListener listener = null;

                switch (actionType){
                    // 1: the toolbar action continues the deletion flow
                    case 1:
                        if(context instanceof AccountDeletionListener) {
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The keyboard is hidden before moving on so it does not stay
                                    // open over the final page.
                                    UiUtils.hideKeyboard(getActivity());
                                    ((AccountDeletionListener) context).continueDeletion();
                                }
                            };
                        }
                        break;
                }

                if(listener != null) {
                    getToolbar().setActionStringClickListener(listener);
                }
            }
        }
    }

    @Override
    public void onItemClick(IntSetting item) {
        // Null items are ignored. Values without a case, such as 14, fall through and do nothing.
        if (item != null && context instanceof AccountDeletionListener) {
            AccountDeletionListener callback = (AccountDeletionListener) context;
            // Item values identify the step of the deletion flow that was tapped
            switch (item.getValue()){
                case 1:
                    callback.onHide();
                    break;

                case 2:
                    callback.selectDifferentAccount();
                    break;

                case 3:
                    callback.selectPrivacyConcern();
                    break;

                case 4:
                    callback.selectTooManyEmails();
                    break;

                case 5:
                    callback.selectAppNotWorking();
                    break;

                case 6:
                    callback.selectOtherReason();
                    break;

                case 7:
                    callback.openPrivacySettings();
                    break;

                case 8:
                    callback.openFeedbackPage();
                    break;

                case 9:
                    callback.openEmailNotifications();
                    break;

                case 10:
                    callback.openBugFeedback();
                    break;

                case 11:
                    callback.showOtherFollowUp();
                    break;

                case 12:
                    callback.submitDeletion();
                    break;

                case 13:
                    callback.exitToSettings();
                    break;

                case 15:
                    callback.continueDeletion();
                    break;
            }

        }

    }

    @Override
    public void onTextChanged(MultiFieldSetting item, String text) {
        // Only the field with weight 14 is forwarded. Each change passes the full current text,
        // which onResult stores in place of the old value.
        if(item.getWeight() == 14 &&
                context instanceof AccountDeletionCallback) {
            ((AccountDeletionCallback) context).onResult(text);
        }
    }
}
