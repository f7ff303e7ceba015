/*
 * Reports whether a timer rule is still running, using end times kept in the shared
 * OverrideManager under the condition's startValue. A stored -1 marks a started timer with no end
 * yet, so evaluate replaces it with now plus endValue seconds and stores that. nextChange returns
 * the stored end while it lies ahead.
 */
package com.fenlazo.phonecontrol.engine.conditions;

import com.fenlazo.phonecontrol.engine.OverrideManager;
import com.fenlazo.phonecontrol.engine.RuleCheck;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.engine.StateManager;
import com.fenlazo.phonecontrol.rules.RangeCondition;
import com.fenlazo.util.android.clock.Clock;

/**
 * Use the timer to see which lock is in effect.
 */
public class TimerCondition extends RuleCheck
{
	protected RangeCondition condition;
	
	protected final OverrideManager timer;
	
	public TimerCondition(RangeCondition controlCondition, RuleEngine manager)
	{
		this.condition = controlCondition;
		this.timer = OverrideManager.getInstance();
	}
	
	@Override
	public boolean evaluate(boolean activeState)
	{
		// Calculate the end time from the duration in seconds, if it is not known (-1).
		Long endTime = timer.getOverride(condition.startValue);
		long currentTime = Clock.currentTime();
		// No stored entry becomes 0, so the check below fails for any positive current time.
		if(endTime == null)
			endTime = 0l;
		if(endTime == -1L)
		{
			// With endValue 900 at time T, this stores T+900000, so evaluate stays true for 15
			// minutes.
			endTime = condition.endValue * 1000L + currentTime;
			timer.putOverride(condition.startValue, endTime);
		}
		return currentTime < endTime;
	}

    @Override
    public boolean hasManager() {
        return true;
    }

    @Override
    public StateManager getManager() {
        return OverrideManager.getInstance();
    }

    @Override
    public Class<? extends StateManager> getManagerType() {
        return OverrideManager.class;
    }

    @Override
    public long nextChange(long current) {
        Long endTime = timer.getOverride(condition.startValue);
        return (endTime == null || current >= endTime) ? Long.MAX_VALUE : endTime;
    }
}
