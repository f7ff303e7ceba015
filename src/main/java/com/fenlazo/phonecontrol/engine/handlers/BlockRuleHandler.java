package com.fenlazo.phonecontrol.engine.handlers;

import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.appmonitor.AppMonitor;
import com.fenlazo.phonecontrol.rules.ApplicationRule;

/**
 * A subclass of RuleHandler specifically for managing application rules.
 */
public class BlockRuleHandler extends RuleHandler<ApplicationRule>
{
	public BlockRuleHandler(RuleEngine manager) 
	{
		super(manager);
	}
	
	/**
	 * Send the blocked applications to AppMonitor. 
	 */
	@Override
	public void apply()
	{
		// Passes the handler's own map of active items. update calls this after every change set,
		// even an empty one.
		AppMonitor.updateRules(rules);
	}
}
