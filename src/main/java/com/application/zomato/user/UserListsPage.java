package com.application.zomato.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * A user's followers and the people they follow (extras USERID, user_name, followers_count, following_count). The page is a titled host; its lists are not part of the profile's jobs.
 */
public class UserListsPage extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getIntent().getStringExtra("user_name") != null ? getIntent().getStringExtra("user_name") : getString(R.string.followers));
    }
}
