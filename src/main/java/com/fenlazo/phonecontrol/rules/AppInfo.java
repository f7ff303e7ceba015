/*
 * Holds an activity's package name, class name and display label, built either from a
 * ComponentName looked up through the PackageManager or from plain strings, and turns back into a
 * ComponentName; the label plays no part in identity.
 */
package com.fenlazo.phonecontrol.rules;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.io.Serializable;

public class AppInfo implements Serializable, Cloneable {
    private String packageName;
    private String label;
    private String className;

    public AppInfo(ComponentName info, PackageManager packageManager) {
        this.packageName = info.getPackageName();
        this.className = info.getClassName();
        try {
            // If the activity cannot be found, the stack trace is printed and label stays null, so
            // getLabel() can then return null.
            this.label = packageManager.getActivityInfo(info, PackageManager.GET_META_DATA)
                .loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public AppInfo(String packageName, String label, String className) {
        this.packageName = packageName;
        this.label = label;
        this.className = className;
    }

    public ComponentName toComponentName() {
        return new ComponentName(this.packageName, this.className);
    }

    public String getLabel() {
        return label;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppInfo appInfo = (AppInfo)o;

        // Equality and hashCode use only className and packageName, so two entries for one
        // component with different labels are equal and collide in a set; either field may be
        // null, and null matches only null.
        if (className != null ?
                !className.equals(appInfo.className) :
                appInfo.className != null)
            return false;
        if (packageName != null ?
                !packageName.equals(appInfo.packageName) :
                appInfo.packageName != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (className != null ? className.hashCode() : 0);
        return result;
    }
};
