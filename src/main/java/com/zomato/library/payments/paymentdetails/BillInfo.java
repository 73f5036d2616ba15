/*
 * Plain serializable bean for a bill line in which several differently named accessors share one
 * field: setTitle, setName and setItemName all write the title; setAmount and setTotalCost write
 * the amount; setDisplayCost and setValue write the formatted amount, which getFormattedAmount and
 * getDisplayCost both return.
 */
package com.zomato.library.payments.paymentdetails;

import java.io.Serializable;

/**
 * One line of a bill: its title, its type (subtotal, total_user, dish, extra, salt_discount, ...),
 * the amount and the amount as shown with its currency.
 */
public class BillInfo implements Serializable {

    /**
     * Strings start empty, so a line missing from the data yields "" rather than null until a
     * setter stores null.
     */
    private String title = "";
    private String subtitle = "";
    private String type = "";
    /**
     * Stays 0 when never set; showBill takes it as the bill amount for subtotal rows.
     */
    private double amount;
    private String formattedAmount = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setItemName(String itemName) {
        this.title = itemName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotalCost(double totalCost) {
        this.amount = totalCost;
    }

    public String getFormattedAmount() {
        return formattedAmount;
    }

    public String getDisplayCost() {
        return formattedAmount;
    }

    public void setDisplayCost(String displayCost) {
        this.formattedAmount = displayCost;
    }

    public void setValue(String value) {
        this.formattedAmount = value;
    }
}
