/*
 * Orders rules for sorted collections using only priority and id.
 */
package com.fenlazo.phonecontrol.engine.comparators;

import com.fenlazo.phonecontrol.rules.Rule;

import java.util.Comparator;

/**
 * Orders rules by priority, highest first, then by id. Rules with different ids never compare
 * as equal, so a TreeMap keeps each of them.
 */
public class RuleComparator implements Comparator<Rule> {

	@Override
	public int compare(Rule r1, Rule r2) {
		if (r1.priority != r2.priority) {
			// Example: r1 priority 5 and r2 priority 3 give -1, so r1 sorts first.
			return r2.priority > r1.priority ? 1 : -1;
		}
		return r1.id < r2.id ? -1 : (r1.id == r2.id ? 0 : 1);
	}
}
