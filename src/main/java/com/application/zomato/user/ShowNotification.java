package com.application.zomato.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The user's notifications (extra source, group_id). The page is a titled host; the list is not part of the part's jobs.
 */
public class ShowNotification extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.notifications));
    }
}
