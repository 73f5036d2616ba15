/*
 * Inflates large_image and loads the URL into its ImageView through ImageLoader. Any tap on the
 * image closes the activity.
 */
package com.application.zomato.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.application.zomato.R;
import com.zomato.ui.android.images.ImageLoader;

/**
 * Shows one picture full screen: the URL comes in the "Init" bundle under "URL". A tap closes it.
 */
public class LargeImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.large_image);
        ImageView image = (ImageView) findViewById(R.id.large_image);
        Bundle init = getIntent().getBundleExtra("Init");
        // Without the bundle or its URL nothing is loaded, but a tap on the image still closes the
        // screen.
        if (init != null && init.getString("URL") != null) {
            ImageLoader.loadImage(image, null, init.getString("URL"));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
