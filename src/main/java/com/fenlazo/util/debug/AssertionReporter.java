package com.fenlazo.util.debug;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.DeviceInfo;
import com.fenlazo.util.android.Popup;
import com.fenlazo.util.java.Conf;
import com.fenlazo.util.java.Timestamps;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * This class reports unexpected conditions and exceptions. Each failure is logged once per
 * call site, optionally shown in a popup when "popup.assert" is set, and handed to the
 * application log as plain text or as JSON when "format.exceptions.as.json" is set.
 */
public class AssertionReporter {

    /**
     * Call sites already reported. Each distinct location is logged in full only once per process.
     */
    private static Set<String> seenLocations = new HashSet<String>();

    /**
     * REASON: Same as report(String), but only reports when the condition is false
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <condition> condition: boolean
     *
     * @param condition
     * @param message
     */
    public static void report(boolean condition, String message) {
        // Reports only when condition is false, like an assert.
        reportInternal(null, condition, message);
    }

    /**
     * REASON: Can be used to report unexpected conditions throughout the code in lieu of
     * using an assert() macro.
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <message> message: String
     *
     * @param message
     */
    public static void report(String message) {
        reportInternal(null, false, message);
    }

    /**
     * REASON: Reports an unexpected exception together with a message.
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <msg> msg: String
     *
     * @param msg
     * @param t
     */
    public static void reportException(String msg, Throwable t) {
        reportInternal(null, false, msg + " caused by " + t.toString());
    }

    /**
     * REASON: Meant to be the internal assertion report method used throughout this class
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <owner> owner: Object; <condition> condition: boolean; <message> message: String
     *
     * @param owner
     * @param condition
     * @param message
     */
    private static void reportInternal(Object owner, boolean condition, String message) {
        // The guts of the public report methods
        if (!condition) {
            // Key for duplicate suppression. The fixed depth assumes the present call chain, so
            // another layer between the caller and this method changes the location used.
            String where = Log.where(3);
            boolean show = false;
            if (!seenLocations.contains(where)) {
                show = true;
                seenLocations.add(where);
            }
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] stack = new Exception().getStackTrace();
            // Starting at index 2 drops this method and the public report method from the printed
            // trace, so it begins at the caller.
            for (int k = 2; k < stack.length; ++k) {
                sb.append("\n");
                sb.append("   at ");
                sb.append(stack[k].toString());
            }

            String bracketedWhere = "[" + where + "]";
            String when = Timestamps.format(Timestamps.now());
            if (show) {
                Log.e("Unexpected condition @ " + bracketedWhere + " " + message);
            }

            // The popup appears on every failure, including repeats that are not logged again.
            if (Conf.getBoolean("popup.assert", false)) {
                Popup.show(owner, "Assertion failed", bracketedWhere + "\n" + when + "\n" + message + "\n" + sb.toString());
            }

            // Only the first failure at a location reaches the application log.
            if (show) {
                String versionInfo = "[" + AppEntry.getVersionInfo() + "]";
                String reportText = "ASSERTION FAILED @ " + bracketedWhere + " @ " + versionInfo + " @ " + when + " " + message + sb.toString();
                if (Conf.getBoolean("format.exceptions.as.json", false)) {
                    reportText = buildJsonReport("ASSERTION FAILED", bracketedWhere, versionInfo, when, message, sb.toString());
                }

                AppEntry.logMessage(reportText);
            }
        }
    }

    /**
     * Builds a one-line JSON object from the report fields plus device details. The timestamp key
     * is "timestamp_", with a trailing underscore.
     */
    public static String buildJsonReport(String type, String where, String version, String when, String message, String stack) {
        Context context = AppEntry.getAppContext();
        String device = DeviceInfo.getDeviceDescription(context);
        String deviceId = DeviceInfo.getDeviceId(context);
        String phoneNumber = DeviceInfo.getPhoneNumber(context);
        String netOp = DeviceInfo.getNetworkOperatorName(context);
        String email = "unknown";
        // The account email is read only when GET_ACCOUNTS is granted; otherwise the field stays
        // "unknown".
        if (context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            email = DeviceInfo.getAccountEmail(context);
        }

        StringBuilder json = new StringBuilder();
        json.append("{ ");
        json.append(quote("type")).append(":").append(quote(type));
        json.append(", ").append(quote("where")).append(":").append(quote(where));
        json.append(", ").append(quote("version")).append(":").append(quote(version));
        json.append(", ").append(quote("timestamp_")).append(":").append(quote(when));
        json.append(", ").append(quote("message")).append(":").append(quote(message));
        json.append(", ").append(quote("stacktrace")).append(":").append(quote(stack));

        json.append(", ").append(quote("device")).append(":").append(quote(device));
        json.append(", ").append(quote("deviceId")).append(":").append(quote(deviceId));
        json.append(", ").append(quote("phoneNumber")).append(":").append(quote(phoneNumber));
        json.append(", ").append(quote("operator")).append(":").append(quote(netOp));
        json.append(", ").append(quote("email")).append(":").append(quote(email));
        json.append(" }");

        return json.toString();
    }

    private static String quote(String s) {
        return JSONObject.quote(String.valueOf(s));
    }

}
