package com.fenlazo.phonecontrol.engine.handlers;

import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.rules.RuleItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manages a set of rules that map to states. Rules that have the same state are managed as a group.
 * RuleHandlers handle data objects of the given type. This requires that each RuleItem can be translated
 * into the given type of data when rules are propagated. The same RuleItem must not be used for two
 * different types of rules.
 */
public abstract class RuleHandler<T extends RuleItem>
{
	/**
	 * The set of all currently active items and the rule that enabled them.
	 */
	protected LinkedHashMap<T, Rule> rules = new LinkedHashMap<T, Rule>();
	
	/**
	 * Receives the enable, disable and override notifications for every item this handler changes.
	 */
	protected RuleEngine manager;
	
	public RuleHandler(RuleEngine manager)
	{
		this.manager = manager;
	}
	
	/**
	 * Called when the RuleHandler is initialized.
	 */
	public void start(){}
	
	/**
	 * Called when the RuleHandler is no longer needed.
	 */
	public void stop(){}
	
	/**
	 * This class must handle the RuleItem data elements that are produced by the rules it manages.
	 * This method makes the necessary unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	private T castRule(RuleItem data)
	{
		// The cast erases to RuleItem, so an item of the wrong type is not caught here. It fails
		// only where a subclass reads the key as its concrete type.
		return (T)data;
	}
	
	/**
	 * Remove the old rules from the active rules and report those that were active as overridden.
	 * Then add the new rules that are not yet active, remove the active rules that are not among
	 * the new rules, and call apply to push the complete list of rules to the object that enforces them.
	 * @param oldRules the set of rules to discard (generally the currently active rules).
	 * @param newRules the set of rules to activate.
	 */
	public void update(RuleMap oldRules, RuleMap newRules)
	{
		// Find the set of disabled rules that were overridden.
		for(Map.Entry<RuleItem, Rule> entry : oldRules.entrySet())
		{
			T item = castRule(entry.getKey());
			Rule rule = entry.getValue();
			// Items present in both the old and the new rules are removed here and re-added below.
			// They get an override notification, then an enable notification.
			Rule old = rules.remove(item);
			// if it was active, then it has been overridden.
			if(old != null)
				manager.notifyOverride(item, rule);
		}
		
		// Gather all the new rules that don't have a corresponding old rule
		LinkedHashMap<T, Rule> add = new LinkedHashMap<T, Rule>();
		for(Map.Entry<RuleItem, Rule> entry : newRules.entrySet())
		{
			T item = castRule(entry.getKey());
			Rule rule = entry.getValue();
			// A null from rules.get is taken as not active, so rule values must never be null.
			if(rules.get(item) == null)
				add.put(item, rule);
		}
		// Add the new rules if they aren't already enabled.
		addRules(add);
		
		// Find all the old rules that are not represented by a new rule
		LinkedHashMap<T, Rule> remove = new LinkedHashMap<T, Rule>();
		// The removals are collected first because removeRules changes rules, which would break
		// this iteration.
		for(Map.Entry<T, Rule> entry : rules.entrySet())
		{
			T item = entry.getKey();
			Rule rule = entry.getValue();
			if(newRules.get(item) == null)
				remove.put(item, rule);
		}
		// Remove the old rules that are no longer present
		removeRules(remove);
		// apply runs once, after both adds and removes, so the enforcer sees only the final set.
		apply();
	}
	
	/**
	 * Add active rules to the local list.
	 * @param add the set of rules to add.
	 */
	public void addRules(LinkedHashMap<T, Rule> add)
	{
		for(Map.Entry<T, Rule> entry : add.entrySet())
		{
			T item = entry.getKey();
			Rule rule = entry.getValue();
			// Notifies before inserting; an item already present is replaced and notified again.
			manager.notifyEnabled(item, rule);
			rules.put(item, rule);
		}
	}
	
	/**
	 * Remove currently active rules from the local list.
	 * @param remove the set of rules to remove.
	 */
	public void removeRules(LinkedHashMap<T, Rule> remove)
	{
		for(Map.Entry<T, Rule> entry : remove.entrySet())
		{
			T item = entry.getKey();
			Rule rule = entry.getValue();
			manager.notifyDisabled(item, rule);
			rules.remove(item);
		}
	}
	
	/**
	 * Do whatever is necessary to put the rules into effect.
	 */
	public abstract void apply();
}
