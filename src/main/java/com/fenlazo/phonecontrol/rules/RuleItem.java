package com.fenlazo.phonecontrol.rules;

import java.io.Serializable;

/**
 * An item of a rule.
 * Each item gets an id when ids are enabled.
 */
public abstract class RuleItem implements Serializable, Cloneable, Comparable {
    public int id;
    /**
     * Shared counter. Items created while idsEnabled is false keep id 0.
     */
    private static int nextId = 1;
    public static boolean idsEnabled = true;
    
    public int compareTo(Object o) {
        return compareWith((RuleItem)o);
    }
    
    /**
     * Returns a shallow copy made by copy().
     */
    public Object clone() {
        return copy();
    }

    public RuleItem() {
        if (idsEnabled) {
            synchronized (RuleItem.class) {
                id = nextId++;
            }
        }
    }

    public boolean equals(Object object) {
        // A RuleItem is equal to any object of its exact class with the same id.
        // Special cases belong in subclasses.
        return object.getClass() == getClass() && ((RuleItem)object).id == id;
    }

    public int hashCode() {
        return id;
    }

    /**
     * super.clone copies fields shallowly and keeps the id, so the copy equals the original and
     * has the same hash.
     */
    public RuleItem copy() {
        RuleItem result = null;
        try {
            result = (RuleItem)super.clone();
        } catch (CloneNotSupportedException e) {
            // Returns null.
        }
        // Don't bother updating ID.
        return result;
    }

    /**
     * Compares two items. Items of the same class compare by id, others by class name.
     */
    public int compareWith(RuleItem other) {
        Class<?> thisClass = this.getClass();
        Class<?> otherClass = other.getClass();
        if (thisClass.equals(otherClass)) {
            // Within one class, higher ids sort first. Different classes sort by reverse class
            // name.
            return other.id - this.id;
        } else {
            return otherClass.toString().compareTo(thisClass.toString());
        }
    }

    public String toString() {
        return getClass() + ",id=" + id;
    }
}
