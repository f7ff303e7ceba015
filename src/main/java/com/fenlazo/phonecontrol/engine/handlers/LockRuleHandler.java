package com.fenlazo.phonecontrol.engine.handlers;

import com.fenlazo.phonecontrol.engine.OverrideManager;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.SoundQuencher;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.impl.lock.LockStatusUris;
import com.fenlazo.phonecontrol.impl.lock.SMSIncomingWhitelist;
import com.fenlazo.phonecontrol.rules.Condition;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.rules.RangeCondition;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.rules.RuleItem;
import com.fenlazo.phonecontrol.rules.TimeCondition;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.PackageUtils;
import com.fenlazo.util.android.clock.Clock;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;

import java.util.HashMap;
import java.util.Map;

/**
 * A subclass of RuleHandler specifically for handling the lock state.
 */
public class LockRuleHandler extends RuleHandler<LockRule>
{
	
	/**
	 * Which lock is enabled.
	 */
	protected LockRule currentRule = null;
	
	/**
	 * The data object that enabled the rule.
	 */
	protected Rule currentData = null;
	
	public LockRuleHandler(RuleEngine manager) 
	{
		super(manager);
		// Registers this handler in a static field; LockController sees the last handler
		// constructed.
		LockController.lockRuleHandler = this;
	}
	
	/**
	 * Make sure necessary support is running for locks.
	 */
	@Override
	public void start()
	{
		// Components are enabled asynchronously and may not be running yet when start returns.
		PackageUtils.enableComponentAsync(AppEntry.getAppContext(), SoundQuencher.class);
		PackageUtils.enableComponentAsync(AppEntry.getAppContext(), SMSIncomingWhitelist.class);
	}
	
	/**
	 * Stop lock support.
	 */
	@Override
	public void stop()
	{
		PackageUtils.disableComponentAsync(AppEntry.getAppContext(), SoundQuencher.class);
		PackageUtils.disableComponentAsync(AppEntry.getAppContext(), SMSIncomingWhitelist.class);
	}
	
	/**
	 * Apply the highest ranking lock and ignore the other's states.
	 * Don't lock if there is no lock.
	 * Lock state precedence:
	 * 1. The highest priority rule: the one with the higher priority, or if the same priority for the same lock level,
	 * 		whichever has the latest end time.
	 */
	@Override
	public void apply()
	{
		// If the currently enabled rule is gone (possibly overridden), reset everything
		if(currentRule != null && !rules.containsKey(currentRule))
		{
			currentRule = null;
			currentData = null;
		}

		// A still-active current rule stays selected. A later entry replaces it only with higher
		// priority, or with equal priority and a later end per compareRules. On any other tie the
		// earlier rule wins.
		for(Map.Entry<LockRule, Rule> entry : rules.entrySet())
		{
			LockRule lock = entry.getKey();
			Rule data = entry.getValue();
			if(currentRule == null)
			{
				currentRule = lock;
				currentData = data;
				continue;
			}
			// If a new rule has a higher priority, or the same priority and a later end time, change to it.
			else if(data.priority > currentData.priority || 
					(data.priority == currentData.priority && compareRules(data, currentData) > 0))
			{
				currentRule = lock;
				currentData = data;
				continue;
			}
		}
		
		// Stays 0 when no rule is selected. The value is in seconds: a TimeCondition's endSeconds,
		// or the override time in milliseconds divided by 1000. The last matching condition wins.
		long end = 0;
		if(currentData != null)
		{
			// Take the end time from the last time or range condition of the current rule.
			for(Condition condition : currentData.conditions)
			if(condition instanceof TimeCondition)
			{
				end = ((TimeCondition)condition).endSeconds;
			}
			else if(condition instanceof RangeCondition)
			{
				end = OverrideManager.getInstance().getOverride(((RangeCondition)condition).startValue) / 1000;
			}
		}
		// This field receives seconds here. clearOverrides multiplies it by 1000 to compare with
		// milliseconds.
		LockController.lastChangeSeconds = end; 
		LockController.currentRule = currentRule;
		
		// Tell the lock screen which lock to apply. A null lock results in no lock. otherwise use the right level.
		LockController.applyLockState();
		// Observers of the lock status URI are notified only after LockController holds the new
		// state.
		AppEntry.getAppContext().getContentResolver().notifyChange(LockStatusUris.lockStatusUri, null);
	}
	
