package com.fenlazo.phonecontrol.rules;

import com.fenlazo.phonecontrol.engine.RuleState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A ruleset.
 */
public class Rule implements Serializable, Cloneable {
    public int id;
    /**
     * Separate counter from RuleItem, so a Rule and a RuleItem can carry the same id number.
     */
    private static int nextId = 1;
    public static boolean idsEnabled = true;
    private static final List<Condition> NO_CONDITIONS = Collections.emptyList();
    private static final List<RuleItem> NO_ITEMS = Collections.emptyList();

    /** Where this rule falls in priority in relation to other rules. */
    public int priority;

    public boolean active;

    /** Position in list. */
    public int position;

    public int flags;

    public RuleState engine;

    /** Conditions attached to this rule. */
    public List<Condition> conditions;

    /** Rule items belonging to this rule. */
    public List<RuleItem> items;
    {
        active = true;
        position = -1;
        conditions = new ArrayList<Condition>();
        items = new ArrayList<RuleItem>();
    }

    public Object clone() {
        return copy();
    }

    public Rule() {
        if (idsEnabled) {
            synchronized (Rule.class) {
                id = nextId++;
            }
        }
    }

    /**
     * Equal by id only. Unlike RuleItem's exact-class check, a subclass instance with the same id
     * is equal too.
     */
    public boolean equals(Object o) {
        return (o instanceof Rule) && ((Rule)o).id == id;
    }

    public int hashCode() {
        return id;
    }

    public String toString() {
        return "Rule[id=" + id + "]";
    }

    /**
     * Shallow copy that keeps the id. It shares the conditions and items lists with the original
     * and equals it.
     */
    public Rule copy() {
        Rule result = null;
        try {
            result = (Rule)super.clone();
        } catch (CloneNotSupportedException e) {
            // Returns null.
        }
        // Don't bother updating ID.
        return result;
    }
}
