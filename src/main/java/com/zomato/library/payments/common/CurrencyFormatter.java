package com.zomato.library.payments.common;

import java.text.DecimalFormat;

/**
 * Writes an amount with its currency symbol before or after it: ("Rs.", 120.5, false) gives
 * "Rs.120.50"; whole amounts keep no decimals, (" AED", 40, true) gives "40 AED".
 */
public class CurrencyFormatter {

    public static String format(String currency, double amount, boolean isCurrencySuffix) {
        String number = amount == Math.rint(amount)
                ? new DecimalFormat("#,##0").format(amount)
                : new DecimalFormat("#,##0.00").format(amount);
        String symbol = currency == null ? "" : currency;
        return isCurrencySuffix ? number + symbol : symbol + number;
    }
}
