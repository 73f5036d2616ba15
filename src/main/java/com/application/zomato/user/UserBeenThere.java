package com.application.zomato.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The places a user has been to (extra user_id). The page is a titled host; its list is not part of the profile's jobs.
 */
public class UserBeenThere extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.text_beenthere));
    }
}
