package com.application.zomato.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * A user's reviews opened from a link (extras user_id, user_name). The page is a titled host; the reviews show on the profile's reviews tab.
 */
public class MyReviews extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.Reviews));
    }
}
