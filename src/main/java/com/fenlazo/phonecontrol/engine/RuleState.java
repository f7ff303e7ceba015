/*
 * Per-rule state kept in EngineState: the override end time, whether the rule was active after the
 * last pass, and the dirty mark evaluate sets so expire knows which states to keep.
 */
package com.fenlazo.phonecontrol.engine;

import com.fenlazo.util.android.clock.Clock;
import com.fenlazo.util.debug.Log;

import java.io.Serializable;

/**
 * Persistent per-rule activation state.
 */
public class RuleState implements Serializable, Cloneable {

  public long overrideUntil = 0;

  public boolean active;

  public boolean dirty;

  @Override
  public Object clone() {
    return copy();
  }

  public boolean isOverridden() {
    // 0 means no override; otherwise the override lasts while the current clock time is below the
    // end.
    return overrideUntil != 0 && Clock.currentTime() < overrideUntil;
  }

  /**
   * Returns true only for states marked dirty in the latest evaluation; every other state is
   * dropped.
   */
  public boolean keepAfter(long time) {
    // states of rules seen in the last evaluation are kept,
    // all others are cleaned up
    if (dirty)
      return true;

    if (isOverridden() && overrideUntil > time) {
      // still overridden, but no longer referenced
    }

    return false;
  }

  /**
   * All fields are primitives, so the shallow clone is a full copy; if cloning fails a default
   * state is returned.
   */
  public RuleState copy() {
    RuleState result;
    try {
      result = (RuleState) super.clone();
    } catch (CloneNotSupportedException ex) {
      Log.e(ex);
      result = new RuleState();
    }
    return result;
  }
}
