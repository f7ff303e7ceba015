package com.fenlazo.util.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenlazo.util.debug.Log;

/**
 * Toaster simplifies the creation of Toasts from ordinary threads.
 */
public class Toaster {
    private static Toaster instance;
    private Handler handler;
    private Context context;
    private Toast toast;
    private static boolean enabled = true;

    /**
     * Short-hand version of show() using Toast.LENGTH_LONG.
     */
    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }
    
    /**
     * Causes a message to be displayed via Android's Toast notifier.
     */
    public static void show(Context context, String message, int duration) {
        ensureInstance(context);
        instance.showToast(message, duration);
    }
    
    private static void ensureInstance(Context context) {
        synchronized (Toaster.class) {
            // Only the first caller's context is used; contexts passed in later calls are ignored
            // once the instance exists.
            if (instance == null) {
                instance = new Toaster(context);
            }
        }
    }
    
    private Toaster(Context context) {
        // The singleton lives for the rest of the process, so it keeps the application context
        // rather than the caller's context.
        this.context = context.getApplicationContext();
        new LooperThread().start();
        
        // Wait for the handler to be available.
        synchronized (this) {
            // Blocks the constructing thread until LooperThread publishes its Handler. The loop
            // guards against spurious wakeups. Interrupts are swallowed, so this returns only
            // after handler is set.
            while (handler == null) {
                try { wait(); } catch (InterruptedException e) {}
            }
        }
    }
    
    private void showToast(final String message, final int duration) {
        if (enabled) {
            // Push this request into the Handler's message loop...
            handler.post(new Runnable() {
                public void run() {
                    Log.i("Toast: " + message);
                    // Runs on the looper thread, which is the only thread that assigns the toast
                    // field.
                    toast = Toast.makeText(context, message, duration);
                    toast.show();
                }
            });
        }
    }
    
    /**
     * LooperThread runs its own message loop and publishes
     * the Handler bound to it.
     */
    private class LooperThread extends Thread {
        public void run() {
            Looper.prepare();
            // The Handler must be created after Looper.prepare() on this thread so it binds to
            // this looper. It is published under the same lock the constructor waits on.
            synchronized (Toaster.this) {
                handler = new Handler();
                Toaster.this.notify();
            }
            Looper.loop();
        }
    }
}
