/*
 * Ordered choices for how a rule treats a match; CallRule and ApplicationRule put higher ordinals
 * first, so the *_ALL values sort ahead and reordering constants changes rule order.
 */
package com.fenlazo.phonecontrol.rules;

public enum Disposition {
    ALLOW,
    DENY,
    BLOCK,
    ALLOW_ALL,
    DENY_ALL,
    BLOCK_ALL;

    /** Maps each *_ALL value to its base disposition. */
    public Disposition collapse() {
        switch (this) {
        case ALLOW:
        case ALLOW_ALL:
            return ALLOW;
        case DENY:
        case DENY_ALL:
            return DENY;
        case BLOCK:
        case BLOCK_ALL:
            return BLOCK;
        }
        return this;
    }
}
