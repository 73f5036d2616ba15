/*
 * Loads the signed-in user's referral offer in the background and fills the title, description and
 * promo code, or shows an error view whose retry loads again; the share button appears only after
 * a successful load.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.api.RequestWrapper;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.library.payments.referral.Referral;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;


/**
 * Free meals for inviting friends: the signed-in user's referral offer and code from the server,
 * and a share of the invitation text.
 */
public class ReferralFragment extends ZomatoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordering_referral_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load();
    }

    /**
     * Runs on creation and from the error view's retry: each request first shows the spinner and
     * hides any earlier error.
     */
    private void load() {
        getView().findViewById(R.id.referral_progress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.no_content_layout).setVisibility(View.GONE);
        new AsyncTask<Void, Void, Referral>() {
            @Override
            protected Referral doInBackground(Void... voids) {
                String reply = RequestWrapper.fetchString(ApiClient.getBaseUrl() + "order/referral.json?" + ApiParams.getQueryString());
                // No reply from the request means failure; null here leads to the error view.
                if (reply == null) {
                    return null;
                }
                try {
                    // The offer is read from the reply's "response" member; a reply that is not a
                    // JSON object, or that does not fit Referral, throws, is logged and gives
                    // null.
                    return OrderGsonParser.replyGson().fromJson(new JsonParser().parse(reply).getAsJsonObject().get("response"), Referral.class);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Referral referral) {
                // The reply can arrive after the fragment has left its activity, when there is no
                // view to fill.
                if (!isAdded()) {
                    return;
                }
                View view = getView();
                view.findViewById(R.id.referral_progress).setVisibility(View.GONE);
                if (referral == null) {
                    NoContentView error = (NoContentView) view.findViewById(R.id.no_content_layout);
                    // The error view's type follows the connection: 1 while a network is
                    // available, 0 without one.
                    error.setNoContentViewType(ApiParams.isNetworkAvailable(getActivity()) ? 1 : 0);
                    error.setOnRefreshClickListener(new RefreshClickListener() {
                        @Override
                        public void onClick(@Nullable View v) {
                            // Retrying runs the whole load again with a new background task.
                            load();
                        }
                    });
                    error.setVisibility(View.VISIBLE);
                    return;
                }
                ((TextView) view.findViewById(R.id.free_meal_title)).setText(referral.getTitle());
                ((TextView) view.findViewById(R.id.free_meal_desc)).setText(referral.getDescription());
                ((TextView) view.findViewById(R.id.free_meal_promocode_text)).setText(referral.getPromoCode());
                View share = view.findViewById(R.id.referral_share);
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the referral's share text as plain text through the system
                        // chooser, titled with the share string.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, referral.getShareText());
                        startActivity(Intent.createChooser(send, getString(R.string.checkout_share_code)));
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets ZFragmentContainerActivity pop its back stack or close as usual.
        return false;
    }
}
