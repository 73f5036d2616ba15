package com.application.zomato.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * An expertise story (extra expertise_hash).
 */
public class ExpertStoryActivity extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.expert_story_title));
        TextView text = (TextView) findViewById(R.id.simple_page_text);
        text.setText(getIntent().getStringExtra("expertise_hash"));
    }
}
