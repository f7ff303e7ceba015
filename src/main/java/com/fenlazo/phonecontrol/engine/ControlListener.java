/*
 * Callback contract the engine calls: onRuleEvent reports a rule item changing control state, and
 * onValue passes on named numeric values that conditions report through RuleEngine.notifyValue.
 */
package com.fenlazo.phonecontrol.engine;

import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.rules.RuleItem;

/**
 * Callback interface used by RuleEngine to signal changes of a rule set's control state.
 */
public interface ControlListener {

  public enum Event {
    ENABLE, DISABLE, OVERRIDE, EMERGENCY, ACTIVE
  }

  ;

  public void onRuleEvent(RuleItem item, Rule rule, Event state);

  public void onValue(String name, long value);
}
