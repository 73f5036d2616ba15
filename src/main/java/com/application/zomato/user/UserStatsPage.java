package com.application.zomato.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * A user's foodie level and stats (extras USERID, stats_user_name, ...). The page is a titled host; the stats are not part of the profile's jobs.
 */
public class UserStatsPage extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getIntent().getStringExtra("stats_user_name") != null ? getIntent().getStringExtra("stats_user_name") : "");
    }
}
