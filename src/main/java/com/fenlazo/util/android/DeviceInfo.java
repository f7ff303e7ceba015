package com.fenlazo.util.android;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DeviceInfo {
    /**
     * Used to pick which account names count as email addresses.
     */
    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    
    public static String getPhoneNumber(Context context) {
        // This stays "" without READ_PHONE_STATE. With the permission it may be null.
        String phoneNumber = "";
        if (hasPhoneStatePermission(context)) {
            TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tmgr.getLine1Number();
            // Drops a leading country code 1 from 11-digit numbers. For example, "15551234567"
            // becomes "5551234567".
            if (phoneNumber != null && phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
                phoneNumber = phoneNumber.substring(1);
            }
        }
        return phoneNumber;
    }

    public static String getAccountEmail(Context context) {
        String result = null;
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        // The last matching account wins. The result is null when none match.
        for (Account account : accounts) {
            if (EMAIL_PATTERN.matcher(account.name).matches()) {
                result = account.name;
            }
        }
        return result;
    }

    public static String getDeviceId(Context context) {
        // This literal is returned as-is when READ_PHONE_STATE is missing.
        String deviceId = "android_id";
        if (hasPhoneStatePermission(context)) {
            TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tmgr.getDeviceId();
        }
        return deviceId;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tmgr.getNetworkOperatorName();
    }

    public static String getTimeZoneInfo() {
        TimeZone def = TimeZone.getDefault();
        // Whether daylight time is in effect now decides which zone names are used.
        boolean daylight = def.inDaylightTime(new Date());
        String shortName = TimeZone.getTimeZone(def.getID()).getDisplayName(daylight, TimeZone.SHORT);
        String longName = TimeZone.getTimeZone(def.getID()).getDisplayName(daylight, TimeZone.LONG);
        // The format is id;short;long, for example "America/Los_Angeles;PDT;Pacific Daylight
        // Time".
        return def.getID() + ";" + shortName + ";" + longName;
    }

    public static String getDeviceDescription(Context context) {
        int ver = Build.VERSION.SDK_INT;
        return "Device(" + Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + " " + ver
                + " " + Build.VERSION.RELEASE + ":" + Build.VERSION.CODENAME + ":"
                + Build.VERSION.INCREMENTAL + ")";
    }

    public static boolean hasPermission(Context context, String permission) {
        // This is true only when the check returns PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED; 
    }
    
    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
