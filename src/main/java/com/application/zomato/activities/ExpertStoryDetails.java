/*
 * Shows one line, built from a string resource that takes the expert's name and the subzone name
 * from the intent extras, under the expert story title.
 */
package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * A user's expertise in a subzone (extras expertise_user_name and expertise_subzone_name).
 */
public class ExpertStoryDetails extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.expert_story_title));
        TextView text = (TextView) findViewById(R.id.simple_page_text);
        // Both extras are passed as read, in this order, to the resource's format arguments.
        text.setText(getString(R.string.expert_story_details, getIntent().getStringExtra("expertise_user_name"), getIntent().getStringExtra("expertise_subzone_name")));
    }
}
