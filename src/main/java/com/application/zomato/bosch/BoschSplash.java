package com.application.zomato.bosch;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The screen shown while the phone is connected to a car's display: the app's pages are not shown
 * on the phone then.
 */
public class BoschSplash extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.app_name));
        ((TextView) findViewById(R.id.simple_page_text)).setText(R.string.car_display_connected);
    }
}
