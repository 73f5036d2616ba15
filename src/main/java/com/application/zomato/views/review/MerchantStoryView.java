/*
 * Drives the call and share buttons under a merchant story. The constructor takes a LinearLayout
 * root and finds both button containers. bind stores the two listeners, shows the root and then
 * configures each button, showing it only when it has usable data. The click handlers read the
 * listener fields at tap time, so the listeners from the latest bind are the ones notified.
 */
package com.application.zomato.views.review;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.zomato.util.ResourceUtils;

public class MerchantStoryView {
    private LinearLayout root;
    private RelativeLayout callContainer;
    private RelativeLayout shareContainer;
    private Context context;
    private CallClickListener callClickListener;
    private ShareListener shareListener;

    public MerchantStoryView(View root) {
        this.context = root.getContext();
        // The root is cast here, so it must be a LinearLayout.
        this.root = (LinearLayout) root;
        callContainer = (RelativeLayout) this.root.findViewById(R.id.feed_merchant_story_call_container);
        shareContainer = (RelativeLayout) this.root.findViewById(R.id.feed_merchant_story_share_container);

    }

    public void bind(final int position, final int callType, final String callid, final String shareText, ShareListener shareListener, CallClickListener callClickListener) {
        this.shareListener = shareListener;
        this.callClickListener = callClickListener;
        root.setVisibility(View.VISIBLE);
        setupCallButton(callType, callid, position);
        setupShareButton(shareText);
    }

    private void setupShareButton(final String shareText) {
        // Empty share text hides the button and attaches no handler.
        if(!TextUtils.isEmpty(shareText)) {
            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Opens the system chooser with a plain-text send intent. It then notifies the
                    // share listener if one was set.
                    Intent Shareintent = new Intent(Intent.ACTION_SEND);
                    Shareintent.setType("text/plain");
                    Shareintent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    context.startActivity(Intent.createChooser(Shareintent, ResourceUtils.getString(R.string.toast_share_longpress)));
                    if(shareListener != null) {
                        shareListener.onShare();
                    }

                }
            });
            shareContainer.setVisibility(View.VISIBLE);
        } else {
            shareContainer.setVisibility(View.GONE);
        }
    }

    private void setupCallButton(final int callType, final String callid, final int position) {
        // A call id needs more than five characters after trimming: "12345" hides the button and
        // "123456" shows it.
        if(!TextUtils.isEmpty(callid) && callid.trim().length() > 5) {
            callContainer.setVisibility(View.VISIBLE);
            callContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the type, the id and the list position captured at bind time.
                    if (callClickListener != null) {
                        callClickListener.onCallClicked(callType, callid, position);
                    }
                }
            });
        } else {
            callContainer.setVisibility(View.GONE);
        }

    }

    public void setMargins(int l, int t, int r, int b) {
        // Edits the root's existing params in place, so the root must already sit in a
        // LinearLayout with params assigned.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
        params.setMargins(l, t, r, b);
        root.setLayoutParams(params);
    }

    public void setVisibility(int visibility) {
        root.setVisibility(visibility);
    }

    public int getVisibility() {
        return root.getVisibility();
    }

    public interface CallClickListener {
        void onCallClicked(int type, String number, int position);
    }

    public interface ShareListener {
        void onShare();
    }
}
