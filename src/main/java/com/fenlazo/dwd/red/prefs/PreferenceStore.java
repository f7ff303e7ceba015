/*
 * Wraps the app's default SharedPreferences in typed getters and setters for settings, distance
 * counters, account details, parent-mode PIN, phone number and policies, and event flags. The
 * preferences object and one Editor are static and shared. getInstance builds the singleton on its
 * first call and hands out a fresh editor on every call. Writes made through these methods commit
 * synchronously, enums are stored by ordinal, and lists are stored as delimited strings.
 */
package com.fenlazo.dwd.red.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.red.admin.ParentModeConstants;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.util.ArrayList;
import java.util.List;

public class PreferenceStore {

    /**
     * Static and shared by every caller, so all instances read and write the same default
     * preferences file.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private Context context;
    private static PreferenceStore instance;

    private PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        editor = preferences.edit();
    }

    /**
     * The context from the first call is kept for string lookups, and later contexts are used for
     * nothing.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        // Since each write commits immediately, replacing the editor here drops no pending change.
        editor = preferences.edit();
        return instance;
    }

    private static void putString(String key, String val) {
        editor.putString(key, val);
        // commit() writes before returning. Its success result is not checked.
        editor.commit();
    }

    private static void putLong(String key, long val) {
        editor.putLong(key, val);
        editor.commit();
    }

    private static void putInt(String key, int val) {
        editor.putInt(key, val);
        editor.commit();
    }

    private static void putBoolean(String key, boolean val) {
        editor.putBoolean(key, val);
        editor.commit();
    }

    public void setAutoResponseEnabled(boolean isEnabled) {
        editor.putBoolean("auto_response_checkbox", isEnabled);
        editor.commit();
    }

    public boolean isAutoResponseEnabled() {
        // Defaults to true when never set.
        return preferences.getBoolean("auto_response_checkbox", true);
    }

    /**
     * Returns the saved text, or the auto_response_text string resource when none is saved.
     */
    public String getAutoResponseText() {
        String responseText;
        if (DeviceUtils.isCarrier(context, "Verizon")) {
            responseText = preferences.getString("auto_response_edittext", context.getString(R.string.auto_response_text));
        } else {
            responseText = preferences.getString("auto_response_edittext", context.getString(R.string.auto_response_text));
        }
        return responseText;
    }

    public Boolean getBluetoothEnabled() {
        return preferences.getBoolean("pref_bluetooth", false);
    }

    public void setBluetoothEnabled(Boolean isEnabled) {
        editor.putBoolean("pref_bluetooth", isEnabled);
        editor.commit();
    }

    public void setQuickAccessApps(List<ComponentName> componentNames) {
        String stored = "";
        if (componentNames.size() > 0) {
            for (ComponentName cn : componentNames) {
                // Each entry is written as package::class followed by a comma.
                stored = stored + cn.getPackageName() + "::" + cn.getClassName() + ",";
            }
            stored.subSequence(0, stored.length() - 1);
        }
        // The saved string keeps its trailing comma, for example "a::A,b::B,". String.split drops
        // the trailing empty token, so getQuickAccessApps reads back exactly two entries. An empty
        // list saves "", which reads back as an empty list.
        editor.putString("quick_access_apps", stored);
        editor.commit();
    }

    public List<ComponentName> getQuickAccessApps() {
        String stored = preferences.getString("quick_access_apps", null);
        List<ComponentName> componentNames = new ArrayList<>();
        if (stored != null && !stored.equals("")) {
            String[] cns = stored.split(",");
            if (cns != null) {
                for (String cn : cns) {
                    // Each entry must contain "::", with the part before it used as the package
                    // and the part after as the class name.
                    String[] separated = cn.split("::");
                    componentNames.add(new ComponentName(separated[0], separated[1]));
                }
            }
        }

        return componentNames;
    }

    public void setEmergencyContacts(List<String> contacts) {
        String stored = "";
        if (contacts.size() > 0) {
            for (String c : contacts) {
                // Contacts are joined with "::" after each one, so a contact containing "::" would
                // read back as two contacts.
                stored = stored + c + "::";
            }
            stored.subSequence(0, stored.length() - 1);
        }
        editor.putString("emergency_contacts", stored);
        editor.commit();
    }

    public List<String> getEmergencyContacts() {
        String stored = preferences.getString("emergency_contacts", null);
        List<String> contacts = new ArrayList<>();
        if (stored != null && !"".equals(stored)) {
            // For example, "111::222::" splits into "111" and "222", because split drops the
            // trailing empty token.
            String[] contactsSep = stored.split("::");
            for (String cs : contactsSep) {
                contacts.add(cs);
            }
        }

        return contacts;
    }

