/*
 * Orders AppInfo objects by label. Null labels come first, two nulls compare equal, and the rest
 * use case-sensitive String.compareTo; anything that is not an AppInfo makes compare throw
 * ClassCastException.
 */
package com.fenlazo.phonecontrol.ui.items;

import com.fenlazo.phonecontrol.rules.AppInfo;

import java.util.Comparator;

public class NameComparator implements Comparator{

    @Override
    public int compare(Object object1, Object object2) {
        return compareByName((AppInfo)object1, (AppInfo)object2);
    }

    public int compareByName(AppInfo app1, AppInfo app2) {
        String name1 = app1.getLabel();
        String name2 = app2.getLabel();

        if (name1 == null && name2 == null) {
            return 0;
        } else if (name1 == null) {
            return -1;
        } else if (name2 == null) {
            return 1;
        } else {
            return name1.compareTo(name2);
        }
    }

}
