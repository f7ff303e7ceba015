/*
 * Saves favorite apps and favorite contact numbers in the default SharedPreferences as
 * comma-terminated strings. Apps are written as package::label::className entries and split back
 * into AppInfo objects, and numbers are written as plain entries. One instance is shared;
 * getInstance opens a fresh editor on every call, and the save methods commit through it.
 */
package com.fenlazo.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlazo.phonecontrol.rules.AppInfo;
import com.fenlazo.phonecontrol.rules.ContactEntry;

import java.util.ArrayList;
import java.util.List;

public class FavoritesStore {

    /**
     * prefs and editor are static, so every holder of the instance writes through the editor from
     * the latest getInstance call.
     */
    private static FavoritesStore instance;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private FavoritesStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * The context from the first call decides which preferences are used; later contexts are
     * ignored.
     */
    public static FavoritesStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new FavoritesStore(ctx);
        }
        editor = prefs.edit();
        return instance;
    }

    public void saveLaunchableApps(List<AppInfo> apps) {
        String favPackageNames = "";
        // An empty list stores an empty string, which getLaunchableApps reads as no favorites.
        if (apps.size() > 0) {
            for (AppInfo app : apps) {
                // Each app becomes package, label and class name joined by "::" and followed by a
                // comma.
                favPackageNames += app.getPackageName() + "::" + app.getLabel() + "::" + app.getClassName() + ",";
            }
            favPackageNames.subSequence(0, favPackageNames.length() - 1);
        }
        editor.putString("FAVORITE_LAUNCHABLE_APPS", favPackageNames);
        editor.commit();
    }

    public void saveContactNumbers(List<?> contactsOrNumbers) {
        String favContacts = "";
        if (contactsOrNumbers.size() > 0) {
            for (Object obj : contactsOrNumbers) {
                // A ContactEntry adds its number and a String adds itself; objects of any other
                // type are skipped.
                if (obj instanceof ContactEntry) {
                    favContacts += ((ContactEntry) obj).number + ",";

                } else if (obj instanceof String) {
                    favContacts += (String) obj + ",";

                }
            }
            favContacts.subSequence(0, favContacts.length() - 1);
        }
        editor.putString("FAVORITE_CONTACT_NUMBERS", favContacts);
        editor.commit();
    }

    public List<AppInfo> getLaunchableApps() {
        String favoritePackages = prefs.getString("FAVORITE_LAUNCHABLE_APPS", null);
        List<AppInfo> favApps = new ArrayList<AppInfo>();

        if (favoritePackages == null || favoritePackages.equals("")) {
            return favApps;
        }

        // split drops the trailing empty piece left by the final comma, so "a::A::a.Main," yields
        // one entry; each entry needs all three "::" parts to be indexed.
        String[] favNames = favoritePackages.split(",");
        if (favNames != null) {
            for (String favName : favNames) {
                String[] appDetails = favName.split("::");
                AppInfo favApp = new AppInfo(appDetails[0], appDetails[1], appDetails[2]);
                favApps.add(favApp);
            }
        }
        return favApps;
    }

    public List<String> getContactNumbers() {
        String favoriteContacts = prefs.getString("FAVORITE_CONTACT_NUMBERS", null);
        List<String> favContacts = new ArrayList<String>();

        if (favoriteContacts == null || favoriteContacts.equals("")) {
            return favContacts;
        }

        // As with apps, the final comma yields no empty number.
        String[] favNumbers = favoriteContacts.split(",");
        if (favNumbers != null) {
            for (String favNumber : favNumbers) {
                favContacts.add(favNumber);
            }
        }
        return favContacts;
    }
}
