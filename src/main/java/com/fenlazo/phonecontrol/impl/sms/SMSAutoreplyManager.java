package com.fenlazo.phonecontrol.impl.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.SmsMessage;

import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.rules.AutoreplySettings;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.PackageUtils;
import com.fenlazo.util.android.SmsSender;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;
import com.fenlazo.util.java.PhoneNumbers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class reacts to incoming SMS's by sending an autoreply.
 */
public class SMSAutoreplyManager extends BroadcastReceiver {
    /**
     * Null settings mean auto reply is off; onReceive then turns the receiver off again.
     */
    private static AutoreplySettings replySettings;
    private static boolean enabled;
    /**
     * Last reply time per address, in elapsedRealtime milliseconds. Pruned inside shouldReply.
     */
    private static HashMap<String,Long> lastReplyTimes = new HashMap<String,Long>();
    private static int replyCount = 0;

    public static final Uri smsUri = Uri.parse("content://sms");
    public static final Uri sentUri = Uri.withAppendedPath(smsUri, "sent");

    /**
     * Null disables the receiver component and cancels pending sends tagged with this class.
     * Non-null enables it. The settings are stored last, inside the class lock.
     */
    public static void setSettings(AutoreplySettings settings) {
        synchronized (SMSAutoreplyManager.class) {
            Context context = AppEntry.getAppContext();
            if (settings == null) {
                Log.i("Disabling SMS Auto Reply");
                enabled = false;
                PackageUtils.disableComponentAsync(context, SMSAutoreplyManager.class);
                SmsSender.cancelSmsFor(context, SMSAutoreplyManager.class);
            } else {
                Log.i("Enabling SMS Auto Reply");
                enabled = true;
                PackageUtils.enableComponentAsync(context, SMSAutoreplyManager.class);
            }
            SMSAutoreplyManager.replySettings = settings;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast can still arrive after settings were cleared or before any were set. Turn
        // the receiver off instead of replying.
        if (replySettings == null) {
            setSettings(null);
        } else if (intent != null) {
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A long SMS can arrive as several PDUs, and each one is handled as its own
                    // message. With a positive rate, the rate limit keeps one sender from getting
                    // a reply per PDU.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus != null) {
                        for (int i = 0; i < pdus.length; i++) {
                            byte[] data = (byte[]) pdus[i];
                            handleIncomingSms(context, SmsMessage.createFromPdu(data));
                        }
                    }
                }
            }
        }
    }

    private void handleIncomingSms(Context context, SmsMessage message) {
        String fromAddress = message.getOriginatingAddress();
        if (fromAddress == null)
            return;
        // Determine whether we should reply at all, and which address the rate limit applies to.
        boolean shouldReply = true;
        // For email-based SMS the rate limit is keyed on the sender's email, but the reply still
        // goes to fromAddress.
        String replyAddress = fromAddress;
        if (message.isEmail()) {
            // Email-based SMS.
            replyAddress = message.getEmailFrom();
        } else if (isShortCode(fromAddress)) {
            // Short code.
            shouldReply = false;
        }
        // Numbers on the current lock rule's whitelist get no auto-reply while emergency access
        // is enabled.
        if (LockController.currentRule.emergencyEnabled &&
                LockController.currentRule.whitelist.contains(PhoneNumbers.normalize(fromAddress))) {
            shouldReply = false;
        }
        // Reply only if allowed above and the rate-limit check passes.
        if (replyAddress != null && shouldReply && shouldReply(replyAddress)) {
            sendAutoreply(context, fromAddress);
        }
    }

    // Checks the rate-limiting code to see whether a message should be sent.
    private boolean shouldReply(String address) {
        // elapsedRealtime keeps counting across wall-clock changes, so resetting the clock cannot
        // shorten or stretch the interval.
        long time = SystemClock.elapsedRealtime();
        Long lastTime = lastReplyTimes.get(address);
        // Default is one hour. A second message from the same address within 3600000 ms gets no
        // reply.
        long rate = Conf.getLong("SMS_AUTOREPLY_RATE_MILLIS", 3600000);

        // If we've been messaged in the past rate interval, drop this message.
        if (lastTime != null && time - lastTime < rate) {
            return false;
        }

        // Update the time stamp for this address.
        lastReplyTimes.put(address, time);

        // Once SMS_AUTOREPLY_CLEANING_PERIOD messages have been counted, clean up the
        // rate-limiting map.
        replyCount++;
        // replyCount is never reset. Once it reaches the threshold (default 20), every later reply
        // sweeps the map.
        if (replyCount >= Conf.getInt("SMS_AUTOREPLY_CLEANING_PERIOD", 20)) {
            for (Iterator<Map.Entry<String,Long>> i = lastReplyTimes.entrySet().iterator();
                    i.hasNext(); ) {
                Map.Entry<String,Long> entry = i.next();
                // Only entries older than a full interval are dropped. Entries still inside it
                // must stay so they keep limiting.
                if (time - entry.getValue() > rate) {
                    i.remove();
                }
            }
        }

        return true;
    }

    private boolean isShortCode(String number) {
        // "+12345" is a short code. "5551234" (7 digits) is not. Anything non-numeric or too large
        // for an int is not.
        String test = number.trim();
        //remove leading +
        test = test.startsWith("+") ? test.substring(1) : test;
        //is it a number?
        try {
            Integer.parseInt(test);
        } catch (NumberFormatException e) {
            return false;
        }
        //short code: < 7 digits
        if (test.length() < 7) {
            return true;
        }
        return false;
    }

    protected void sendAutoreply(Context context, String address) {
        //cache this now in case replySettings gets cancelled
        AutoreplySettings settings = replySettings;
        if (settings != null) {
            Log.i("Sending SMS auto reply");
            SmsSender.sendSms(context, getClass(), address, settings.message);
            if (settings.saveToOutbox) {
                saveToOutboxDefault(address, settings.message);
            }
        }
    }

    private static void saveToOutboxDefault(String address, String message) {
        // Default 500 ms delay before the sent copy is written.
        saveToOutbox(address, message, Conf.getLong("SMS_AUTOREPLY_OUTBOX_DELAY_MILLIS", 500));
    }

    /**
     * Save a copy of a message to the sent box.
     * Spawns a thread that waits for the given delay and then saves the message.
     */
    public static void saveToOutbox(final String address, final String body, final long delay) {
        // Runs on its own thread so the sleep does not block the receiver. An interrupt only
        // shortens the wait.
        Runnable saver = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // Ignore interrupt.
                }
                Context context = AppEntry.getAppContext();
                ContentValues values = new ContentValues();
                values.put("date", System.currentTimeMillis());
                values.put("address", address);
                values.put("body", body);
                context.getContentResolver().insert(sentUri, values);
            }
        };
        new Thread(saver).start();
    }
}
