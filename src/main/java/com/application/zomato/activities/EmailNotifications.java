package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * E-mail notification settings (extra trigger_page). The page is a titled host; the settings are not part of the part's jobs.
 */
public class EmailNotifications extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.notification_settings_title));
    }
}
