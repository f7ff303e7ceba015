/*
 * Holds the engine data that is persisted and reloaded: a RuleState per rule id, timed override
 * entries per rule id, and the emergency end time. During evaluate the engine clears every dirty
 * flag, marks each rule it visits, then calls expire so that states of rules no longer in the set
 * are dropped. copy builds the snapshot handed to the save queue.
 */
package com.fenlazo.phonecontrol.engine;

import com.fenlazo.util.debug.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Persistent state holder for the rule engine.
 */
public class EngineState implements Serializable, Cloneable {

  /**
   * Time in Clock.currentTime units at which the emergency ends; 0 means no emergency, because any
   * current time is at or past it.
   */
  public long emergencyUntil = 0;

  protected HashMap<Integer, RuleState> ruleStates = new HashMap<>();

  protected HashMap<Integer, Long> timedOverrides = new HashMap();

  @Override
  public Object clone() {
    return copy();
  }

  /**
   * Creates and stores a new RuleState on the first lookup of an id, so later calls for the same
   * id return that same object.
   */
  public RuleState getRuleState(int ruleId) {
    RuleState result = ruleStates.get(ruleId);
    if (result == null) {
      result = new RuleState();
      ruleStates.put(ruleId, result);
    }
    return result;
  }

  public void clearFlags() {
    for (RuleState state : ruleStates.values()) {
      state.dirty = false;
    }
  }

  /**
   * Removes every state whose keepAfter is false, using the iterator's remove so the map can
   * change during the loop.
   */
  public void expire(long time) {
    Iterator<Map.Entry<Integer, RuleState>> iterator = ruleStates.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<Integer, RuleState> entry = iterator.next();
      if (!entry.getValue().keepAfter(time))
        iterator.remove();
    }
  }

  /**
   * Clears per-rule overrides and the emergency but leaves the timedOverrides map untouched.
   */
  public void reset() {
    for (RuleState state : ruleStates.values()) {
      state.overrideUntil = 0;
    }
    emergencyUntil = 0;
  }

  /**
   * RuleState values are copied one by one so the snapshot does not share mutable state; Long
   * values are immutable, so a plain copy of that map suffices. Returns null if cloning fails.
   */
  public EngineState copy() {
    EngineState result = null;
    try {
      result = (EngineState) super.clone();
    } catch (CloneNotSupportedException ex) {
      Log.e(ex);
      return null;
    }
    result.ruleStates = new HashMap<>();
    for (Map.Entry<Integer, RuleState> entry : ruleStates.entrySet()) {
      result.ruleStates.put(entry.getKey(), entry.getValue().copy());
    }
    result.timedOverrides = new HashMap<>();
    for (Map.Entry<Integer, Long> entry : timedOverrides.entrySet()) {
      result.timedOverrides.put(entry.getKey(), entry.getValue());
    }
    return result;
  }
}