    /**
     * Returns true only on the first call since install or since resetFirstTimeSplashScreen,
     * flipping the flag so later calls return false.
     */
    public boolean consumeFirstTimeSplashScreen() {
        boolean result = false;
        if (preferences.getBoolean("first_time_splash_screen", true)) {
            editor.putBoolean("first_time_splash_screen", false);
            editor.commit();
            result = true;
        }
        return result;
    }

    public void setTosAccepted(boolean tosAccepted) {
        putBoolean("_PREF_TOS_ACCEPTED",tosAccepted);
    }
    public boolean isTosAccepted() {
        return preferences.getBoolean("_PREF_TOS_ACCEPTED", false);
    }

    public void resetFirstTimeSplashScreen() {
        editor.putBoolean("first_time_splash_screen", true);
        editor.commit();
    }

    /**
     * Returns whether this is the first time the app was launched.
     */
    public boolean isFirstTimeAppLaunched() {
        boolean isFirstTimeAppLaunched = preferences.getBoolean("first_time_app_launched", true);
        editor.commit();
        return isFirstTimeAppLaunched;
    }

    /**
     * Sets whether or not this is the first time the app was
     * launched.
     */
    public void setFirstTimeAppLaunched(boolean isFirstTimeAppLaunched) {
        editor.putBoolean("first_time_app_launched", isFirstTimeAppLaunched);
        editor.commit();
    }

    public Boolean getAutoDriveDetectEnabled() {
        return preferences.getBoolean("auto_drive_detect_checkbox", false);
    }

    public void setAutoDriveDetectEnabled(Boolean isEnabled) {
        putBoolean("auto_drive_detect_checkbox", isEnabled);
    }

    public long getTotalDistanceCovered() {
        return preferences.getLong("_PREF_TOTAL_DISTANCE_COVERED",0);
    }

    /**
     * The stored value is divided by 1000 with integer division before the mile factor, and the
     * result is truncated. For example, 2500 gives 2, then 1.242, then 1.
     */
    public long getTotalDistanceCoveredMiles() {
        long distanceInKm = preferences.getLong("_PREF_TOTAL_DISTANCE_COVERED",0) / 1000;
        return (long) (distanceInKm * 0.621);
    }

    /**
     * Adds to both the lifetime total and the without-override counter, which are committed as two
     * separate writes.
     */
    public void addDistanceCovered(long distance) {
        setTotalDistanceCovered(getTotalDistanceCovered() + distance);
        addDistanceWithoutOverride(distance);
    }

    private void setTotalDistanceCovered(long distance) {
        putLong("_PREF_TOTAL_DISTANCE_COVERED",distance);
    }

    public long getDistanceWithoutOverride() {
        return preferences.getLong("_PREF_DISTANCE_WITHOUT_OVERRIDE",0);
    }

    private void setDistanceWithoutOverride(long distance) {
        putLong("_PREF_DISTANCE_WITHOUT_OVERRIDE",distance);
    }

    public void addDistanceWithoutOverride(long distance) {
        setDistanceWithoutOverride(getDistanceWithoutOverride() + distance);
    }

    /**
     * Clears only the without-override counter, and the lifetime total is untouched.
     */
    public void resetDistanceWithoutOverride() {
        setDistanceWithoutOverride(0);
    }

    public void setAccountId(String accountId) {
        putString("_PREF_ACCOUNT_ID", accountId);
    }

    public String getAccountId() {
        return preferences.getString("_PREF_ACCOUNT_ID", null);
    }

    public boolean hasAccountId() {
        return preferences.getString("_PREF_ACCOUNT_ID", null) != null;
    }

    public void clearAccountId() {
        // With SharedPreferences, putString with null removes the key, so hasAccountId returns
        // false afterwards.
        putString("_PREF_ACCOUNT_ID", null);
    }

    public void setAccountPassword(String password) {
        putString("_PREF_ACCOUNT_PASSWORD", password);
    }

    public String getAccountPassword() {
        return preferences.getString("_PREF_ACCOUNT_PASSWORD", null);
    }

    public void setName(String name) {
        putString("_PREF_NAME", name);
    }

    public String getName() {
        return preferences.getString("_PREF_NAME", null);
    }

    /**
     * Same test as isParentalControlPinSet. DeviceAdminFeatureHandler uses it to decide whether to
     * defer the disable request.
     */
    public boolean hasParentalControlPin() {
        return isParentalControlPinSet();
    }

    public boolean isParentalControlPinSet() {
        return preferences.getString("_PREF_PARENTAL_CONTROL_PIN", null) != null;
    }
    
    /**
     * ParentModeSetupHandler compares DeviceUtils.hashString of the typed PIN against this value,
     * so callers of setParentalControlPin must store that hash.
     */
    public String getParentalControlPin() {
        return preferences.getString("_PREF_PARENTAL_CONTROL_PIN", null);
    }
    