	/**
	 * Override the current lock rule and the other lock rules at the same position that start
	 * before the current lock ends, then clear the current lock.
	 */
	public void clearOverrides()
	{
		HashMap<Rule, Long> newOverrides = new HashMap<Rule, Long>();
		// The current rule is always overridden. currentData must not be null, because its
		// position is read below.
		newOverrides.put(currentData, overrideDuration(currentData));

		for(Rule newRule : RuleEngine.getInstance().getRules())
		{
			// If the rule is at the same level and not equal to the current.
			if(newRule.position == currentData.position && !newRule.equals(currentData))
			{
				// contains a lock rule
				boolean hasLock = false;
				for(RuleItem rule : newRule.items)
				if(rule instanceof LockRule)
				{
					hasLock = true;
					break;
				}
				
				// happens after now and before the current lock ends.
				boolean validTime = false;
				for(Condition condition : newRule.conditions)
				{
					// Conditions of other types, and a timer with no stored override, leave start at
					// Long.MIN_VALUE, which never passes the time check.
					long start = Long.MIN_VALUE;
					if(condition instanceof TimeCondition)
						start = ((TimeCondition)condition).endSeconds * 1000L;
					else if(condition instanceof RangeCondition && OverrideManager.getInstance().getOverride(((RangeCondition)condition).startValue) != null)
						start = OverrideManager.getInstance().getOverride(((RangeCondition)condition).startValue);
					// Both sides are in milliseconds. A rule qualifies if any of its condition
					// times lies strictly after now and before the current lock's end.
					validTime = validTime || (start > Clock.currentTime() && start < LockController.lastChangeSeconds * 1000L);
				}
				if(hasLock && validTime)
				{
					newOverrides.put(newRule, overrideDuration(newRule));
				}
			}
		}
	
		// The lock state is cleared before the overrides are handed to the engine.
		LockController.lastChangeSeconds = 0;
		LockController.currentRule = null;
		AppEntry.getAppContext().getContentResolver().notifyChange(LockStatusUris.lockStatusUri, null);
		RuleEngine.getInstance().applyOverrides(newOverrides);
	}
	
	/**
	 * Return the duration of a rule as a long, e.g. 900000 for a 15 minute rule. If the rule is not a timer rule, read the CONTROL_ENGINE_DEFAULT_OVERRIDE_DURATION
	 * conf option and return it. If no conf is defined let 30 minutes be the duration.
	 * @param rule the rule to override
	 * @return the duration, or 0 for a rule that is not active.
	 */
	protected long overrideDuration(Rule rule)
	{
		// Returns 0 only for an inactive rule. A null rule, or one with no duration, falls back to
		// the conf value, 1800000 ms (30 minutes) by default.
		long duration = 0;
		if(rule == null)
		{
			Log.w("WARNING Override of a null rule!");
		}
		else
		{
			if(!rule.active)
			{
				Log.w("Overriding non cascaded rule");
				return 0;
			}
			
			// flags is read as seconds: flags 900 gives 900000 ms, a 15 minute override.
			duration = rule.flags * 1000L;
			// If the override is for a specific time, then get it. There should only be one time condition.
			if(duration == 0)
			{
				// The last TimeCondition wins; endSeconds 1200 gives 1200000 ms.
				for(Condition condition : rule.conditions)
					duration = condition instanceof TimeCondition ? ((TimeCondition)condition).endSeconds * 1000L : duration;
			}
		}
		// Otherwise use the default.
		if(duration == 0)
			duration = Conf.getLong("CONTROL_ENGINE_DEFAULT_OVERRIDE_DURATION", 1800000L);
		return duration;
	}
	
	/**
	 * Compare the end times of the two rules. Rules with earlier ending times are appear first.
	 * If both or either of the ending times are not defined, return 0 indicating that the rules are equivalent.
	 * @param r1 an enabled rule for lock state
	 * @param r2 an enabled rule for lock state
	 * @return the rule with the later ending time is greater than the rule with the earlier ending time.
	 */
	private int compareRules(Rule r1, Rule r2)
	{
		// -1 marks a rule with no time or range condition. Only the first such condition counts
		// here, whereas apply takes the last.
		long endTime1 = -1;
		for(Condition condition : r1.conditions)
		if(condition instanceof TimeCondition)
		{
			endTime1 = ((TimeCondition)condition).endSeconds;
			break;
		}
		else if(condition instanceof RangeCondition)
		{
			endTime1 = OverrideManager.getInstance().getOverride(((RangeCondition)condition).startValue) / 1000;
			break;
		}
		
		long endTime2 = -1;
		for(Condition condition : r2.conditions)
		if(condition instanceof TimeCondition)
		{
			endTime2 = ((TimeCondition)condition).endSeconds;
			break;
		}
		else if(condition instanceof RangeCondition)
		{
			endTime2 = OverrideManager.getInstance().getOverride(((RangeCondition)condition).startValue) / 1000;
			break;
		}
		
		// For end times of 100 and 200 seconds this returns -1, making r2 the later-ending rule.
		return (endTime1 == -1 || endTime2 == -1 || endTime1 == endTime2) ? 0 : endTime1 < endTime2 ? -1 : 1;
	}

}
