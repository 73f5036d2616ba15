package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The user's friends on a connected platform (extra platform, e.g. "facebook").
 */
public class ViewPlatformFriends extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.platform_friends_title));
        TextView text = (TextView) findViewById(R.id.simple_page_text);
        text.setText(getString(R.string.platform_friends_text, getIntent().getStringExtra("platform")));
    }
}
