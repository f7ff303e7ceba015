/*
 * Base for the checks built from rule conditions. Each check receives the rule's activation so far
 * and returns its own verdict. Priority, then order, fixes the check's place in a sorted set. A
 * check may also name a StateManager that the engine starts around evaluation, and it reports when
 * its result can next change.
 */
package com.fenlazo.phonecontrol.engine;

import java.io.Serializable;

/**
 * Abstract base class for rule evaluation.
 */
public abstract class RuleCheck implements Serializable, Comparable {

  /**
   * Run the actual evaluation procedure.
   * 
   * @param activeState
   *          current rule activation state
   * 
   * @return new evaluation result
   */
  public abstract boolean evaluate(boolean activeState);

  public int order;

  /**
   * Casts without a type test, so comparing with a non-RuleCheck throws ClassCastException.
   */
  @Override
  public int compareTo(Object o) {
    return compareRules((RuleCheck) o);
  }

  /**
   * Some conditions are evaluated based on external state. The manager holds this state.
   */
  public boolean hasManager() {
    return false;
  }

  public StateManager getManager() {
    throw new RuntimeException("no mgr");
  }

  public Class<? extends StateManager> getManagerType() {
    return null;
  }

  public int getPriority() {
    return 0;
  }

  /**
   * Performs ordering of rule checks to enable aggregation.
   * 
   * @param o
   *          rule check to compare to
   * @return order result
   */
  public int compareRules(RuleCheck o) {
    // Higher priority sorts first; with equal priority the higher order sorts first, so orders 1
    // and 2 put the order-2 check ahead. Equal priority and order give 0, which a TreeSet treats
    // as a duplicate and drops.
    int result = o.getPriority() - getPriority();
    return result == 0 ? (o.order - order) : result;
  }

  /**
   * Long.MAX_VALUE means no change is expected, which the engine reads as no alarm needed.
   */
  public long nextChange(long timeNow) {
    return Long.MAX_VALUE;
  }
}
