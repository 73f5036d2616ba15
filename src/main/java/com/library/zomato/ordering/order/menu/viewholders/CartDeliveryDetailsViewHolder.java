/*
 * Binds the cart's delivery-details row to the "application_settings" preferences. The name field
 * writes delivery_alias as the user types. bind reads the alias, the phone number and
 * is_phone_verified back into the views, then lets the callbacks fill in or hide the address part.
 * The watcher and bind meet at the stored alias: bind sets the field only when it differs, and the
 * watcher skips the write when the text already matches, so a rebind neither saves again nor fires
 * the name event. Taps on the phone and the address go to CartFragmentCallbacks, which may be
 * null.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

/**
 * "Your delivery details" row of the cart: the name the order goes out under (stored as
 * delivery_alias), the verified phone number and the delivery address. A tap on the phone starts
 * phone verification, a tap on the address opens address selection.
 */
public class CartDeliveryDetailsViewHolder extends RecyclerView.ViewHolder {

    private Activity mActivity;
    private CartFragmentCallbacks mCartFragmentCallbacks;
    private SharedPreferences prefs;
    private int width;
    /**
     * Kept per view holder, so the name-change event goes out at most once for each holder
     * instance.
     */
    private boolean nameChangeTracked = false;

    //layout
    public EditText name;
    public IconFont icon1;
    public View phoneNumberContainer;
    public ZTextView phone;
    public IconFont icon2;
    public View selectAddressContainer;
    public ZTextView tvSelectAddress;
    public IconFont icon3;

    public CartDeliveryDetailsViewHolder(View parent, Activity activity, CartFragmentCallbacks callbacks, int width) {
        super(parent);
        mActivity = activity;
        mCartFragmentCallbacks = callbacks;
        this.width = width;
        // Mode 0 is MODE_PRIVATE; this is the same preferences file from which ZUtil reads uid.
        prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);

        //layout
        name = (EditText) parent.findViewById(R.id.delivery_name);
        icon1 = (IconFont) parent.findViewById(R.id.delivery_name_icon);
        phoneNumberContainer = parent.findViewById(R.id.delivery_phone_container);
        phone = (ZTextView) parent.findViewById(R.id.delivery_phone);
        icon2 = (IconFont) parent.findViewById(R.id.delivery_phone_icon);
        selectAddressContainer = parent.findViewById(R.id.delivery_address_container);
        tvSelectAddress = (ZTextView) parent.findViewById(R.id.delivery_address);
        icon3 = (IconFont) parent.findViewById(R.id.delivery_address_icon);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString().trim();
                // Both sides are trimmed, so typing "Sam " over a stored "Sam" writes nothing and
                // sends no event.
                if (alias.equals(prefs.getString("delivery_alias", "").trim())) {
                    return;
                }
                // An emptied field stores "", which clears the alias for the next bind.
                prefs.edit().putString("delivery_alias", alias).apply();
                // Only the first real change sends the event; the flag is set before the call.
                if (!nameChangeTracked && mCartFragmentCallbacks != null) {
                    nameChangeTracked = true;
                    mCartFragmentCallbacks.sendO2NameChangedJumboEvent();
                }
            }
        });
        phoneNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCartFragmentCallbacks != null) {
                    mCartFragmentCallbacks.verifyPhone();
                }
            }
        });
        selectAddressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCartFragmentCallbacks != null) {
                    mCartFragmentCallbacks.selectAddressInFlow();
                }
            }
        });
    }

    public void bind() {
        String alias = prefs.getString("delivery_alias", "").trim();
        // setText would fire afterTextChanged and move the cursor, so the field is touched only
        // when the stored alias differs from it.
        if (!alias.equals(name.getText().toString().trim())) {
            name.setText(alias);
        }

        String phoneNumber = prefs.getString("phone", "").trim();
        // The number is shown only when it is verified and non-empty; otherwise a red "verify"
        // prompt invites the tap that starts verification.
        if (prefs.getBoolean("is_phone_verified", false) && phoneNumber.length() > 0) {
            phone.setText(phoneNumber);
            phone.setTextColor(mActivity.getResources().getColor(R.color.color_textview_primarytext));
            icon2.setTextColor(mActivity.getResources().getColor(R.color.color_textview_primarytext));
        } else {
            phone.setText(mActivity.getResources().getString(R.string.verify_phone_number));
            phone.setTextColor(mActivity.getResources().getColor(R.color.color_red));
            icon2.setTextColor(mActivity.getResources().getColor(R.color.color_red));
        }

        if (mCartFragmentCallbacks != null) {
            // The address text is filled first, then the same callbacks may hide the whole address
            // container for pickup or vendor orders.
            mCartFragmentCallbacks.updateAddressInCart(this);
            mCartFragmentCallbacks.hideAddressContainerForPickupOrVendor(this);
        }
    }
}
