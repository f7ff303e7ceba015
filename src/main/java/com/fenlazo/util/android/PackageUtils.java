/*
 * Turns manifest components of the caller's package on or off through PackageManager, and checks
 * whether another package is installed. Changes run either on the calling thread or queued on one
 * shared background HandlerThread. The async variants start the worker on first use and post to
 * its Handler, so queued changes run one at a time in posting order.
 */
package com.fenlazo.util.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

public class PackageUtils {

    private static HandlerThread workerThread;
    private static Handler workerHandler;

    public static void enableComponentAsync(final Context context, final Class<?> componentClass) {
        startWorker();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                enableComponent(context, componentClass);
            }

        });
    }

    public static void disableComponentAsync(final Context context, final Class<?> componentClass) {
        startWorker();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                disableComponent(context, componentClass);
            }
        });
    }

    /**
     * Creates the worker only once; later calls reuse the same thread and Handler.
     */
    private static void startWorker() {
        if (workerThread == null) {
            workerThread = new HandlerThread("package_util_worker_thread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    public static void enableComponent(Context context, Class<?> componentClass) {
        setComponentState(context, componentClass, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableComponent(Context context, Class<?> componentClass) {
        setComponentState(context, componentClass, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * True only if getPackageInfo finds the package.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        final PackageManager pm = context.getPackageManager();
        try{
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e){
        }
        return installed;
    }

    /**
     * Locking on the class keeps direct and worker-thread changes from overlapping. DONT_KILL_APP
     * keeps the app process alive when a component's state changes.
     */
    private static void setComponentState(Context context, Class<?> componentClass, int enabledState) {
        synchronized(PackageUtils.class) {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, componentClass),
                                                               enabledState, PackageManager.DONT_KILL_APP);
        }
    }
}