    public void setParentalControlPin(String pin) {
        putString("_PREF_PARENTAL_CONTROL_PIN", pin);
    }

    public String getParentPhoneNumber() {
        return preferences.getString("_PREF_PARENT_PHONE_NUMBER", null);
    }

    public void setParentPhoneNumber(String parentPhoneNumber) {
        putString("_PREF_PARENT_PHONE_NUMBER", parentPhoneNumber);
    }

    public void setCustomizeDriveExperience(ParentModeConstants.CustomizeDriveExperience state) {
        putInt("_PREF_CUSTOMIZE_DRIVE_EXP", state.ordinal());
    }

    public ParentModeConstants.CustomizeDriveExperience getCustomizeDriveExperience() {
        // An unset value reads as ordinal 0, which is PERMISSIVE. A stored ordinal outside the
        // enum's range would throw ArrayIndexOutOfBoundsException.
        return ParentModeConstants.CustomizeDriveExperience.values()[preferences.getInt("_PREF_CUSTOMIZE_DRIVE_EXP", 0)];
    }

    public void setExitWhileDriving(ParentModeConstants.ExitWhileDriving exitWhileDriving) {
        putInt("_PREF_EXIT_WHILE_DRIVING", exitWhileDriving.ordinal());
    }

    public ParentModeConstants.ExitWhileDriving getExitWhileDriving() {
        // An unset value reads as ordinal 0, which is HONOR, under the same range rule as
        // getCustomizeDriveExperience.
        return ParentModeConstants.ExitWhileDriving.values()[preferences.getInt("_PREF_EXIT_WHILE_DRIVING", 0)];
    }

    public boolean isLocationDialogShown() {
        return preferences.getBoolean("_PREF_LOCATION_DIALOG_ALREADY_SHOWN", false);
    }

    public void setLocationDialogShown(boolean shown) {
        putBoolean("_PREF_LOCATION_DIALOG_ALREADY_SHOWN", shown);
    }

    public void setNotificationAchievementIndex(int index) {
        putInt("_PREF_NOTIFICATION_ACHIEVEMENT_INDEX", index);
    }

    public int getNotificationAchievementIndex() {
        return preferences.getInt("_PREF_NOTIFICATION_ACHIEVEMENT_INDEX", 0);
    }

    public void setRateAppNotificationCount(int count) {
        putInt("_PREF_RATE_THIS_APP_NOTIFICATION_COUNT", count);
    }

    public int getRateAppNotificationCount() {
        return preferences.getInt("_PREF_RATE_THIS_APP_NOTIFICATION_COUNT", 0);
    }

    public void setFirstLaunchDate(long epochTime) {
        putLong("date_firstlaunch", epochTime);
    }

    public long getFirstLaunchDate() {
        return preferences.getLong("date_firstlaunch", 0);
    }

    public void setCurrentUnlockType(EventType eventType) {
        putString("_PREF_CURRENT_UNLOCK_TYPE", eventType.getName());
    }

    public EventType getCurrentUnlockType() {
        // Falls back to UNLOCK_AUTO's name when nothing is saved, then maps the name back through
        // EventType.getEventTypeByName.
        return EventType.getEventTypeByName(preferences.getString("_PREF_CURRENT_UNLOCK_TYPE", EventType.UNLOCK_AUTO.getName()));
    }

    public long getEventSentTimestamp(EventType type) {
        // There is one key per event type, formed by prefixing the type's name. The value is -1
        // when that type was never recorded.
        return preferences.getLong(type.getName() + "__PREF_EVENT_SENT_TIMESTAMP", -1);
    }

    public void setEventSentTimestamp(EventType type, long timestamp) {
        putLong(type.getName() + "__PREF_EVENT_SENT_TIMESTAMP", timestamp);
    }

    public boolean isUnlockingEvent() {
        return preferences.getBoolean("_PREF_UNLOCKING_EVENT", false);
    }

    public void setUnlockingEvent(boolean unlockingEvent) {
        putBoolean("_PREF_UNLOCKING_EVENT", unlockingEvent);
    }

    public boolean isManuallyLockingEvent() {
        return preferences.getBoolean("_PREF_MANUALLY_LOCKING_EVENT", false);
    }

    public void setManuallyLockingEvent(boolean lockingEvent) {
        putBoolean("_PREF_MANUALLY_LOCKING_EVENT", lockingEvent);
    }

    public boolean isSmsGotDuringLockingEvent() {
        return preferences.getBoolean("_PREF_SMS_GOT_DURING_LOCKING_EVENT", false);
    }

    public void setSmsGotDuringLockingEvent(boolean smsGotDuringLockingEvent) {
        putBoolean("_PREF_SMS_GOT_DURING_LOCKING_EVENT", smsGotDuringLockingEvent);
    }
}
