/*
 * Gathers the resource ids that the payment screens use from the ordering module's R class into
 * nested holder classes, grouped by kind: ids, colours, dimensions, strings and layouts. Each
 * constant copies the R field of the same name, with one exception: payment_place_order points at
 * place_order. The lowercase subclasses at the end inherit these constants, so code can write
 * id.cost or string.payment_total just as it would with R.
 */
package com.zomato.library.payments;

import com.library.zomato.ordering.R;

/**
 * The payment screens' resources, by kind. The app's packages share one set of resource ids, so
 * these are the ids of the resources the payment layouts and bill rows use.
 */
public class PaymentsResources {

    public static class PaymentsIds {
        /**
         * Each constant is a static final copy that is taken when its holder class initialises, so
         * it always equals the R field it names.
         */
        public static final int apply_promo = R.id.apply_promo;
        public static final int bill_amount_container = R.id.bill_amount_container;
        public static final int cost = R.id.cost;
        public static final int cost_container = R.id.cost_container;
        public static final int cost_text = R.id.cost_text;
        public static final int extra_costs_container = R.id.extra_costs_container;
        public static final int more_support_container = R.id.more_support_container;
        public static final int more_support_header = R.id.more_support_header;
        public static final int more_support_text = R.id.more_support_text;
        public static final int promo_text = R.id.promo_text;
        public static final int restaurant_total_amount_container = R.id.restaurant_total_amount_container;
        public static final int restaurant_total_amount_separator = R.id.restaurant_total_amount_separator;
        public static final int total_amount_container = R.id.total_amount_container;
        public static final int total_amount_separator = R.id.total_amount_separator;
        public static final int total_savings_container = R.id.total_savings_container;
        public static final int total_savings_separator = R.id.total_savings_separator;
        public static final int zcredits_container = R.id.zcredits_container;
        public static final int payment_methods_group = R.id.payment_methods_group;
        public static final int payment_detail_progress_container = R.id.payment_detail_progress_container;
        public static final int place_order_button = R.id.place_order_button;
        public static final int place_order_subtext = R.id.place_order_subtext;
        public static final int promo_container = R.id.promo_container;
    }

    /**
     * Colour resource ids, used as R.color values are.
     */
    public static class PaymentsColors {
        public static final int bogo_featured_color = R.color.bogo_featured_color;
        public static final int color_green = R.color.color_green;
        public static final int color_red = R.color.color_red;
    }

    /**
     * Dimension resource ids, for the padding that the bill rows apply.
     */
    public static class PaymentsDimens {
        public static final int padding_medium = R.dimen.padding_medium;
        public static final int padding_side = R.dimen.padding_side;
        public static final int padding_small = R.dimen.padding_small;
    }

    public static class PaymentsStrings {
        public static final int payment_bogo_your_total_savings = R.string.payment_bogo_your_total_savings;
        public static final int payment_credits_used = R.string.payment_credits_used;
        public static final int payment_total = R.string.payment_total;
        /**
         * This is the only constant whose name differs from its R field: it uses the shared
         * place_order string.
         */
        public static final int payment_place_order = R.string.place_order;
    }

    public static class PaymentsLayouts {
        public static final int zpayments_cost_snippet = R.layout.zpayments_cost_snippet;
        public static final int zpayments_payment_details_fragment = R.layout.zpayments_payment_details_fragment;
    }

    // The same resources under the short names (as in R) that the bill rows use.
    public static class id extends PaymentsIds {
    }

    /**
     * Static fields are inherited, so color.color_green resolves to PaymentsColors.color_green.
     * The subclass adds nothing of its own.
     */
    public static class color extends PaymentsColors {
    }

    public static class dimen extends PaymentsDimens {
    }

    public static class string extends PaymentsStrings {
    }

    /**
     * layout.zpayments_cost_snippet works the same way and reaches the constant declared in
     * PaymentsLayouts.
     */
    public static class layout extends PaymentsLayouts {
    }
}
