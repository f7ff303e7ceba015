package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Indicates which applications may run.
 */
public class ApplicationRule extends RuleItem implements Serializable, Cloneable {
    public HashSet<String> packageNames;
    public Disposition disposition;
    {
        packageNames = new HashSet<String>();
    }

    public int compareTo(Object o) {
        return compareWith((RuleItem)o);
    }
    
    /**
     * Higher disposition ordinal first, then ascending id. For example, BLOCK id 5 precedes ALLOW
     * id 2, which precedes ALLOW id 3. Both dispositions must be non-null.
     */
    public int compareWith(RuleItem other) {
        if (other instanceof ApplicationRule) {
            // Rules with a higher disposition ordinal come first.
            int diff = ((ApplicationRule)other).disposition.ordinal() - disposition.ordinal();
            if (diff == 0) {
                // Sort by id so that rules appear in the same order in which they were added.
                diff = this.id - other.id;
            }
            return diff;
        } else {
            return super.compareWith(other);
        }
    }
}
