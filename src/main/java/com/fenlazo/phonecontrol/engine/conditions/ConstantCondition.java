package com.fenlazo.phonecontrol.engine.conditions;

import com.fenlazo.phonecontrol.engine.RuleCheck;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.rules.LocationCondition;

public class ConstantCondition extends RuleCheck {
    /**
     * Both arguments are ignored, and evaluate is true whatever activeState is.
     */
    public ConstantCondition(LocationCondition controlCondition, RuleEngine manager) {

    }

    @Override
    public boolean evaluate(boolean activeState) {
        return true;
    }
}
