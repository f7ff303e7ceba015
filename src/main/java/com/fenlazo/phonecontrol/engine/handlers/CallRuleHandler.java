package com.fenlazo.phonecontrol.engine.handlers;

import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.call.CallManager;
import com.fenlazo.phonecontrol.rules.CallRule;

/**
 * A subclass of RuleHandler specifically for managing call control.
 */
public class CallRuleHandler extends RuleHandler<CallRule>
{
	public CallRuleHandler(RuleEngine manager) 
	{
		super(manager);
	}
	
	/**
	 * Pass the call rules to the CallManager.
	 */
	@Override
	public void apply()
	{
		// Hands over the handler's own map of active call rules, once all additions and removals
		// are done.
		CallManager.setRules(rules);
	}
}
