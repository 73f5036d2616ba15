/*
 * Binds a ContactInfo's title, description and call number to three text views found under a given
 * root, hiding each view whose value is empty. bind may also attach a click handler to the call
 * number.
 */
package com.application.zomato.views.review;

import android.text.TextUtils;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.model.ContactInfo;
import com.zomato.ui.android.TextViews.ZTextView;

public class ContactInfoView {

    private View rootView;
    private ZTextView titleView;
    private ZTextView descriptionView;
    private ZTextView callNumberView;

    public ContactInfoView(View view) {
        this.rootView = view;
        titleView = (ZTextView) view.findViewById(R.id.title);
        descriptionView = (ZTextView) view.findViewById(R.id.description);
        callNumberView = (ZTextView) view.findViewById(R.id.call_number);
    }

    /**
     * A null contactInfo leaves the views as they were. A null listener keeps whatever handler was
     * set before.
     */
    public void bind(ContactInfo contactInfo, View.OnClickListener onClickListener) {
        if(contactInfo != null) {
            setTextOrHide(titleView, contactInfo.getTitle());
            setTextOrHide(descriptionView, contactInfo.getDescription());
            setTextOrHide(callNumberView, contactInfo.getCallNumber());
            if(onClickListener != null) {
                callNumberView.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Null and empty strings both hide the view. A view missing from the layout is skipped.
     */
    private void setTextOrHide(ZTextView textView, String value) {
        if(textView != null && !TextUtils.isEmpty(value)) {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        } else if(textView != null) {
            textView.setVisibility(View.GONE);
        }
    }
}
