package com.fenlazo.phonecontrol.engine.conditions;

import com.fenlazo.phonecontrol.engine.RuleCheck;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.engine.StateManager;
import com.fenlazo.phonecontrol.rules.AlwaysCondition;

/**
 * Is the user driving or not.
 */
public class DrivingCondition extends RuleCheck {
    protected RuleEngine ruleManager;

    public DrivingCondition(AlwaysCondition controlCondition, RuleEngine manager) {
        ruleManager = manager;
    }

    @Override
    public boolean evaluate(boolean activeState) {
        // Only an evaluation with activeState set marks the driving state as needed. Otherwise it
        // reports the last known state.
        if (activeState)
            ruleManager.getManager(DrivingState.class).enable();
        return ruleManager.getManager(DrivingState.class).isDriving();
    }

    @Override
    public boolean hasManager() {
        return true;
    }

    /**
     * Create the DrivingState that this condition needs.
     */
    @Override
    public StateManager getManager() {
        // Returns a fresh instance on each call. evaluate fetches the engine's instance by
        // DrivingState.class, matching getManagerType.
        return new DrivingState();
    }

    @Override
    public Class<? extends StateManager> getManagerType() {
        return DrivingState.class;
    }
}
