/*
 * Singleton StateManager that reads and writes the timed override entries kept in the engine's
 * EngineState, so every change is saved with the engine state. setOverrideSeconds also
 * re-evaluates the rules, while start and stop do nothing.
 */
package com.fenlazo.phonecontrol.engine;

import java.util.HashMap;

/**
 * OverrideManager - exposes timed overrides to rule activation.
 */
public class OverrideManager extends StateManager {

  protected HashMap<Integer, Long> overrides;

  private static OverrideManager instance = null;

  /**
   * Returns the single instance of OverrideManager (OverrideManager is a Singleton).
   * 
   * @return single instance.
   */
  public static OverrideManager getInstance() {
    if (instance != null)
      return instance;

    synchronized (OverrideManager.class) {
      if (instance == null)
        instance = new OverrideManager(RuleEngine.getInstance());
      return instance;
    }
  }

  private final RuleEngine engine;

  private OverrideManager(RuleEngine engine) {
    this.engine = engine;
    // Uses the engine's own map rather than a copy, so writes here become part of the state that
    // engine.save persists.
    overrides = engine.state.timedOverrides;
  }

  public void overrideIndefinitely(int ruleId) {
    setOverrideSeconds(ruleId, -1);
  }

  /**
   * Encoding of stored values: -1 is stored unchanged as an indefinite override, 0 removes the
   * entry, and any other value is converted from seconds to milliseconds, so 90 becomes 90000. The
   * state is saved before the re-evaluation runs.
   */
  public void setOverrideSeconds(int ruleId, long seconds) {
    if (seconds == -1)
      overrides.put(ruleId, seconds);
    else if (seconds == 0)
      overrides.remove(ruleId);
    else
      overrides.put(ruleId, seconds * 1000);

    engine.save();
    engine.evaluate();
  }

  @Override
  public void start() {}

  @Override
  public void stop() {}

  public Long getOverride(int ruleId) {
    return overrides.get(ruleId);
  }

  // stores the value as given, null included
  public void putOverride(int ruleId, Long value) {
    overrides.put(ruleId, value);
    engine.save();
  }

}
