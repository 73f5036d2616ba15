/*
 * Receives local broadcasts carrying message text under "verification_message", splits it with
 * MessageParser, and passes the first token whose trimmed length is 4 to onSmsCodeReceived, with
 * autoFill set to true. An empty message or no tokens ends processing.
 */
package com.zomato.android.book.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class SmsReceivedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getExtras().getString("verification_message");
        if (message == null || "".equals(message)) {
            return;
        }

        ArrayList tokens = (ArrayList) MessageParser.splitTokens(message);

        if (tokens == null || tokens.size() <= 0) {
            return;
        }

        for (int i = 0; i < tokens.size(); i++) {
            if (((String) tokens.get(i)).trim().length() == 4) {
                // The token is passed untrimmed, and any later 4-character tokens are ignored.
                onSmsCodeReceived(true, (String) tokens.get(i));
                return;
            }
        }
    }

    abstract void onSmsCodeReceived(boolean autoFill, String code);
}
