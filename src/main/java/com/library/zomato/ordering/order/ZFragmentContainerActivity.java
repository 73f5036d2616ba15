package com.library.zomato.ordering.order;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.order.payments.PaymentsFragment;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.util.ResourceUtils;

/**
 * Opens one ordering screen, chosen by a boolean extra named after it (for example
 * "PaymentDetailsFragment" = true), and hands it the launch extras as its arguments. The back key
 * and results from later screens go to that screen first.
 */
public class ZFragmentContainerActivity extends BaseAppCompactActivity {

    public static final String FRAGMENT_TAG = "ZFragmentContainerFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_fragment_container);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        Fragment fragment = null;
        String title = "";
        if (extras.getBoolean("PaymentDetailsFragment", false)) {
            fragment = new PaymentsFragment();
            title = ResourceUtils.getString(R.string.complete_payment);
        } else if (extras.getBoolean("OrderStatusFragment", false)) {
            fragment = new OrderStatusFragment();
            title = ResourceUtils.getString(R.string.order_status_2);
        } else if (extras.getBoolean("ChatInitiationFragment", false)) {
            fragment = new ChatInitiationFragment();
            title = ResourceUtils.getString(R.string.ordersdk_chat_with_us);
        }

        if (fragment == null) {
            finish();
            return;
        }
        setUpActionBar(title);

        if (savedInstanceState == null) {
            fragment.setArguments(extras);
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    private void setUpActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof ZomatoFragment && ((ZomatoFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
