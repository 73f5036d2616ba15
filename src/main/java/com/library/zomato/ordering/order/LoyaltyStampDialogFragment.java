/*
 * Shows a loyalty-stamp dialog from a Loyalty object passed through the fragment arguments.
 * newInstance stores the object under "loyalty", and onCreateDialog reads it back and inflates the
 * stamp layout. It sizes paddings and margins as fractions of the screen width and fills a marker
 * row and a stamp-icon row with one entry per slot of the maximum count. Tapping the layout or the
 * dismiss view calls dismissDialog, which plays a slide-out animation and closes the dialog when
 * the animation ends. The ZAnimationInterface callbacks are empty.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Loyalty;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

public class LoyaltyStampDialogFragment extends DialogFragment implements ZAnimationInterface {

    View stampLayout;

    int width;

    int height;

    Activity mActivity;
    LayoutInflater mInflater;

    /**
     * The exit listener sets this true on animation start and false on end, and dismissDialog
     * checks it so repeated taps during the exit do not restart the slide-out.
     */
    private boolean isExitAnimationRunning = false;

    /**
     * The key "loyalty" must match the one onCreateDialog reads back, and putSerializable requires
     * Loyalty to be Serializable.
     */
    public static LoyaltyStampDialogFragment newInstance(Loyalty loyalty) {
        LoyaltyStampDialogFragment fragment = new LoyaltyStampDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("loyalty", loyalty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        mActivity = getActivity();
        // Width is the base unit for spacing: width/20 on a 1080 px wide display gives 54 px
        // paddings and margins.
        width = (mActivity).getWindowManager().getDefaultDisplay().getWidth();
        height = (mActivity).getWindowManager().getDefaultDisplay().getHeight();
        Bundle bundle = getArguments();
        final Loyalty loyalty = (Loyalty) bundle.getSerializable("loyalty");
        stampLayout = getActivity().getLayoutInflater().inflate(R.layout.ordering_layout_stamps, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(stampLayout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_black_trans_ten)));

        // Left, top and right get width/20 and the bottom gets none, so the content sits flush
        // with the dialog's lower edge.
        stampLayout.findViewById(R.id.stamp_layout_container).setPadding(width/20, width/20, width/20, 0);
        stampLayout.findViewById(R.id.stamp_layout_container).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_overshoot));

        stampLayout.findViewById(R.id.noOfStampsLayout).setPadding(0, width/20, 0, 0);
        stampLayout.findViewById(R.id.loyalty_subtext).setPadding(0, width/20, 0, 0);

        // A tap anywhere on the layout goes through the same animated dismissal as the dismiss
        // view, not straight to dialog.dismiss.
        stampLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });
        // The loyalty text view is shown only for non-null, non-blank text; otherwise it is GONE
        // so it takes no space.
        if(loyalty.getLoyaltyText() != null && loyalty.getLoyaltyText().trim().length() > 0) {
            stampLayout.findViewById(R.id.loyalty_text).setPadding(0, width/20, 0, width/20);
            stampLayout.findViewById(R.id.loyalty_text).setVisibility(View.VISIBLE);
            SpannableStringBuilder str = new SpannableStringBuilder(loyalty.getLoyaltyText());
            // Only the first occurrence of the discount text is made bold and white, because
            // indexOf returns the first match; for "Get 20% off now" with discount "20% off",
            // startIndex is 4 and the span covers 4 to 11.
            if(loyalty.getLoyaltyDiscountText().trim().length() > 0 && loyalty.getLoyaltyText().contains(loyalty.getLoyaltyDiscountText())) {
                int promoLength = loyalty.getLoyaltyDiscountText().length();
                int startIndex = loyalty.getLoyaltyText().indexOf(loyalty.getLoyaltyDiscountText());
                str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, (startIndex + promoLength), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.WHITE), startIndex, (startIndex + promoLength), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView loyaltyTextView = (TextView)stampLayout.findViewById(R.id.loyalty_text);
            loyaltyTextView.setText(str);
        } else {
            stampLayout.findViewById(R.id.loyalty_text).setVisibility(View.GONE);
        }
        TextView title = (TextView)stampLayout.findViewById(R.id.no_of_stamps);
        title.setText(loyalty.getLoyaltyHeader());
        TextView subtext = (TextView)stampLayout.findViewById(R.id.loyalty_subtext);
        subtext.setText(loyalty.getLoyalty_subtext());

        LinearLayout loyaltyLayout = (LinearLayout)stampLayout.findViewById(R.id.loyaltyLinearLayout);
        LinearLayout markerLayout = (LinearLayout)stampLayout.findViewById(R.id.markerLayout);

        ((LinearLayout.LayoutParams) loyaltyLayout.getLayoutParams()).setMargins(0, width/20, 0, 0);
        ((LinearLayout.LayoutParams) stampLayout.findViewById(R.id.dismiss_fragment).getLayoutParams()).setMargins(0, width/20, 0, width/20);
        ((RelativeLayout.LayoutParams) stampLayout.findViewById(R.id.stampDivider).getLayoutParams()).width = width/5;

        // The weight sum equals the maximum count and each child gets weight 1, so every slot
        // takes an equal share; with a maximum of 5, each marker and icon gets one fifth of the
        // row.
        markerLayout.setWeightSum(loyalty.getMaxLoyaltyCount());
        loyaltyLayout.setWeightSum(loyalty.getMaxLoyaltyCount());

        // Views that come from the inflated layout are cleared first, so the rows hold only the
        // generated children.
        loyaltyLayout.removeAllViews();
        markerLayout.removeAllViews();
        // The loop builds one triangle per slot, but only slot loyaltyCount + 1 is VISIBLE, and
        // the others are INVISIBLE so they keep their width; with count 2 of 5, the marker sits
        // over slot 3. When the count equals the maximum, no slot matches and no marker shows.
        for(int i = 1; i <= loyalty.getMaxLoyaltyCount(); i++) {
            ZTextView marker = new ZTextView(mActivity);
            marker.setTextViewType(ZTextView.TextViewType.TINY);
            // The marker turns dark yellow when exactly one stamp remains (count equals max minus
            // 1); otherwise it is grey.
            if(loyalty.getLoyaltyCount() == loyalty.getMaxLoyaltyCount() - 1)
                marker.setCustomColor(getResources().getColor(R.color.color_yellow_dark));
            else
                marker.setCustomColor(getResources().getColor(R.color.color_text_grey));
            marker.setText("\u25B2");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            marker.setLayoutParams(params);
            marker.setGravity(Gravity.CENTER);
            if(i == loyalty.getLoyaltyCount() + 1)
                marker.setVisibility(View.VISIBLE);
            else
                marker.setVisibility(View.INVISIBLE);
            markerLayout.addView(marker);
        }
        // Earned slots 1 to count are green, an unearned last slot is dark yellow, and the rest
        // are grey; count 2 of 5 gives green, green, grey, grey, yellow.
        for(int i = 1; i <= loyalty.getMaxLoyaltyCount(); i++) {
            IconFont iconFont = new IconFont(mActivity);
            iconFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.iconfont_size));
            iconFont.setText(mActivity.getString(R.string.zicon_loyalty_empty));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            iconFont.setGravity(Gravity.CENTER);
            iconFont.setLayoutParams(params);
            if(i <= loyalty.getLoyaltyCount()) {
                iconFont.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            } else if(i == loyalty.getMaxLoyaltyCount()) {
                iconFont.setTextColor(mActivity.getResources().getColor(R.color.color_yellow_dark));
            } else {
                iconFont.setTextColor(mActivity.getResources().getColor(R.color.color_text_grey));
            }
            loyaltyLayout.addView(iconFont);
        }
        // The dismiss view uses the same animated path as a tap on the layout.
        stampLayout.findViewById(R.id.dismiss_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });
        return dialog;
    }

    /**
     * Does nothing while no layout exists or an exit is running. Otherwise it slides the container
     * out, and dialog.dismiss runs only in onAnimationEnd, so the dialog stays visible for the
     * whole slide.
     */
    private void dismissDialog(final Dialog dialog) {
        if(stampLayout != null && !isExitAnimationRunning) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isExitAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dialog.dismiss();
                    isExitAnimationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            stampLayout.findViewById(R.id.stamp_layout_container).startAnimation(animation);
        }
    }

    /**
     * All three ZAnimationInterface callbacks are left empty.
     */
    @Override
    public void beforeAnimation(View ani, int state) {

    }

    @Override
    public void duringAnimation(View ani, int state) {

    }

    @Override
    public void afterAnimation(View ani, int state) {

    }
}
