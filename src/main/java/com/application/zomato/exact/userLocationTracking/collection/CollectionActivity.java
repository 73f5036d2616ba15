/*
 * Screen that drives one WiFi collection session for a restaurant. It first resolves the
 * restaurant, then lets a single button start and stop CollectionService. The activity passes
 * itself as the CollectionListener to CollectionService.start and stop, and every callback posts
 * its view change through runOnUiThread. The button label and status text follow the callbacks:
 * STOP once collection starts, RESTART when a batch finishes and START when it stops. Progress
 * values from onProgress drive the ring view.
 */
package com.application.zomato.exact.userLocationTracking.collection;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.exact.R;
import com.application.zomato.exact.userLocationTracking.collection.contracts.CollectionListener;
import com.application.zomato.exact.userLocationTracking.collection.restaurantSearch.Restaurant2;
import com.application.zomato.exact.userLocationTracking.collection.services.CollectionService;
import com.application.zomato.exact.userLocationTracking.collection.views.RingProgressView;
import com.application.zomato.exact.userLocationTracking.structure.ServiceType;

public class CollectionActivity extends Activity implements CollectionListener
{
    /**
     * Each value is named for the label the button shows next: START while idle, STOP while
     * scanning and RESTART after a finished batch.
     */
    private enum ButtonState
    {
        START,
        STOP,
        RESTART
    }

    RingProgressView progressView;
    TextView controlButton;
    TextView progressText;
    TextView titleView;

    Restaurant2 restaurant;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exact_collection);

        // Keeps the screen on while this window is shown, so the device does not sleep in the
        // middle of a scanning session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
    }

    public void initViews() {
        loadRestaurant();

        // Without a restaurant there is nothing to tag the scans with, so the screen closes, and
        // the views below are never looked up.
        if (restaurant == null)
        {
            Toast.makeText(this, "No restaurant selected", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        else
        {
            progressView = (RingProgressView) findViewById(R.id.progress_view);
            controlButton = (TextView) findViewById(R.id.control_button);
            progressText = (TextView) findViewById(R.id.progress_text);
            titleView = (TextView) findViewById(R.id.title);

            titleView.setText("Collecting WiFi data for " + restaurant.getName());

            controlButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Resets the ring before each toggle, so both a fresh run and a stop start
                    // from zero progress.
                    progressView.setProgress(0, true);

                    // Stopping sets START at once. Starting waits for the COLLECTION onStart
                    // callback to switch the label to STOP.
                    if (CollectionService.isRunning())
                    {
                        CollectionService.stop(CollectionActivity.this, CollectionActivity.this);
                        updateButton(ButtonState.START);
                    }
                    else
                    {
                        CollectionService.start(CollectionActivity.this, CollectionActivity.this, restaurant);
                    }
                }
            });

            if (CollectionService.isRunning())
            {
                // Collection is already running, so start the service again for this screen
                CollectionService.start(this, this, restaurant);
                // Shows STOP right away instead of waiting on a callback, because the session is
                // already running.
                updateButton(ButtonState.STOP);
            }
        }
    }

    private void loadRestaurant()
    {
        // An extra under Restaurant2.TAG takes priority over the session's restaurant.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(Restaurant2.TAG))
        {
            this.restaurant = getIntent().getExtras().getParcelable(Restaurant2.TAG);
        }

        // Falls back to the session callback registered on CollectionManager. If neither the
        // intent nor the session yields a restaurant, the field stays null and initViews closes
        // the screen.
        if (this.restaurant == null && CollectionManager.getInstance().getCallback() != null)
        {
            this.restaurant = CollectionManager.getInstance().getCallback().getRestaurant();
        }
    }

    @Override
    public void onStart(final ServiceType type)
    {
        // Callbacks can arrive off the main thread, so view updates are posted to the UI thread.
        // Only COLLECTION is handled, and other service types are ignored.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switch (type) {

                    case COLLECTION:
                        updateButton(ButtonState.STOP);
                        break;
                }
            }
        });
    }

    @Override
    public void onStop(final ServiceType type)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switch (type)
                {
                    case COLLECTION:
                        updateButton(ButtonState.START);
                        break;

                }
            }
        });
    }

    void updateButton(ButtonState state)
    {
        switch (state)
        {
            case START:
                controlButton.setText("Start");
                progressText.setText("");
                break;

            case STOP:
                controlButton.setText("Stop");
                progressText.setText("Scanning wifi ...");
                break;

            case RESTART:
                controlButton.setText("Restart");
                progressText.setText("Scan completed.");
                break;
        }
    }

    @Override
    public void onFinish(final ServiceType type)
    {
        // A completed batch leaves the button on RESTART with the text "Scan completed."
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switch (type)
                {
                    case COLLECTION:
                        updateButton(ButtonState.RESTART);
                        break;
                }
            }
        });
    }

    @Override
    public void onProgress(final float progress)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The value is the percentage computed in CollectionManager.advanceProgress,
                // passed through unchanged.
                progressView.setProgress(progress, true);
            }
        });
    }

    /**
     * This screen ignores scan counts.
     */
    @Override
    public void onCount(int count)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
