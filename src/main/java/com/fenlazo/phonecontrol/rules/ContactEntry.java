/*
 * A plain holder whose fields all start null, and the no-argument constructor leaves them so.
 */
package com.fenlazo.phonecontrol.rules;

/**
 * A number with its label, rule id and duration. Entries are equal by number.
 */
public class ContactEntry {
    public Long ruleId;
    public String number;
    public String label;
    public Long duration;
    {
        ruleId = null;
        number = null;
        label = null;
        duration = null;
    }

    public ContactEntry() {
    }

    public ContactEntry(Long ruleId, String label, String number, Long duration) {
        this.ruleId = ruleId;
        this.label = label;
        this.number = number;
        this.duration = duration;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactEntry that = (ContactEntry)o;

        // Equality and hashCode look only at number, so entries with different labels, rule ids or
        // durations but one number count as duplicates; number must not be null when either is
        // called.
        if (!number.equals(that.number)) return false;
        return true;
    }

    public int hashCode() {
        return number.hashCode();
    }
}
