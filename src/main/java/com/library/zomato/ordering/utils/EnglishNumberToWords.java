/*
 * Builds the words recursively. Negatives get "minus" in front; numbers below 20 index UNITS;
 * below 100, a TENS word is joined to a unit. Each larger band (hundred, thousand, million) spells
 * its quotient and then its remainder, and only when that remainder is nonzero.
 */
package com.library.zomato.ordering.utils;

/**
 * Spells a whole number in English words, lower case: 3 gives "three", 21 gives "twenty one".
 */
public class EnglishNumberToWords {

    private static final String[] UNITS = {"zero", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
            "sixteen", "seventeen", "eighteen", "nineteen"};
    /**
     * The first two entries are empty because numbers below 20 never reach TENS.
     */
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty",
            "seventy", "eighty", "ninety"};

    public static String convert(long number) {
        if (number < 0) {
            return "minus " + convert(-number);
        }
        if (number < 20) {
            return UNITS[(int) number];
        }
        if (number < 100) {
            return TENS[(int) (number / 10)] + (number % 10 != 0 ? " " + UNITS[(int) (number % 10)] : "");
        }
        if (number < 1000) {
            // 305 gives "three hundred five", with no "and" between the parts.
            return UNITS[(int) (number / 100)] + " hundred" + (number % 100 != 0 ? " " + convert(number % 100) : "");
        }
        if (number < 1000000) {
            // 21050 gives "twenty one thousand fifty".
            return convert(number / 1000) + " thousand" + (number % 1000 != 0 ? " " + convert(number % 1000) : "");
        }
        return convert(number / 1000000) + " million" + (number % 1000000 != 0 ? " " + convert(number % 1000000) : "");
    }
}
