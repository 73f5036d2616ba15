package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * Finding friends to follow (extras group_id and fromShowNotification when a notification opens it).
 */
public class FindFriends extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.find_friends_title));
        TextView text = (TextView) findViewById(R.id.simple_page_text);
        text.setText(R.string.find_friends_text);
    }
}
