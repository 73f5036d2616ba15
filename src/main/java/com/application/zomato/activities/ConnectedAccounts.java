package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The social accounts connected to the profile (extra trigger_page). The page is a titled host; the accounts are not part of the part's jobs.
 */
public class ConnectedAccounts extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.connected_accounts_title));
    }
}
