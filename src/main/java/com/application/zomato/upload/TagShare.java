package com.application.zomato.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.io.Serializable;

/**
 * The last step of writing a review: shows what will be posted, lets the user share it to
 * Facebook or Twitter, and posts it (AppUtils.uploadReviewFromBundle with the extras ReviewRestaurant
 * passed in). Posting answers RESULT_OK; going back answers RESULT_CANCELED with the tagged users
 * under "new_with_user_map", so the review screen keeps them.
 */
public class TagShare extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_share);

        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        setUpActionBar(extras.getString("res_name", ""));
        ((TextView) findViewById(R.id.tag_share_review)).setText(extras.getString("review", ""));
        ((TextView) findViewById(R.id.tag_share_rating)).setText(String.valueOf(extras.getDouble("rating")));

        findViewById(R.id.tag_share_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extras.putString("facebook_flag", ((CheckBox) findViewById(R.id.tag_share_facebook)).isChecked() ? "1" : "0");
                extras.putString("twitter_flag", ((CheckBox) findViewById(R.id.tag_share_twitter)).isChecked() ? "1" : "0");
                AppUtils.uploadReviewFromBundle(extras);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        Serializable userMap = getIntent().getSerializableExtra("with_user_map");
        if (userMap != null) {
            data.putExtra("new_with_user_map", userMap);
        }
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }
}
