/*
 * Sends text and data SMS with timed retries, keeping retry state in a SharedPreferences file
 * named after this class: each key is a retry URI and its int value counts retries so far. sendSms
 * and sendSmsWithRetry commit a record through createRetryUri, then send at once or set an
 * ELAPSED_REALTIME alarm whose PendingIntent starts this service with the SEND action. Each send
 * checks that its record still exists and attaches a broadcast to SmsResultReceiver. That receiver
 * calls finishSmsRetry on success, or retrySms/retryDataSms on failure to reschedule with backoff.
 * Removing a record, as cancelSmsFor does, stops any later send for it.
 */
package com.fenlazo.util.android;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.Pair;

import com.fenlazo.util.debug.AssertionReporter;
import com.fenlazo.util.debug.Log;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsSender extends IntentService {

    private final static Pattern SMS_URI_PATTERN = Pattern.compile("(.*)://(.*)/(\\d+)");

    public SmsSender() {
        super("SMSSender");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            if("com.fenlazo.util.android.SMSSender.SEND".equals(action)) {
                Uri messageReference = intent.getData();
                String recipient = intent.getStringExtra("dest");
                byte[] binaryData = intent.getByteArrayExtra("bmsg");
                if (binaryData == null) {
                    String message = intent.getStringExtra("msg");
                    sendTextNow(this, messageReference, recipient, message);
                } else {
                    short port = intent.getShortExtra("port", (short)0);
                    if (port != 0) {
                        sendDataNow(this, messageReference, recipient, port, binaryData);
                    }
                }
            } else {
                Log.w("SMSSender received unexpected intent action: " + action);
            }
        } else {
            Log.w("SMSSender received null intent");
        }
    }

    /**
     * A delay of 0 sends at once, but a retry record is still committed, so a failure gets
     * retried.
     */
    public static void sendSms(Context context, Class referringClass, String recipient, String message) {
        sendSmsWithRetry(context, referringClass, recipient, message, 0);
    }

    public static void sendSmsWithRetry(Context context, Class referringClass, String recipient, String message,
            long delay) {
        Uri retryUri = createRetryUri(context, referringClass);
        scheduleSmsSend(context, retryUri, recipient, message, delay);
    }

    /**
     * With no retry URI the message goes out once without a record; a delay of 0 or less sends
     * now; otherwise an alarm fires after delay ms of elapsed realtime. ELAPSED_REALTIME alarms do
     * not wake the device, so a sleeping device delivers them when it wakes.
     */
    private static void scheduleSmsSend(Context context, Uri retryUri, String recipient, String message, long delay) {
        if (retryUri == null) {
            Log.w("Unable to get URI, which is needed for SMS retry.  Will send immediately and not retry on failure.");
            sendTextNow(context, retryUri, recipient, message);
        } else if (delay <= 0) {
            sendTextNow(context, retryUri, recipient, message);
        } else {
            Intent i = new Intent(context, SmsSender.class);
            i.setAction("com.fenlazo.util.android.SMSSender.SEND");
            i.putExtra("dest", recipient);
            i.putExtra("msg", message);
            i.setData(retryUri);
            // Request code 0 with flags 0. PendingIntents are told apart by intent data, not
            // extras, so each retry URI gets its own alarm. cancelSmsFor can rebuild a matching
            // one from component, action and data alone.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay,
                         pendingIntent);
        }
    }

    private static void sendTextNow(Context context, Uri messageReference, String recipient, String message) {
        if(recipient == null  ||  message == null) {
            Log.w("SMS send rejected, b/c we do not have sufficient info to send");
            return;
        }

        Log.i("Sending SMS to " + recipient);
        SharedPreferences prefs = context.getSharedPreferences(SmsSender.class.getName(), Context.MODE_PRIVATE);
        // A missing retry record means the send was canceled. A send without a record (null
        // reference) goes out once.
        if (messageReference != null && !prefs.contains(messageReference.toString())) {
            return;
        }
        Intent i = new Intent(context, SmsResultReceiver.class);
        i.putExtra("dest", recipient);
        i.putExtra("msg", message);
        i.setData(messageReference);
        // The result broadcast repeats recipient, text and URI so SmsResultReceiver can resend
        // without other storage; no delivery-report intent is passed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(recipient, null, message, pendingIntent, null);
    }

    /**
     * Data-SMS counterpart of scheduleSmsSend with the same three cases, carrying "bmsg" and
     * "port" instead of "msg".
     */
    private static void scheduleDataSend(Context context, Uri retryUri, String recipient, short port, byte[] binaryData,
            long delay) {
        if (retryUri == null) {
            Log.w("Unable to get URI, which is needed for SMS retry.  Will send immediately and not retry on failure.");
            sendDataNow(context, retryUri, recipient, port, binaryData);
        } else if (delay <= 0) {
            sendDataNow(context, retryUri, recipient, port, binaryData);
        } else {
            Intent i = new Intent(context, SmsSender.class);
            i.setAction("com.fenlazo.util.android.SMSSender.SEND");
            i.putExtra("dest", recipient);
            i.putExtra("bmsg", binaryData);
            i.putExtra("port", port);
            i.setData(retryUri);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay,
                         pendingIntent);
        }
    }

    /**
     * Same record check as sendTextNow; the one broadcast intent is passed as both the sent intent
     * and the delivery intent.
     */
    private static void sendDataNow(Context context, Uri messageReference, String recipient, short port,
            byte[] binaryData) {
        if(recipient == null  ||  binaryData == null) {
            Log.w("SMS send rejected, b/c we do not have sufficient info to send");
            return;
        }

        Log.i("Sending SMS to " + recipient);
        SharedPreferences prefs = context.getSharedPreferences(SmsSender.class.getName(), Context.MODE_PRIVATE);
        if (messageReference != null && !prefs.contains(messageReference.toString())) {
            return;
        }
        Intent i = new Intent(context, SmsResultReceiver.class);
        i.putExtra("dest", recipient);
        i.putExtra("bmsg", binaryData);
        i.putExtra("port", port);
        i.setData(messageReference);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendDataMessage(recipient, null, port, binaryData, pendingIntent, pendingIntent);
    }

    /**
     * Builds "<SmsSender class name>://<referring class name>/<timestamp + count>" and commits a
     * record with count 0 for it. A taken key or a failed commit bumps the number; up to 26
     * candidates are tried (count 0 to 25). Returns null if no record could be committed.
     */
    private static Uri createRetryUri(Context context, Class referringClass) {
        SharedPreferences prefs = context.getSharedPreferences(SmsSender.class.getName(), Context.MODE_PRIVATE);

        Uri retryUri = null;
        long timestamp = com.fenlazo.util.java.Timestamps.now();
        String retryUriString = null;
        int count = 0;
        boolean success = false;
        while (!success && count <= 25) {
            // The key layout matches SMS_URI_PATTERN so that parseRetryUri and cancelSmsFor can
            // read back the referring class.
            retryUriString = SmsSender.class.getName() + "://" + referringClass.getName() + "/" + (count + timestamp);
            if (prefs.contains(retryUriString)) {
                count++;
            } else {
                // commit writes synchronously and returns false on failure, so a candidate counts
                // only once it is actually stored.
                boolean committed = prefs.edit().putInt(retryUriString, 0).commit();
                success = committed;
                if (!committed) count++;
            }
        }
        if (success) {
            retryUri = Uri.parse(retryUriString);
        } else {
            Log.w("Unable to create new URI for sending SMS");
        }
        return retryUri;
    }

    /**
     * On success the record is removed directly only when cancelSmsForSchemeClass cancels nothing.
     */
    public static void finishSmsRetry(Context context, Uri messageReference) {
        // cancelSmsForSchemeClass loads the class named by the URI's scheme and cancels all
        // records whose referring-class part equals that name.
        if (!cancelSmsForSchemeClass(context, messageReference)) {
            removeRetryRecord(context, messageReference);
        }
    }

    /**
     * Returns true only when a resend was scheduled. A missing recipient or text drops the record;
     * a missing record leaves nothing to do.
     */
    public static boolean retrySms(Context context, Uri messageReference, String recipient, String message) {
        boolean willRetry = false;
        if(recipient == null  ||  message == null) {
            Log.w("SMS send failed, but we do not have sufficient info to resend");
            removeRetryRecord(context, messageReference);
            return willRetry;
        }

        SharedPreferences prefs = context.getSharedPreferences(SmsSender.class.getName(), Context.MODE_PRIVATE);
        String messageRef = messageReference.toString();
        if (prefs.contains(messageRef)) {
            int retry = prefs.getInt(messageRef, -1);
            // Records start at 0 and rise by one before each resend, so counts 0 to 6 resend and a
            // failure seen at count 7 removes the record: at most seven resends after the first
            // send.
            if (retry > 6) {
                Log.w("Max retries exceeded, not attempting to resend SMS: " + messageRef);
                removeRetryRecord(context, messageReference);
            } else {
                prefs.edit().putInt(messageRef, retry + 1).commit();
                // Randomized exponential backoff, at least 15 seconds.
                long delay = (long)((30000 * (1 << retry)) * Math.random());
                // Example: retry 3 gives 30000 * 8 = 240000 times a fraction in [0, 1), raised to
                // at least 15000, so 15 s up to just under 4 minutes; retry 6 allows up to 1920000
                // ms.
                delay = Math.max(15000l, delay);
                scheduleSmsSend(context, messageReference, recipient, message, delay);
                willRetry = true;
            }
        } else {
            Log.i("Unable to find retry record for URI " + messageRef
                    + ".  This likely means that the send was canceled.  Will not retry.");
        }
        return willRetry;
    }

    /**
     * Same counting and backoff as retrySms, rescheduled through scheduleDataSend.
     */
    public static boolean retryDataSms(Context context, Uri messageReference, String recipient, short port,
                    byte[] binaryData) {
        boolean willRetry = false;
        if(recipient == null  ||  binaryData == null) {
            Log.w("SMS send failed, but we do not have sufficient info to resend");
            removeRetryRecord(context, messageReference);
            return willRetry;
        }

        SharedPreferences prefs = context.getSharedPreferences(SmsSender.class.getName(), Context.MODE_PRIVATE);
        String messageRef = messageReference.toString();
        if (prefs.contains(messageRef)) {
            int retry = prefs.getInt(messageRef, -1);
            if (retry > 6) {
                Log.w("Max retries exceeded, not attempting to resend SMS: " + messageRef);
                removeRetryRecord(context, messageReference);
            } else {
                prefs.edit().putInt(messageRef, retry + 1).commit();
                long delay = (long)((30000 * (1 << retry)) * Math.random());
                delay = Math.max(15000l, delay);
                scheduleDataSend(context, messageReference, recipient, port, binaryData, delay);
                willRetry = true;
            }
        } else {
            Log.i("Unable to find retry record for URI " + messageRef
                    + ".  This likely means that the send was canceled.  Will not retry.");
        }
        return willRetry;
    }

    /**
     * Once the record is gone, any alarm still pending for this URI fires into a send that returns
     * without sending.
     */
    private static void removeRetryRecord(Context context, Uri messageReference) {
        SharedPreferences prefs = context.getSharedPreferences(SmsSender.class.getName(), Context.MODE_PRIVATE);
        String messageRef = messageReference.toString();
        if (prefs.contains(messageRef)) {
            prefs.edit().remove(messageRef).commit();
        }
    }

    /**
     * A missing class gives false, so finishSmsRetry falls back to removing just the one record.
     */
    private static boolean cancelSmsForSchemeClass(Context context, Uri messageReference) {
        String className = messageReference.getScheme();
        boolean cancelled = false;
        try {
            Class<?> referringClass = Class.forName(className);
            cancelled = cancelSmsFor(context, referringClass);
        } catch (ClassNotFoundException e) {
            cancelled = false;
        }
        return cancelled;
    }

    /**
     * Returns true if any record matched. Each stored key that parses as a retry URI with this
     * type as its referring class has its alarm cancelled and its record deleted. Deleting the
     * record also keeps a send already in flight from being retried.
     */
    public static boolean cancelSmsFor(Context context, Class referringType) {
        SharedPreferences prefs = context.getSharedPreferences(SmsSender.class.getName(), Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();

        boolean cancelled = false;
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String retryUriString : all.keySet()) {
            Pair<String, Long> parsedURI = parseRetryUri(retryUriString);
            if (parsedURI != null) {
                String referringClassString = parsedURI.first;
                if (referringType.getName().equals(referringClassString)) {
                    Intent i = new Intent(context, SmsSender.class);
                    i.setAction("com.fenlazo.util.android.SMSSender.SEND");
                    Uri retryUri = Uri.parse(retryUriString);
                    i.setData(retryUri);
                    PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);
                    alarmMgr.cancel(pendingIntent);
                    cancelled = true;
                    removeRetryRecord(context, retryUri);
                }
            }
        }

        return cancelled;
    }

    /**
     * Returns (referring class, number) for keys whose scheme is this class's name, else null.
     * Group 3 is all digits, but Long.valueOf still throws for a digit run too long for a long;
     * that case is reported and yields null.
     */
    private static Pair<String, Long> parseRetryUri(String retryUriString) {
        String referringClass = null;
        Long sendTime = null;

        Matcher match = SMS_URI_PATTERN.matcher(retryUriString);
        Pair<String, Long> parsed = null;
        if (match.matches()) {
            String scheme = match.group(1);
            if (SmsSender.class.getName().equals(scheme)) {
                referringClass = match.group(2);
                String timeString = match.group(3);
                if (timeString != null && !"".equals(timeString)) {
                    try {
                        sendTime = Long.valueOf(timeString);
                    } catch (NumberFormatException e) {
                        AssertionReporter.reportException( "Error parsing URI, this may be a sign of a bug in the regexp: "
                                        + retryUriString, e);
                        return null;
                    }
                }
                parsed = new Pair<String, Long>(referringClass, sendTime);
            }
        }
        return parsed;
    }

}
