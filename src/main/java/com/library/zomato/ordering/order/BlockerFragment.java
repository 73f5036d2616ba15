/*
 * Fills the blocker screen from the fragment arguments. The message text falls back to a string
 * resource when blank. A support row is shown only when an email is given, and it opens a mail-app
 * chooser addressed to that email.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.util.StringUtils;

/**
 * Shown when the ordering config says the user is blocked: the server's "blocker_message" (or a
 * plain one) and, when the config names one, a way to write to "support_email".
 */
public class BlockerFragment extends ZomatoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordering_blocker, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String message = getArguments().getString("blocker_message");
        final String email = getArguments().getString("support_email");
        ((TextView) getView().findViewById(R.id.blocker_message)).setText(StringUtils.isBlank(message) ? getString(R.string.checkout_blocked_message) : message);
        View support = getView().findViewById(R.id.blocker_support);
        // The listener below is set either way, but a gone row takes no taps, so a user tap only
        // sends to a non-blank address.
        support.setVisibility(StringUtils.isBlank(email) ? View.GONE : View.VISIBLE);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI narrows the chooser to email apps.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)), getString(R.string.checkout_write_to_support)));
            }
        });
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
