/*
 * Two static helpers: an emergency-number check through PhoneNumberUtils, and the versionCode of
 * the caller's own package.
 */
package com.fenlazo.util.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.PhoneNumberUtils;

public class AppUtils {

    public static boolean isEmergency(String phoneNumber) {
        // A null number counts as not an emergency number.
        return phoneNumber == null ? false : PhoneNumberUtils.isEmergencyNumber(phoneNumber);
    }

    public static int getVersionCode(Context context) {
        String packageName = context.getPackageName();

        // Returns -1 when the package manager cannot find the own package.
        int versionCode = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) { }

        return versionCode;
    }
}
