package com.fenlazo.phonecontrol.engine.handlers;

import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.rules.RuleItem;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * A map of rule items to rules with sortedCopy to get the entries in order of priority.
 * TODO This is very inefficient. Improve if needed.
 *
 */
public class RuleMap extends LinkedHashMap<RuleItem, Rule>
{
	/**
	 * Orders map entries by priority, highest first. Equal priorities are broken by
	 * RuleItem.compareWith, with its arguments reversed.
	 */
	private RuleComparator comparator = new RuleComparator();
	
	public RuleMap()
	{
		super();
	}
	
	public RuleMap(int size)
	{
		super(size);
	}
	
	/**
	 * Sort the entries according to their rules and return the result.
	 * @return the correctly sorted map. 
	 */
	public RuleMap sortedCopy()
	{
		// The TreeSet keeps only one of any two entries that compare as 0. compareWith must
		// therefore tell apart distinct items of equal priority.
		TreeSet<Map.Entry<RuleItem, Rule>> sorted = new TreeSet<Map.Entry<RuleItem, Rule>>(comparator);
		sorted.addAll(this.entrySet()); // <-- sorting happens here!
		// LinkedHashMap keeps insertion order, so the copy iterates in sorted order.
		RuleMap result = new RuleMap(this.size());
		for(Map.Entry<RuleItem, Rule> e : sorted)
			result.put(e.getKey(), e.getValue());
		return result;
	}
	
	/**
	 * Class to sort RuleItems correctly. 
	 */
	private static class RuleComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2) 
		{
			return compareEntries((Map.Entry<RuleItem, Rule>) o1, (Map.Entry<RuleItem, Rule>) o2);
		}
		
		public int compareEntries(Map.Entry<RuleItem, Rule> o1, Map.Entry<RuleItem, Rule> o2)
		{
			Rule r1 = o1.getValue();
			Rule r2 = o2.getValue();
			// Priority is descending. For priorities 5 and 3, 3 - 5 = -2, so the entry with 5
			// sorts first.
			int result = r2.priority - r1.priority;
			if(result == 0)
			{
				RuleItem item1 = o1.getKey();
				RuleItem item2 = o2.getKey();
				return item2.compareWith(item1);
			}
			return result;
		}
	}
}
