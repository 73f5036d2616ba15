/*
 * Renders the cart's bill summary inside a recycler view row from a list of BillInfo entries. The
 * constructor looks up the fixed rows of the payments layout and styles them once. Each bind
 * passes entries to setCostInfo, which routes each by type into a fixed row (restaurant total,
 * total, subtotal) or into a newly inflated extra cost row, and sums dish, bogo dish and discount
 * amounts for a total savings row. The taxes and charges row opens an item dialog and logs an
 * analytics event. A progress view and the summary container swap visibility by the resetting
 * flag.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.menu.adapter.CartRecyclerViewAdapter;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.treats.ZTreatsCustomDialog;
import com.library.zomato.ordering.utils.DottedUnderlineSpan;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.PaymentsResources;
import com.zomato.library.payments.common.CurrencyFormatter;
import com.zomato.library.payments.paymentdetails.BillInfo;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.dialog.CustomDialog;

import java.util.ArrayList;

/**
 * View references are resolved once in the constructor, so repeated binds only change text and
 * visibility on the same views.
 */
public class CartCostInfoViewHolder extends RecyclerView.ViewHolder {
    protected View costBillAmountContainer;
    View costZCreditsContainer;
    View costTotalAmountContainer;
    View totalSavingsContainer;
    View costRestaurantTotalAmountContainer;
    View totalSavingsSeperator;
    View totalAmountSeperator;
    View restaurantTotalAmountSeperator;
    protected View progessView;
    /**
     * Written from the last total_user or total_cost entry seen in setCostInfo; a bind with no
     * such entry leaves the earlier value in place.
     */
    private double mTotalAmount;
    protected View billSummaryContainer;
    private LayoutInflater mInflater;
    private View rootView;
    private Activity mActivity;
    private CartFragmentCallbacks mCartFragmentCallbacks;
    /**
     * Starts as an empty ZMenuInfo so it is non-null when no data callbacks are given; the
     * constructor replaces it with whatever getMenu returns.
     */
    private ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    private CartRecyclerViewAdapter.CartAdapterListener mCartAdapterListener;


    public CartCostInfoViewHolder(View itemView, Activity activity, CartFragmentCallbacks mCartFragmentCallbacks,
                                  DeliveryMenuActivityDataCallbacks dmaDataCallbacks, CartRecyclerViewAdapter.CartAdapterListener cartAdapterListener, int position) {
        super(itemView);
        mActivity = activity;
        this.mCartFragmentCallbacks = mCartFragmentCallbacks;
        this.dmaDataCallbacks = dmaDataCallbacks;
        this.mCartAdapterListener = cartAdapterListener;
        // The inflater comes from the activity, so the activity must be non-null; it is later used
        // to inflate one row per extra cost entry.
        mInflater = LayoutInflater.from(mActivity);
        if (this.dmaDataCallbacks != null) {
            deliveryMenuInfo = this.dmaDataCallbacks.getMenu();
        }
        rootView = itemView;

        // The item view must contain this container, because setupCostInfoViews looks up every
        // fixed row inside it without a null check.
        billSummaryContainer = itemView.findViewById(PaymentsResources.id.cost_container);
        progessView = itemView.findViewById(R.id.progress_view);

        // Must run after billSummaryContainer is assigned just above, since each lookup inside it
        // starts from that container.
        setupCostInfoViews();
    }

