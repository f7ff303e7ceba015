/*
 * Handles the sent-result broadcast that SmsSender attaches to each outgoing SMS. It logs the
 * result code. For sends that carry a retry URI, it clears the retry record on success or passes
 * the original extras back to SmsSender to schedule a resend.
 */
package com.fenlazo.util.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.fenlazo.util.debug.Log;

public class SmsResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder debugMessage = new StringBuilder();
        debugMessage.append("SMS result: ");
        // Result code set by SmsManager for the sent PendingIntent; known codes are logged at info
        // level, any other code at warning level.
        int result = getResultCode();
        boolean isUnknownCode = true;
        switch (result) {
        case Activity.RESULT_OK:
            debugMessage.append("sent");
            isUnknownCode = false;
            break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
            debugMessage.append("radio is off");
            isUnknownCode = false;
            break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            debugMessage.append("generic failure");
            isUnknownCode = false;
            break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
            debugMessage.append("empty pdu?");
            isUnknownCode = false;
            break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
            debugMessage.append("no service");
            isUnknownCode = false;
            break;
        default:
            debugMessage.append("??? unknown code: ").append(result);
            break;
        }
        Uri messageReference = intent.getData();

        if (isUnknownCode) {
            Log.w(debugMessage.toString());
        } else {
            Log.i(debugMessage.toString());
        }

        // A send that SmsSender made without a retry record has nothing to finish or retry.
        if (messageReference == null) {
            return;
        }

        if (result == Activity.RESULT_OK) {
            SmsSender.finishSmsRetry(context, messageReference);
        } else {
            // These extras mirror what sendTextNow and sendDataNow put on the broadcast. A present
            // "bmsg" array marks a data SMS; otherwise it is a text SMS.
            String recipient = intent.getStringExtra("dest");
            byte[] binaryData = intent.getByteArrayExtra("bmsg");
            if (binaryData == null) {
                String message = intent.getStringExtra("msg");
                SmsSender.retrySms(context, messageReference, recipient, message);
            } else {
                // A missing port extra reads as 0.
                short port = intent.getShortExtra("port", (short)0);
                SmsSender.retryDataSms(context, messageReference, recipient, port, binaryData);
            }
        }
    }
}
