package com.fenlazo.phonecontrol.engine.conditions;

import com.fenlazo.phonecontrol.engine.RuleCheck;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.rules.TimeCondition;
import com.fenlazo.util.android.clock.Clock;

/**
 * Check if the current time falls within a defined time period.
 */
public class TimeWindowCondition extends RuleCheck
{
	private TimeCondition window;
	
	public TimeWindowCondition(TimeCondition controlCondition, RuleEngine manager)
	{
		window = controlCondition;
	}
	
	@Override
	public boolean evaluate(boolean activeState)
	{
		// The current time is in milliseconds, while the window bounds are in seconds and scaled
		// by 1000 below.
		return window.isInRange(Clock.currentTime());
	}

    @Override
    public long nextChange(long current) {
        // startSeconds 3600 becomes 3600000 ms. At exactly the end time the end itself is
        // returned; only after it does the window count as expired.
        if (current > window.endSeconds * 1000L) return Long.MAX_VALUE;   // window has expired
        if (current < window.startSeconds * 1000L) return window.startSeconds * 1000L;  // window hasn't started
        return window.endSeconds * 1000L;   // window is active, stays that way till the end
    }
}
