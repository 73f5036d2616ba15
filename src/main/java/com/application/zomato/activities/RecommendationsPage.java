package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The people tagged in a review or a photo (extras type, source and reviewId or photoId), or the
 * recommendations for a restaurant (extras cuisines and locality).
 */
public class RecommendationsPage extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.recommendations_title));
        TextView text = (TextView) findViewById(R.id.simple_page_text);
        String source = getIntent().getStringExtra("source");
        if ("review".equals(source)) {
            text.setText(getString(R.string.recommendations_review, getIntent().getIntExtra("reviewId", 0)));
        } else if ("photo".equals(source)) {
            text.setText(getString(R.string.recommendations_photo, getIntent().getStringExtra("photoId")));
        } else {
            text.setText(getString(R.string.recommendations_restaurant, getIntent().getStringExtra("cuisines"), getIntent().getStringExtra("locality")));
        }
    }
}
