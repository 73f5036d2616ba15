/*
 * Shows the app's name and installed version in one formatted string resource, under a toolbar
 * with the About Us title.
 */
package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * About the app: its name and version.
 */
public class AboutUs extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.about_us_title));
        TextView text = (TextView) findViewById(R.id.simple_page_text);
        // The version starts empty so that, if the lookup below throws, the text is still built
        // with an empty version.
        String version = "";
        try {
            // Flags 0 ask only for the basic package info; versionName is the version string from
            // the app's manifest.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        text.setText(getString(R.string.about_us_text, getString(R.string.app_name), version));
    }
}
