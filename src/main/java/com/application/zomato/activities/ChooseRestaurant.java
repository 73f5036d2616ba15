package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * Picking the restaurant to write a review of (extras source and trigger_identifier).
 */
public class ChooseRestaurant extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.choose_restaurant_title));
        ((TextView) findViewById(R.id.simple_page_text)).setText(R.string.choose_restaurant_text);
    }
}
