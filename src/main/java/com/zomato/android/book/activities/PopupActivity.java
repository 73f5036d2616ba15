/*
 * Picks one of two popup fragments from the launching extras and places it in the layout's
 * container, handing it the order id, the is_medio_support flag and its own data object.
 */
package com.zomato.android.book.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zomato.android.book.R;
import com.zomato.android.book.models.CancelReasons;
import com.zomato.android.book.models.UserSeated;
import com.zomato.android.book.rating.RateReasonFragment;
import com.zomato.android.book.rating.RatingFragment2;

/**
 * Hosts the booking popups: "flow" 0 asks for cancellation reasons, 1 asks whether the user is
 * seated. The fragment sets the result and closes the screen.
 */
public class PopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_layout);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no order to ask about, so the screen closes at once.
        if (extras == null) {
            finish();
            return;
        }
        // On a rebuild the fragment manager restores the fragment it already holds, so adding one
        // again would put a second fragment over it.
        if (savedInstanceState == null) {
            String orderId = extras.getString("order_id");
            boolean isMedioSupport = extras.getBoolean("is_medio_support");
            // Any "flow" other than 1 opens the reasons fragment, including a missing key, since
            // getInt then gives 0.
            Fragment fragment = extras.getInt("flow") == 1
                    ? RatingFragment2.newInstance(orderId, isMedioSupport, (UserSeated) extras.getSerializable("user_seated"))
                    : RateReasonFragment.newInstance(orderId, isMedioSupport, (CancelReasons) extras.getSerializable("cancel_reasons"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }
    }
}
