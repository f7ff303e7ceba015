package com.fenlazo.phonecontrol.engine.handlers;

import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.sms.SMSAutoreplyManager;
import com.fenlazo.phonecontrol.rules.AutoreplySettings;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.PackageUtils;

import java.util.Map;

/**
 * A subclass of RuleHandler specifically for handling autoreplies. Only one is allowed at a time.
 */
public class AutoReplyRuleHandler extends RuleHandler<AutoreplySettings>
{
	protected Rule selectedData;
	protected AutoreplySettings selectedRule = null;
	
	public AutoReplyRuleHandler(RuleEngine manager)
	{
		super(manager);
	}
	
	/**
	 * When stopping turn off autoreply.
	 */
	@Override
	public void stop()
	{
		// Only stop touches the component; start does not enable it.
		PackageUtils.disableComponentAsync(AppEntry.getAppContext(), SMSAutoreplyManager.class);
	}
	
	/**
	 * Select an AutoreplySettings: the first one if none is selected, otherwise the first one
	 * with a higher priority than the selected one. Then pass the selection to SMSAutoreplyManager.
	 */
	@Override
	public void apply()
	{
		// If the currently enabled rule is gone (possibly overridden), reset everything
		if(selectedRule != null && !rules.containsKey(selectedRule))
		{
			selectedRule = null;
			selectedData = null;
		}

		// The break moves the selection to at most one entry per call. It takes the first entry in
		// map order whose priority beats the selection, not necessarily the highest.
		for(Map.Entry<AutoreplySettings, Rule> entry : rules.entrySet())
		{
			AutoreplySettings autoReply = entry.getKey();
			Rule data = entry.getValue();
			if(selectedRule == null)
			{
				selectedRule = autoReply;
				selectedData = data;
				break;
			}
			// If a new rule has a higher priority than the current, change to it.
			else if(data.priority > selectedData.priority)
			{
				selectedRule = autoReply;
				selectedData = data;
				break;
			}
		}
		// Passes null when no autoreply item is active.
		SMSAutoreplyManager.setSettings(selectedRule);
	}
}
