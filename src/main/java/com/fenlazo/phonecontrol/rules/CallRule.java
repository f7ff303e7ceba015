package com.fenlazo.phonecontrol.rules;

import com.fenlazo.util.java.PhoneNumbers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A rule for calls to or from a list of numbers.
 */
public class CallRule extends RuleItem implements Serializable, Cloneable {
    public Set<Direction> directions;
    public Set<CallDevice> devices;
    public List<String> numbers;
    public Disposition disposition;
    public boolean enabled;
    public String label;
    public boolean notify;
    public long delay;
    {
        numbers = new ArrayList<String>();
        enabled = true;
        label = null;
        notify = true;
        // No delay by default.
        delay = 0;
    }
    
    public int compareTo(Object o) {
        return compareWith((RuleItem)o);
    }

    public void addNumber(String number) {
        // Numbers are stored in dial form, not as passed in.
        numbers.add(PhoneNumbers.toDialNumber(number, true));
    }
    
    /**
     * Same order as ApplicationRule: disposition ordinal descending, then id ascending. Both rules
     * need a non-null disposition, or this throws.
     */
    public int compareWith(RuleItem other) {
        if (other instanceof CallRule) {
            // Rules with a higher disposition ordinal come first.
            int diff = ((CallRule)other).disposition.ordinal() - disposition.ordinal();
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
