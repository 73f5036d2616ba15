package com.zomato.android.book.verification;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a received SMS into its words, so the verification code can be picked out.
 */
public class MessageParser {

    public static List<String> splitTokens(String message) {
        List<String> tokens = new ArrayList<>();
        for (String token : message.split("[\\s.,:;!?()]+")) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        return tokens;
    }
}
