/*
 * Stateless static helpers that read device, build, package and contact data for the rest of the
 * app. Some build records from what they read: a Subscriber snapshot, PhoneContacts keyed by
 * number, PhoneApp entries. Others store first-run values in PreferenceStore only when none is
 * stored yet. The rest wrap platform calls for SMS, the store page, launcher queries and
 * package-change broadcasts.
 */
package com.fenlazo.dwd.utils;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.fenlazo.phonecontrol.ui.utils.ImageUtils;
import com.fenlazo.dwd.model.PhoneApp;
import com.fenlazo.dwd.model.PhoneContacts;
import com.fenlazo.dwd.model.Subscriber;
import com.fenlazo.dwd.red.admin.DeviceAdminFeatureHandler;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.util.android.ContactLookup;
import com.fenlazo.util.android.DeviceInfo;
import com.fenlazo.util.java.PhoneNumbers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device, package and contact helpers used across the app.
 */
public class DeviceUtils {

    /**
     * Parent mode is on while the device admin is active and a parent PIN is stored.
     */
    public static boolean isParentModeEnabled(Context context) {
        // Both must hold: a stored PIN with the admin turned off reads as off.
        return isDeviceAdminActive(context) && PreferenceStore.getInstance(context).isParentalControlPinSet();
    }

    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // True only when the DeviceAdminFeatureHandler component of this package is an active
        // admin.
        return dpm.isAdminActive(new ComponentName(context, DeviceAdminFeatureHandler.class));
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    /**
     * Records the first launch date unless one is already stored.
     */
    public static void onFirstLaunch(Context context) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // Zero means not yet stored, so the time is written once and later launches keep it.
        if (prefs.getFirstLaunchDate() == 0) {
            prefs.setFirstLaunchDate(System.currentTimeMillis());
        }
    }

    /**
     * Stores the account e-mail as the user name when none is set yet.
     */
    public static void initDeviceInfo(Context context) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // Null means no name yet; an existing name is kept.
        if (prefs.getName() == null) {
            prefs.setName(DeviceInfo.getAccountEmail(context));
        }
    }

    /**
     * Snapshot of Build and telephony values. createdAt and updatedAt get the same instant, so a
     * new record starts out never updated.
     */
    public static Subscriber createSubscriber(Context context) {
        Subscriber subscriber = new Subscriber();
        subscriber.model = Build.MODEL;
        subscriber.deviceId = getDeviceId(context);
        subscriber.buildSerial = Build.SERIAL;
        subscriber.buildVersion = Build.VERSION.INCREMENTAL;
        subscriber.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        subscriber.releaseVerison = Build.VERSION.RELEASE;
        subscriber.fingerprint = Build.FINGERPRINT;
        subscriber.manufacturer = Build.MANUFACTURER;
        subscriber.number = DeviceInfo.getPhoneNumber(context);
        subscriber.network = DeviceInfo.getNetworkOperatorName(context);
        subscriber.createdAt = currentTime();
        subscriber.updatedAt = subscriber.createdAt;
        return subscriber;
    }

    public static Long currentTime() {
        // Wall-clock milliseconds since the epoch, boxed as a Long.
        return System.currentTimeMillis();
    }

    /**
     * SHA-256 of the text as lower-case hex.
     */
    public static String hashString(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // String.valueOf turns a null text into the word null, so null is hashed as that word
        // instead of throwing; getBytes uses the platform charset.
        byte[] bytes = digest.digest(String.valueOf(text).getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps the signed byte to 0..255 so %02x prints two digits, e.g. -1 gives ff
            // and 10 gives 0a; the 32 digest bytes give 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Action bar and Holo theme came with Honeycomb.
     */
    public static boolean hasActionBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void sendSms(Context context, String number, String text, PendingIntent sentIntent) {
        // Sent as one part with no delivery report; nothing here splits a long text.
        SmsManager.getDefault().sendTextMessage(number, null, text, sentIntent, null);
    }

    public static boolean isCarrier(Context context, String carrier) {
        String operator = DeviceInfo.getNetworkOperatorName(context);
        // Case-insensitive substring match: carrier "abc" matches operator "XABC Mobile". An
        // unknown operator (null) never matches.
        return operator != null && operator.toLowerCase().contains(carrier.toLowerCase());
    }

    public static void openRateApp(Context context) {
        // Opens the store page for this app's package; startActivity throws
        // ActivityNotFoundException when no app handles that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * One entry per given number, keyed by that number. A number with no contact gets an empty
     * name and no contact id.
     */
    public static HashMap<String, PhoneContacts> getContactsForNumbers(ContentResolver resolver, List<String> numbers) {
        HashMap<String, PhoneContacts> contacts = new HashMap<String, PhoneContacts>();
        for (String number : numbers) {
            PhoneContacts contact = new PhoneContacts();
            contact.contactNo = number;
            contact.contactName = "";
            // Uri.encode keeps characters such as + or spaces from breaking the path segment.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = resolver.query(lookupUri, new String[] {
                    ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_ID
            }, null, null, null);
            if (cursor != null) {
                // When several contacts share the number, only the first row is used.
                if (cursor.moveToFirst()) {
                    contact.contactId = cursor.getLong(0);
                    contact.contactName = cursor.getString(1);
                    // Null when the contact has no photo.
                    contact.photoId = cursor.isNull(2) ? null : cursor.getLong(2);
                }
                cursor.close();
            }
            // A number listed twice yields one entry, the last one written.
            contacts.put(number, contact);
        }
        return contacts;
    }

    public static Bitmap loadContactPhoto(ContentResolver resolver, long contactId) {
        return ContactLookup.loadPhotoById(resolver, contactId);
    }

    public static String formatPhoneNumber(String number) {
        return PhoneNumbers.formatStyled(number, 0);
    }

    public static List<ResolveInfo> getLauncherActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns one entry per launchable activity, so a package with two launcher icons appears
        // twice.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * The launcher activities as PhoneApps with their labels.
     */
    public static List<PhoneApp> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PhoneApp> apps = new ArrayList<PhoneApp>();
        for (ResolveInfo info : getLauncherActivities(context)) {
            ActivityInfo ai = info.activityInfo;
            if (ai != null) {
                // The component names this exact activity, so each launcher entry becomes its own
                // PhoneApp.
                apps.add(new PhoneApp(ai.loadLabel(pm).toString(), new ComponentName(ai.packageName, ai.name)));
            }
        }
        return apps;
    }

    public static String getAppName(PackageManager pm, ComponentName compName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the component is not installed; getAppLabel turns that
        // into null.
        return pm.getActivityInfo(compName, 0).loadLabel(pm).toString();
    }

    public static Drawable getAppIcon(PackageManager pm, ComponentName compName) throws PackageManager.NameNotFoundException {
        return pm.getActivityIcon(compName);
    }

    /**
     * Returns null when the app is not installed.
     */
    public static String getAppLabel(Context context, ComponentName compName) {
        try {
            return getAppName(context.getPackageManager(), compName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A null drawable gives a null bitmap without reaching ImageUtils.
        return drawable == null ? null : ImageUtils.drawableToBitmap(drawable);
    }

    public static IntentFilter getPackageChangeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry the package as a package: data URI, so without this scheme the
        // filter would match none of them.
        filter.addDataScheme("package");
        return filter;
    }

    /**
     * Filter for the receiver DwdApplication registers after the first launch: it listens for
     * the drive-miles update.
     */
    public static IntentFilter createIntentFilter() {
        return new IntentFilter("com.fenlazo.dwd.action.UPDATE_DRIVE_MILES");
    }
}
