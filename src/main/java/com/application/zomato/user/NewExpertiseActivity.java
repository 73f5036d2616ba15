/*
 * Shows a single text page on the user's new expertise: the toolbar gets the new-expertise title,
 * and the page text formats the subzone_name extra into its string.
 */
package com.application.zomato.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The user's new expertise in a subzone (extras subzone_id and subzone_name).
 */
public class NewExpertiseActivity extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.new_expertise_title));
        TextView text = (TextView) findViewById(R.id.simple_page_text);
        // A missing subzone_name extra comes back as null and is formatted into the text as it is.
        text.setText(getString(R.string.new_expertise_text, getIntent().getStringExtra("subzone_name")));
    }
}
