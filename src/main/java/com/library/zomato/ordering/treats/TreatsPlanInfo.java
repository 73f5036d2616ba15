/*
 * Gson model for a plan-info response: status code, message, payment methods, promo voucher, a
 * promo-hiding flag and bill lines. Bill lines arrive wrapped in containers under
 * plan_bill_summary. populateBillItems unwraps them into planBillSummary, which is what
 * getPlanBillSummary returns, so that list stays empty until the method runs.
 * TreatsPlanInfoDataContainer matches a body whose payload sits under "response".
 */
package com.library.zomato.ordering.treats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.data.OrderItem;
import com.zomato.library.payments.vouchers.Voucher;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

public class TreatsPlanInfo {

    @Expose @SerializedName("code")
    int code;
    @Expose @SerializedName("message")
    String message = "";
    @Expose @SerializedName("payment_methods_details")
    PaymentMethodsHelper paymentMethodsCollection = new PaymentMethodsHelper();
    /**
     * Not mapped by Gson. It is filled only by populateBillItems or the setter.
     */
    private ArrayList<OrderItem> planBillSummary = new ArrayList<>();
    @Expose @SerializedName("plan_bill_summary")
    ArrayList<OrderItem.Container> planBillSummaryContainers = new ArrayList<>();
    /**
     * Initializers supply non-null defaults when a key is absent, because Gson builds the object
     * through its no-arg constructor.
     */
    @Expose @SerializedName("promo")
    Voucher voucher = new Voucher();
    @Expose @SerializedName("should_hide_promo_field")
    int shouldHidePromoField;

    public static class TreatsPlanInfoDataContainer {

        @Expose @SerializedName("response")
        TreatsPlanInfo response;

        public TreatsPlanInfo getResponse() {
            return response;
        }

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public PaymentMethodsHelper getPaymentMethodsCollection() {
        return paymentMethodsCollection;
    }

    public void setPaymentMethodsCollection(PaymentMethodsHelper paymentMethodsCollection) {
        this.paymentMethodsCollection = paymentMethodsCollection;
    }

    public ArrayList<OrderItem> getPlanBillSummary() {
        return planBillSummary;
    }

    public void setPlanBillSummary(ArrayList<OrderItem> billSummary) {
        this.planBillSummary = billSummary;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public int getShouldHidePromoField() {
        return shouldHidePromoField;
    }

    public void setShouldHidePromoField(int shouldHidePromoField) {
        this.shouldHidePromoField = shouldHidePromoField;
    }

    public void populateBillItems() {

        // A null or empty container list adds nothing.
        if (planBillSummaryContainers != null && planBillSummaryContainers.size() > 0) {

            for (OrderItem.Container container : planBillSummaryContainers) {
                OrderItem orderItem = container.getItem();

                // Items with a null or blank type are skipped. Calling this twice appends the same
                // items again.
                if (orderItem != null && !StringUtils.isBlank(orderItem.getType()))
                planBillSummary.add(orderItem);
            }
        }
    }
}
