package com.fenlazo.phonecontrol.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenlazo.util.java.Conf;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends ACTION_CLOSE_SYSTEM_DIALOGS on a fixed schedule while the current time is past blockUntil.
 * The block methods move that point forward and pause the broadcasts.
 */
public class StatusBarBlocker {
    private Context context;
    private boolean enabled;
    private long blockUntil = 0;

    private ScheduledExecutorService executor;

    public StatusBarBlocker(Context context) {
        this.context = context;
        // This defaults to on only for SDK 17 and later, unless Conf overrides it.
        this.enabled = Conf.getBoolean("STATUS_BAR_BLOCK_ENABLED", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public void start() {
        // When disabled, start does nothing and no executor is ever created.
        if (executor == null && enabled) {
            synchronized (this) {
                if (executor == null) {
                    executor = Executors.newSingleThreadScheduledExecutor();
                    // The first broadcast goes out at once, then one every
                    // STATUS_BAR_BLOCK_FREQUENCY_MS (300 ms by default).
                    executor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            // This shares the lock with the block methods, so each tick sees a
                            // fully written blockUntil.
                            synchronized (StatusBarBlocker.this) {
                                if (System.currentTimeMillis() > blockUntil) {
                                    Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                                    context.sendBroadcast(intent);
                                }
                            }
                        }
                    }, 0, Conf.getLong("STATUS_BAR_BLOCK_FREQUENCY_MS", 300), TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    public synchronized void blockIndefinitely() {
        // With Long.MAX_VALUE the time check never passes, so broadcasts stop until unblock.
        blockUntil = Long.MAX_VALUE;
    }

    public synchronized void blockFor(long timeout) {
        // The timeout is in milliseconds. For example, blockFor(5000) pauses the broadcasts for
        // about five seconds.
        blockUntil = System.currentTimeMillis() + timeout;
    }

    public synchronized void unblock() {
        // Zero lets the next tick broadcast again.
        blockUntil = 0;
    }

    public void stop() {
        if (executor != null) {
            synchronized (this) {
                if (executor != null) {
                    // This interrupts a running tick. After it, start may create a new executor.
                    executor.shutdownNow();
                    executor = null;
                }
            }
        }
    }
}