    /**
     * Resolves each fixed row and separator inside the summary container and applies one-time
     * styling: bold black text for the bill, total and restaurant total rows, and the bogo color
     * for the savings row.
     */
    private void setupCostInfoViews() {
        costZCreditsContainer = billSummaryContainer.findViewById(PaymentsResources.id.zcredits_container);
        costBillAmountContainer = billSummaryContainer.findViewById(PaymentsResources.id.bill_amount_container);
        costTotalAmountContainer = billSummaryContainer.findViewById(PaymentsResources.id.total_amount_container);
        costRestaurantTotalAmountContainer = billSummaryContainer.findViewById(PaymentsResources.id.restaurant_total_amount_container);
        totalSavingsContainer = billSummaryContainer.findViewById(PaymentsResources.id.total_savings_container);
        totalSavingsSeperator = billSummaryContainer.findViewById(PaymentsResources.id.total_savings_separator);
        totalAmountSeperator = billSummaryContainer.findViewById(PaymentsResources.id.total_amount_separator);
        restaurantTotalAmountSeperator = billSummaryContainer.findViewById(PaymentsResources.id.restaurant_total_amount_separator);
        ((LinearLayout.LayoutParams) totalAmountSeperator.getLayoutParams()).setMargins(0, ResourceUtils.getDimensionPixelSize(PaymentsResources.dimen.padding_medium), 0, 0);
        ((LinearLayout.LayoutParams) restaurantTotalAmountSeperator.getLayoutParams()).setMargins(0, ResourceUtils.getDimensionPixelSize(PaymentsResources.dimen.padding_medium), 0, 0);
        // The separator margins just above cast layout params to LinearLayout params, so the
        // separators must sit directly in a LinearLayout; the medium padding set here on the total
        // row is cleared later by setCostInfo when no subtotal entry arrives.
        costTotalAmountContainer.setPadding(0, ResourceUtils.getDimensionPixelSize(PaymentsResources.dimen.padding_medium), 0, 0);
        costRestaurantTotalAmountContainer.setPadding(0, ResourceUtils.getDimensionPixelSize(PaymentsResources.dimen.padding_medium), 0, 0);
        ((TextView) costTotalAmountContainer.findViewById(PaymentsResources.id.cost_text)).setText(ResourceUtils.getString(PaymentsResources.string.payment_total));
        ((TextView) costZCreditsContainer.findViewById(PaymentsResources.id.cost_text)).setText(ResourceUtils.getString(PaymentsResources.string.payment_credits_used));
        ((ZTextView) costBillAmountContainer.findViewById(PaymentsResources.id.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.ColorType.BLACK);
        ((ZTextView) costBillAmountContainer.findViewById(PaymentsResources.id.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.ColorType.BLACK);
        ((ZTextView) costTotalAmountContainer.findViewById(PaymentsResources.id.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.ColorType.BLACK);
        ((ZTextView) costTotalAmountContainer.findViewById(PaymentsResources.id.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.ColorType.BLACK);
        ((ZTextView) costRestaurantTotalAmountContainer.findViewById(PaymentsResources.id.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.ColorType.BLACK);
        ((ZTextView) costRestaurantTotalAmountContainer.findViewById(PaymentsResources.id.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.ColorType.BLACK);

        // The credits row is hidden here and never shown again in this class; the savings row and
        // its separator are switched later by setCostInfo.
        costZCreditsContainer.setVisibility(View.GONE);
        totalSavingsContainer.setVisibility(View.GONE);
        totalSavingsSeperator.setVisibility(View.GONE);

        ((ZTextView) totalSavingsContainer.findViewById(PaymentsResources.id.cost_text)).setText(ResourceUtils.getString(PaymentsResources.string.payment_bogo_your_total_savings));
        ((ZTextView) totalSavingsContainer.findViewById(PaymentsResources.id.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.ColorType.CUSTOM);
        ((ZTextView) totalSavingsContainer.findViewById(PaymentsResources.id.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.ColorType.CUSTOM);
        ((ZTextView) totalSavingsContainer.findViewById(PaymentsResources.id.cost_text)).setCustomColor(ResourceUtils.getColor(PaymentsResources.color.bogo_featured_color));
        ((ZTextView) totalSavingsContainer.findViewById(PaymentsResources.id.cost)).setCustomColor(ResourceUtils.getColor(PaymentsResources.color.bogo_featured_color));
    }

    /**
     * This function sets the cost info in the bill summary of the cart
     *
     * @param costPopUpItems costPopupItems is the array shown in the taxes and charges pop up.
     */

    public void bind(ArrayList<BillInfo> costInfoItems, ArrayList<OrderItem> costPopUpItems, boolean isResetting) {
        // Entries are applied only when the list is non-null and non-empty; otherwise the rows
        // from the previous bind stay as they were, yet the loader switch below still runs.
        if (costInfoItems != null && !costInfoItems.isEmpty() && billSummaryContainer != null) {
            // findViewById returns the view itself when its own id matches, and
            // billSummaryContainer was found by this same id, so this shows the container itself;
            // toggleLoaderVisibility below may hide it again.
            billSummaryContainer.findViewById(PaymentsResources.id.cost_container).setVisibility(View.VISIBLE);
            setCostInfo(billSummaryContainer, costInfoItems, costPopUpItems);
        }
        // Runs even when nothing was set: resetting true shows the progress view and hides the
        // summary, false does the reverse.
        toggleLoaderVisibility(isResetting);
    }

    /**
     * This function sets a single cost item in the bill summary of the cart
     *
     * @param billInfo the cost item to show
     */

    public void bind(BillInfo billInfo, boolean isResetting) {
        // Wraps the single entry in a list so it takes the same setCostInfo path; billInfo must be
        // non-null, since setCostInfo calls getType on every entry.
        ArrayList<BillInfo> costInfoItems = new ArrayList<>();
        costInfoItems.add(billInfo);
        // The pop-up list stays empty, so a taxes_and_charges entry bound here opens a dialog with
        // no items.
        ArrayList<OrderItem> itemsForPopUp = new ArrayList<>();
        // Whenever setCostInfo runs it sets this separator and padding again from whether a
        // subtotal entry is present, so these two lines decide the result only when it does not
        // run.
        totalAmountSeperator.setVisibility(View.GONE);
        costTotalAmountContainer.setPadding(0, 0, 0, 0);
        if (costInfoItems != null && !costInfoItems.isEmpty() && billSummaryContainer != null) {
            billSummaryContainer.findViewById(PaymentsResources.id.cost_container).setVisibility(View.VISIBLE);
            setCostInfo(billSummaryContainer, costInfoItems, itemsForPopUp);
        }
        // Unlike the list bind, this leaves the progress view alone and only shows or hides the
        // summary container.
        toggleViewVisibility(isResetting);
    }

    public void toggleLoaderVisibility(boolean isResetting) {
        // Keeps the progress view and the summary container mutually exclusive: exactly one of
        // them is visible after this call.
        if(isResetting) {
            progessView.setVisibility(View.VISIBLE);
            billSummaryContainer.setVisibility(View.GONE);
        } else {
            progessView.setVisibility(View.GONE);
            billSummaryContainer.setVisibility(View.VISIBLE);
        }
    }

    public void toggleViewVisibility(boolean isResetting) {
        // Changes only the summary container, leaving the progress view as an earlier
        // toggleLoaderVisibility call set it.
        if(isResetting) {
            billSummaryContainer.setVisibility(View.GONE);
        } else {
            billSummaryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param billSummaryView is the containing view for billSummary
     * @param costInfoItems   is the list of cost items to show
     * @param costPopUpItems  costPopupItems is the array shown in the taxes and charges pop up.
     */


    private void setCostInfo(View billSummaryView, ArrayList<BillInfo> costInfoItems, final ArrayList<OrderItem> costPopUpItems) {
        ((ViewGroup) billSummaryView.findViewById(PaymentsResources.id.extra_costs_container)).removeAllViews();
        // The extra costs container was just emptied, so each call rebuilds the inflated rows from
        // scratch instead of adding to the previous bind's rows; the fixed rows are overwritten in
        // place and shown or hidden by the flags set in the loop.
        if (costInfoItems != null && costInfoItems.size() > 0) {
            // Each flag records whether an entry of its type appeared in this list; with several
            // entries of one fixed type the last one's text wins.
            boolean billAmount = false;
            boolean totalCost = false;
            boolean restaurantTotalCost = false;
            boolean seperatortotalCost = false;
            // savings collects discount-type amounts; the two food totals differ only by bogo_dish
            // amounts, which go into the second total alone.
            double savings = 0;
            double totalFoodPrice = 0;
            double totalFoodPriceWithoutBogo = 0;

            for (final BillInfo billInfo : costInfoItems) {
                // Types are compared with the literal first and ignoring case, so a null type
                // matches no branch and falls through to an extra cost row.
                if ("restaurant_total".equalsIgnoreCase(billInfo.getType())) {
                    restaurantTotalCost = true;
                    ((TextView) costRestaurantTotalAmountContainer.findViewById(PaymentsResources.id.cost)).setText(billInfo.getFormattedAmount());
                    ((TextView) costRestaurantTotalAmountContainer.findViewById(PaymentsResources.id.cost_text)).setText(billInfo.getTitle());
                } else if ("total_user".equalsIgnoreCase(billInfo.getType()) || "total_cost".equalsIgnoreCase(billInfo.getType())) {
                    totalCost = true;
                    // A later total entry in the same list replaces this value.
                    mTotalAmount = billInfo.getAmount();
                    ((TextView) costTotalAmountContainer.findViewById(PaymentsResources.id.cost)).setText(billInfo.getFormattedAmount());
                    ((TextView) costTotalAmountContainer.findViewById(PaymentsResources.id.cost_text)).setText(billInfo.getTitle());
                } else if ("subtotal".equalsIgnoreCase(billInfo.getType()) || "subtotal2".equalsIgnoreCase(billInfo.getType())) {
                    // Both subtotal types fill the bill amount row and also turn on the separator
                    // and top padding above the total row.
                    seperatortotalCost = true;
                    ((TextView) costBillAmountContainer.findViewById(PaymentsResources.id.cost)).setText(billInfo.getFormattedAmount());
                    ((TextView) costBillAmountContainer.findViewById(PaymentsResources.id.cost_text)).setText(billInfo.getTitle());
                    billAmount = true;
                } else if ("dish".equalsIgnoreCase(billInfo.getType())) {
                    // dish adds to both food totals while bogo_dish adds only to the total without
                    // bogo, so their difference is the bogo discount; for example dish 200 and
                    // bogo_dish 150 give totals 200 and 350, so bogoSavings is 150.
                    totalFoodPrice += billInfo.getAmount();
                    totalFoodPriceWithoutBogo += billInfo.getAmount();
                } else if ("bogo_dish".equalsIgnoreCase(billInfo.getType())) {
                    totalFoodPriceWithoutBogo += billInfo.getAmount();
                } else {
                    // Inflating with a null parent drops the XML root's layout attributes, so
                    // addView supplies the container's default params; each row is added at index
                    // 0, so rows show in reverse list order: entries A then B display as B above
                    // A.
                    final View extraCostSnippet = mInflater.inflate(PaymentsResources.layout.zpayments_cost_snippet, null);
                    extraCostSnippet.setPadding(0, ResourceUtils.getDimensionPixelSize(PaymentsResources.dimen.padding_small), 0, 0);
                    ((TextView) extraCostSnippet.findViewById(PaymentsResources.id.cost)).setText(billInfo.getFormattedAmount());
                    ((TextView) extraCostSnippet.findViewById(PaymentsResources.id.cost_text)).setText(billInfo.getTitle());
                    // Discount amounts are added exactly as getAmount returns them, sign
                    // unchanged.
                    if (isDiscountType(billInfo)) {
                        savings += billInfo.getAmount();
                    }

                    // Only extra rows turn red and only salt_discount rows turn green; the other
                    // discount types count toward savings but keep their default colors.
                    if ("extra".equalsIgnoreCase(billInfo.getType())) {
                        ((TextView) extraCostSnippet.findViewById(PaymentsResources.id.cost)).setTextColor(ResourceUtils.getColor(PaymentsResources.color.color_red));
                        ((TextView) extraCostSnippet.findViewById(PaymentsResources.id.cost_text)).setTextColor(ResourceUtils.getColor(PaymentsResources.color.color_red));
                    } else if ("salt_discount".equalsIgnoreCase(billInfo.getType())) {
                        ((TextView) extraCostSnippet.findViewById(PaymentsResources.id.cost)).setTextColor(ResourceUtils.getColor(PaymentsResources.color.color_green));
                        ((TextView) extraCostSnippet.findViewById(PaymentsResources.id.cost_text)).setTextColor(ResourceUtils.getColor(PaymentsResources.color.color_green));
                    } else if ("taxes_and_charges".equalsIgnoreCase(billInfo.getType())) {
                        ((ZTextView) extraCostSnippet.findViewById(PaymentsResources.id.cost_text)).setText(getSpannableString(billInfo.getTitle()), TextView.BufferType.SPANNABLE);
                        ((ZTextView) extraCostSnippet.findViewById(PaymentsResources.id.cost_text)).setColorType(ZTextView.ColorType.GREY);
                        ((ZTextView) extraCostSnippet.findViewById(PaymentsResources.id.cost_text)).setUnderlined(true);
                        // Clicks on the label or on the amount are forwarded to the row, so all
                        // three open the same dialog.
                        extraCostSnippet.findViewById(PaymentsResources.id.cost_text).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                extraCostSnippet.performClick();
                            }
                        });
                        extraCostSnippet.findViewById(PaymentsResources.id.cost).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                extraCostSnippet.performClick();
                            }
                        });


                        // The listener captures this entry and the pop-up list of the current
                        // bind, so the dialog shows the items passed to the bind that built this
                        // row.
                        extraCostSnippet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Right after show the dialog is made non-cancelable, so it closes
                                // only through its buttons: positive dismisses it and negative
                                // cancels it.
                                new ZTreatsCustomDialog.Builder(mActivity)
                                        .setOrderItemsItems(costPopUpItems)
                                        .setTitle(billInfo.getTitle())
                                        .setPositiveButtonText(R.string.ordersdk_close)
                                        .setDialogClickListener(new CustomDialog.DialogClickListener() {
                                            @Override
                                            public void onPositiveButtonClicked(CustomDialog customDialog) {
                                                customDialog.dismiss();
                                            }

                                            @Override
                                            public void onNegativeButtonClicked(CustomDialog customDialog) {
                                                customDialog.cancel();
                                            }
                                        })
                                        .show().setCancelable(false);

                                // Logged on every click, after the dialog has been shown.
                                trackTaxesAndChargesPopUpShownEvent(billInfo);
                            }
                        });
                    }

                    ((ViewGroup) billSummaryView.findViewById(PaymentsResources.id.extra_costs_container)).addView(extraCostSnippet, 0);
                }
            }

            // Rows with no matching entry get their amount text cleared and are hidden, so values
            // from an earlier bind do not show through.
            if (totalCost) {
                costTotalAmountContainer.setVisibility(View.VISIBLE);
            } else {
                ((TextView) costTotalAmountContainer.findViewById(PaymentsResources.id.cost)).setText("");
                costTotalAmountContainer.setVisibility(View.GONE);
            }

            // The restaurant total separator always follows its row's visibility.
            if (restaurantTotalCost) {
                costRestaurantTotalAmountContainer.setVisibility(View.VISIBLE);
                restaurantTotalAmountSeperator.setVisibility(View.VISIBLE);
            } else {
                ((TextView) costRestaurantTotalAmountContainer.findViewById(PaymentsResources.id.cost)).setText("");
                costRestaurantTotalAmountContainer.setVisibility(View.GONE);
                restaurantTotalAmountSeperator.setVisibility(View.GONE);
            }

            if (billAmount) {
                costBillAmountContainer.setVisibility(View.VISIBLE);
            } else {
                ((TextView) costBillAmountContainer.findViewById(PaymentsResources.id.cost)).setText("");
                costBillAmountContainer.setVisibility(View.GONE);
            }

            // The total row's separator and top padding depend on a subtotal entry being present,
            // overriding the padding set in setupCostInfoViews and in the single-entry bind.
            if (seperatortotalCost) {
                totalAmountSeperator.setVisibility(View.VISIBLE);
                costTotalAmountContainer.setPadding(0, ResourceUtils.getDimensionPixelSize(PaymentsResources.dimen.padding_medium), 0, 0);
            } else {
                totalAmountSeperator.setVisibility(View.GONE);
                costTotalAmountContainer.setPadding(0, 0, 0, 0);
            }
            // The bogo savings are added to the discount sum; for example a promo entry of 30 with
            // bogoSavings of 150 gives savings of 180.
            double bogoSavings = totalFoodPriceWithoutBogo - totalFoodPrice;
            savings = savings + bogoSavings;

            // Only positive bogo savings show the savings row, so discounts without a bogo dish
            // leave it hidden even when savings is nonzero; the amount is formatted with
            // deliveryMenuInfo's currency settings, so that field must be non-null here.
            if (bogoSavings > 0) {
                totalSavingsSeperator.setVisibility(View.VISIBLE);
                totalSavingsContainer.setVisibility(View.VISIBLE);
                ((ZTextView) totalSavingsContainer.findViewById(PaymentsResources.id.cost_text)).setText(ResourceUtils.getString(PaymentsResources.string.payment_bogo_your_total_savings));
                ((ZTextView) totalSavingsContainer.findViewById(PaymentsResources.id.cost)).setText(CurrencyFormatter.format(deliveryMenuInfo.getCurrency(), savings, deliveryMenuInfo.isCurrencySuffix()));
            } else {
                totalSavingsSeperator.setVisibility(View.GONE);
                totalSavingsContainer.setVisibility(View.GONE);
            }
        }
    }


    private void trackTaxesAndChargesPopUpShownEvent(BillInfo billInfo) {
        // Falls back to restaurant id 0 when the menu info, its restaurant or a positive id is
        // missing.
        int restaurantId = (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null && deliveryMenuInfo.getRestaurant().getId() > 0) ? deliveryMenuInfo.getRestaurant().getId() : 0;
        // The amount is sent as String.valueOf of the double, so 45 is sent as 45.0.
        AnalyticsTracker.track(
                AnalyticsEventBuilder.create().setEventName("O2TaxesAndChargesPopUpShown")
                        .setRestaurantId(String.valueOf(restaurantId))
                        .setAmount(String.valueOf(billInfo.getAmount())).build());
    }

    @NonNull
    private SpannableString getSpannableString(String str) {
        // The span covers the whole text, so the dotted grey underline spans the full taxes and
        // charges title.
        SpannableString spannableString = new SpannableString(str);
        DottedUnderlineSpan dottedUnderlineSpan = new DottedUnderlineSpan(ResourceUtils.getColor(R.color.color_text_grey), str);
        // Blank strings get no span, so nothing is underlined for them.
        if (!StringUtils.isBlank(str)) {
            // SPAN_INCLUSIVE_INCLUSIVE also extends the underline to text inserted at either end
            // of the range.
            spannableString.setSpan(dottedUnderlineSpan, 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Six type strings count as discounts: the singular and plural forms of salt and voucher
     * discounts, plus dominos_coupon and promo; matching ignores case and a null type never
     * matches.
     */
    private boolean isDiscountType(BillInfo billInfo) {
        return "salt_discount".equalsIgnoreCase(billInfo.getType()) ||
                "salt_discounts".equalsIgnoreCase(billInfo.getType()) ||
                "voucher_discount".equalsIgnoreCase(billInfo.getType()) ||
                "voucher_discounts".equalsIgnoreCase(billInfo.getType()) ||
                "dominos_coupon".equalsIgnoreCase(billInfo.getType()) ||
                "promo".equalsIgnoreCase(billInfo.getType());

    }
}
