/*
 * Renders a list of vendor offers into a LinearLayout row inside a RecyclerView, with one inflated
 * snippet per usable offer. bind rebuilds the row's children from scratch and uses shouldAddView
 * to drop unusable entries. getOfferSnippet fills each snippet and wires a tap on its promo code
 * area to the supplied VendorOfferTapInterface, which receives the voucher code.
 */
package com.library.zomato.ordering.viewHolders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.VendorOffer;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.List;

public class ZVendorOfferViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    /**
     * The item view itself, kept as its concrete LinearLayout so snippets can be appended to it
     * directly.
     */
    private LinearLayout root;

    public ZVendorOfferViewHolder(@NonNull LinearLayout itemView) {
        super(itemView);
        this.mContext = itemView.getContext();
        this.root = itemView;
    }

    /**
     * A null or empty list only hides the row, and existing children stay attached until a later
     * non-empty bind clears them. Every position except the final list index gets a separator, and
     * the final one gets it only when shouldAddSeparatorToTheLast is true. The check uses the list
     * index, so if the final entry is skipped the snippet before it still keeps its separator.
     */
    public void bind(List<VendorOffer.Container> offers, final VendorOfferTapInterface vendorOfferTapInterface, boolean shouldAddSeparatorToTheLast) {
        if (!CollectionUtils.isNullOrEmpty(offers)) {
            // Holders are reused, so the row is cleared first; without this, snippets from an
            // earlier bind would pile up.
            root.removeAllViews();
            root.setVisibility(View.VISIBLE);
            for (int i=0; i<offers.size(); i++) {

                // A null container leaves offer null, which shouldAddView then rejects.
                VendorOffer offer = null;

                if (offers.get(i) != null) {
                    offer = offers.get(i).getOffer();
                }

                if (!shouldAddView(offer)) {
                    continue;
                }

                View view = getOfferSnippet(offer, vendorOfferTapInterface, i != offers.size() - 1 || shouldAddSeparatorToTheLast);
                if (view != null)
                    root.addView(view);
            }
        } else {
            root.setVisibility(View.GONE);
        }
    }

    @NonNull
    private View getOfferSnippet(VendorOffer offer, final VendorOfferTapInterface vendorOfferTapInterface, boolean addSeparator) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.ordering_vendor_offer_snippet, null);

        final String templateText = offer.getTemplateText();
        final String offerText = offer.getOfferText();
        String disclaimerText = offer.getDisclaimerText();
        final String voucherCode = offer.getVoucherCode();

        ZTextView tvPromoCode = (ZTextView) view.findViewById(R.id.tv_promocode_text);
        tvPromoCode.setText(voucherCode);

        if (TextUtils.isEmpty(templateText) || TextUtils.isEmpty(offerText)) {
            view.findViewById(R.id.tv_offer_text).setVisibility(View.GONE);
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(offer.getOfferText());

            // Only the first occurrence of the template text is colored. For example, offer text
            // "Get 20% off" with template "20% off" gives start 4 and end 11, so the span covers
            // exactly those seven characters. If the template is absent, the text is shown with no
            // color.
            if (offerText.indexOf(templateText) > -1) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ResourceUtils.getColor(R.color.color_green));
                int startIndex = offerText.indexOf(templateText);
                int endIndex = startIndex + templateText.length();

                spannableStringBuilder.setSpan(foregroundColorSpan, startIndex, endIndex, 0);
            }
            ZTextView tvPromoText = (ZTextView) view.findViewById(R.id.tv_offer_text);
            tvPromoText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }

        if (!TextUtils.isEmpty(disclaimerText)) {
            ZTextView tvDisclaimerText = (ZTextView) view.findViewById(R.id.tv_disclaimer_text);
            tvDisclaimerText.setText(offer.getDisclaimerText());
        } else {
            view.findViewById(R.id.tv_disclaimer_text).setVisibility(View.GONE);
        }

        // The tap area is the promo code container, not the whole snippet, and the callback gets
        // the voucher code captured above.
        view.findViewById(R.id.promocode_text_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vendorOfferTapInterface.onTapped(voucherCode);
            }
        });

        if (!addSeparator) {
            view.findViewById(R.id.offer_snippet_separator).setVisibility(View.GONE);
        }



        return view;
    }

    /**
     * Accepts only a non-null offer with a positive vendor id and a non-empty voucher code, so
     * every snippet built has a code to show and to report on tap.
     */
    private boolean shouldAddView(VendorOffer offer) {

        if (offer == null) {
            return false;
        }

        if (offer.getVendorId() > 0 && !TextUtils.isEmpty(offer.getVoucherCode())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Implemented by the owner of the holder to react when a user taps an offer's promo code.
     */
    public interface VendorOfferTapInterface {
        void onTapped(String offerCode);
    }
}
