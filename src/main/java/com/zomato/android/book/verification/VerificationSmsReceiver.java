package com.zomato.android.book.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.zomato.resources.utils.DeviceUtils;

/**
 * Hands the text of each received SMS to the phone verification screen, whose receiver
 * ("sms-phone-verification-message", extra "verification_message") picks the code out of it.
 */
public class VerificationSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // as on the verification screen, which listens from KitKat on
        if (!DeviceUtils.isSmsSupported()) {
            return;
        }
        StringBuilder message = new StringBuilder();
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            message.append(sms.getMessageBody());
        }
        Intent verification = new Intent("sms-phone-verification-message");
        verification.putExtra("verification_message", message.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(verification);
    }
}
