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
     * METHOD PARAMS: <maybe> maybe: boolean
     *
     * @param maybe
     * @param sr
     */
    public static void report(boolean maybe, String sr) {
        // Reports only when maybe is false, like an assert.
        reportInternal(null, maybe, sr);
    }

    /**
     * REASON: Can be used to report unexpected conditions throughout the code in lieu of
     * using an assert() macro.
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <sr> sr: String
     *
     * @param sr
     */
    public static void report(String sr) {
        reportInternal(null, false, sr);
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
     * METHOD PARAMS: <owner> owner: Object; <maybe> maybe: boolean; <sr> sr: String
     *
     * @param owner
     * @param maybe
     * @param sr
     */
    private static void reportInternal(Object owner, boolean maybe, String sr) {
        // The guts of the public report methods
        if (!maybe) {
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

            String wherbrack = "[" + where + "]";
            String when = Timestamps.format(Timestamps.now());
            if (show) {
                Log.e("Unexpected condition @ " + wherbrack + " " + sr);
            }

            // The popup appears on every failure, including repeats that are not logged again.
            if (Conf.getBoolean("popup.assert", false)) {
                Popup.show(owner, "Assertion failed", wherbrack + "\n" + when + "\n" + sr + "\n" + sb.toString());
            }

            // Only the first failure at a location reaches the application log.
            if (show) {
                String versionInfo = "[" + AppEntry.getVersionInfo() + "]";
                String estring = "ASSERTION FAILED @ " + wherbrack + " @ " + versionInfo + " @ " + when + " " + sr + sb.toString();
                if (Conf.getBoolean("format.exceptions.as.json", false)) {
                    estring = buildJsonReport("ASSERTION FAILED", wherbrack, versionInfo, when, sr, sb.toString());
                }

                AppEntry.logMessage(estring);
            }
        }
    }

    /**
     * Builds a one-line JSON object from the report fields plus device details. The timestamp key
     * is "timestamp_", with a trailing underscore.
     */
    public static String buildJsonReport(String type, String where, String version, String when, String sr, String stack) {
        Context nc = AppEntry.getAppContext();
        String tostring = DeviceInfo.getDeviceDescription(nc);
        String deviceId = DeviceInfo.getDeviceId(nc);
        String phoneNumber = DeviceInfo.getPhoneNumber(nc);
        String netOp = DeviceInfo.getNetworkOperatorName(nc);
        String acRepr = "unknown";
        // The account email is read only when GET_ACCOUNTS is granted; otherwise the field stays
        // "unknown".
        if (nc.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            acRepr = DeviceInfo.getAccountEmail(nc);
        }

        StringBuilder json = new StringBuilder();
        json.append("{ ");
        json.append(quote("type")).append(":").append(quote(type));
        json.append(", ").append(quote("where")).append(":").append(quote(where));
        json.append(", ").append(quote("version")).append(":").append(quote(version));
        json.append(", ").append(quote("timestamp_")).append(":").append(quote(when));
        json.append(", ").append(quote("message")).append(":").append(quote(sr));
        json.append(", ").append(quote("stacktrace")).append(":").append(quote(stack));

        json.append(", ").append(quote("device")).append(":").append(quote(tostring));
        json.append(", ").append(quote("deviceId")).append(":").append(quote(deviceId));
        json.append(", ").append(quote("phoneNumber")).append(":").append(quote(phoneNumber));
        json.append(", ").append(quote("operator")).append(":").append(quote(netOp));
        json.append(", ").append(quote("email")).append(":").append(quote(acRepr));
        json.append(" }");

        return json.toString();
    }

    private static String quote(String s) {
        return JSONObject.quote(String.valueOf(s));
    }

}
