package com.fenlazo.util.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenlazo.util.debug.Log;

/**
 * Every launch is pinned to this app's own package before it is sent.
 */
public class IntentLauncher {

    public static void startActivity(Context context, Intent intent) {
        IntentLauncher.checkPackage(context, intent, "starting activity");
        context.startActivity(intent);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static ComponentName startService(Context context, Intent intent) {
        IntentLauncher.checkPackage(context, intent, "starting service");
        return context.startService(intent);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        IntentLauncher.checkPackage(context, intent, "sending broadcast");
        context.sendBroadcast(intent);
    }

    private static void checkPackage(Context context, Intent intent, String reason) {
        String myPackage = context.getPackageName();
        // This limits delivery to components inside this package, whatever the intent's action is.
        intent.setPackage(myPackage);

        String action = intent.getAction();
        ComponentName name = intent.getComponent();
        String className = null;
        String componentText;
        if (name != null) {
            className = name.getClassName();
            componentText = "class name " + className;
        } else {
            // With no component, this text reads "component null".
            componentText = "component " + name;
        }

        boolean problem = false;
        if (action != null && !action.startsWith("com.fenlazo")) {
            problem = true;
        }
        if (className != null && !className.startsWith("com.fenlazo")) {
            problem = true;
        }

        // The check only logs a warning. The intent is still sent.
        if (problem) {
            Log.xw("Non-fenlazo action or class name found when " + reason + " for intent with action " + action + " and " + componentText + " limited to package " + myPackage);
        }
    }
}
