package com.fenlazo.phonecontrol.impl.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.fenlazo.util.debug.AssertionReporter;

import java.util.ArrayList;

/**
 * While the device is locked, queues incoming sms messages when the incoming
 * whitelist is enabled, alerts the user and broadcasts the queued messages to
 * the lock screen. When the queue is full, either the new message or the oldest
 * one is dropped, depending on the flag dropWhenFull.
 */
public class SMSReceiverWhileLock extends BroadcastReceiver {

    /**
     * The queue to hold incoming messages
     */
    public static ArrayList<SmsIncomingEntry> pendingSms;

    /**
     * flag. If false, incoming messages are ignored by this receiver.
     */
    public static boolean whitelistEnabled;
    
    /**
     * flag. If true, messages that arrive when the message queue is full will be dropped.
     * If false, the oldest message on the queue will be dropped to make room.
     */
    public static boolean dropWhenFull = false;
    
    
    /**
     * Maximum queue size. Zero or less means the queue is never full.
     */
    public static int maxQueueSize;

    /**
     * suppress pending sms broadcast (such as when interactive dialog is in progress)
     */
    private static boolean broadcastSuppressed = false;
    
    /**
     * Runs once per delivered broadcast and hands all the work to handleIncomingSms.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        
        handleIncomingSms(context, intent);
    }

    /**
     * Suppresses the pending sms broadcast while set.
     */
    public static void setBroadcastSuppressed(boolean suppressed) {
        // Only stops the broadcast from handleIncomingSms. Messages keep queueing while this is
        // set and can be flushed later with sendPendingSmsBroadcast.
        broadcastSuppressed = suppressed;
    }
    
    /**
     * Drops all queued messages.
     */
    public static void clearPendingSms() {
        // pendingSms must already be assigned; nothing in this class creates the list.
        pendingSms.clear();
    }
    
    /**
     * If whitelistEnabled, adds the message to the queue, alerts the user and,
     * unless suppressed, broadcasts the queue and then clears it.
     * @param intent containing details to be extracted into the list. 
     */
    private void handleIncomingSms(Context context, Intent intent) {
        
        // Placed before the early return so it still sees the disabled case.
        AssertionReporter.report(whitelistEnabled, 
                "Called incomingSmsWhitelist() when sms incoming whitelist not enabled");
        
        /* if not enabled, nothing to do */
        if (!whitelistEnabled) {
            return;
        }

        // Built before the lock is taken, so the entry exists even if the full-queue rule then
        // discards it.
        SmsIncomingEntry msg = SmsIncomingEntry.fromIntent(intent);
        
        // The queue is static and shared, so the size check, removal, add and broadcast all run
        // under one lock. pendingSms must be non-null here.
        synchronized(pendingSms) {
            
            boolean dropped = false;
            // Example: maxQueueSize 3 with 3 queued. With dropWhenFull false the oldest is removed
            // and the new one added, leaving 3. With it true the new message is discarded and no
            // alert is raised.
            if (maxQueueSize <= 0 || (pendingSms.size() < maxQueueSize)) {
                /* no limit, or queue has room */
                /* nothing to do */
            } else {
                /* queue is full -- the dropping logic kicks in here */
                if (dropWhenFull) {
                    /* drop the new entry */
                    dropped = true;
                } else {
                    /* drop the oldest to make room... */
                    pendingSms.remove(0);
                }
            }
            if (!dropped) {
                pendingSms.add(msg);
                /* alert the user that a message has been queued */
                alertUser(context);
                /* broadcast contents, unless (say) override dialog in progress */
                if (!broadcastSuppressed) {
                    // A broadcast clears the queue, so each message normally goes out once. While
                    // suppressed, messages stay queued.
                    sendPendingSmsBroadcast(context);
                }
            }
        }
    }

    /**
     * This call can be made as many times as caller likes.  It does
     * nothing if no content. On success the queue is cleared.
     * @param context application context
     */
    public static void sendPendingSmsBroadcast(Context context) {
        // A null or empty queue sends nothing, so repeated calls are harmless.
        if (pendingSms != null && pendingSms.size() > 0) {
            Intent subIntent = new Intent("com.fenlazo.sparkle.action.UPDATE_LOCKSCREEN_SMS_VIEW");
            subIntent.putExtra("_INTENT_EXTRA_LIST", pendingSms);
            // Limits delivery to receivers in this app's own package.
            subIntent.setPackage(context.getPackageName());
            context.sendBroadcast(subIntent);
            pendingSms.clear();
        }
    }
    
    /**
     * Alerts the user that a message is incoming.
     */
    private static void alertUser(Context context) {
        
        /* play the default ringtone */
        long pattern[] = { 0, 200 };
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        if (ringtone != null) {
            ringtone.play();
        }

        /* vibrate once */
        Vibrator vibrator = (Vibrator) (context.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator != null) {
            // The pattern is a 0 ms wait then 200 ms on. Repeat index -1 runs it once.
            vibrator.vibrate(pattern,  -1);
        }
    }

}
