/*
 * Orders ContactEntry objects by their label field. Null labels come first and two nulls compare
 * equal; the rest use case-sensitive String.compareTo, and other types make compare throw
 * ClassCastException.
 */
package com.fenlazo.phonecontrol.ui.items;

import com.fenlazo.phonecontrol.rules.ContactEntry;

import java.util.Comparator;

public class RuleComparator implements Comparator{

    @Override
    public int compare(Object object1, Object object2) {
        return compareByLabel((ContactEntry)object1, (ContactEntry)object2);
    }

    public int compareByLabel(ContactEntry entry1, ContactEntry entry2) {
        String label1 = entry1.label;
        String label2 = entry2.label;

        if (label1 == null && label2 == null) {
            return 0;
        } else if (label1 == null) {
            return -1;
        } else if (label2 == null) {
            return 1;
        } else {
            return label1.compareTo(label2);
        }
    }

}
