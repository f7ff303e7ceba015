package com.fenlazo.phonecontrol.engine.handlers;

import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.rules.EmptyItem;

/**
 * A subclass of RuleHandler specifically for managing schedule rules.
 */
public class ScheduleRuleHandler extends RuleHandler<EmptyItem>
{
	
	public ScheduleRuleHandler(RuleEngine manager) 
	{
		super(manager);
	}
	
	/**
	 * There is nothing to enforce. update still tracks the items and sends the enable, disable and
	 * override notifications.
	 */
	@Override
	public void apply()
	{
		// Do nothing.
	}
}
