/*
 * Hands one text to the default SmsManager with no sent or delivery callbacks, so the caller
 * learns nothing about the outcome.
 */
package com.zentetec.pirateship.util;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * Sends a text message through the phone's SmsManager.
 */
public class SendSMS {

    public void send(Context context, String phoneNumber, String message) {
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
    }
}
