/*
 * Singleton that holds the active rule set and drives enforcement. applyRules copies each rule,
 * binds it to its persisted RuleState and turns its conditions into ordered checks. evaluate then
 * decides which rules are active, suppressing any that are overridden or blocked by an emergency.
 * It groups each rule's items by item class and hands enable and disable maps to the matching
 * handler. It also schedules an alarm for the next expected change and saves EngineState. Alarms
 * come back through CheckReceiver, and reset, emergency and override calls also end in evaluate.
 */
package com.fenlazo.phonecontrol.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlazo.phonecontrol.engine.handlers.AutoReplyRuleHandler;
import com.fenlazo.phonecontrol.engine.handlers.BlockRuleHandler;
import com.fenlazo.phonecontrol.engine.handlers.CallRuleHandler;
import com.fenlazo.phonecontrol.engine.handlers.LockRuleHandler;
import com.fenlazo.phonecontrol.engine.handlers.RuleHandler;
import com.fenlazo.phonecontrol.engine.handlers.RuleMap;
import com.fenlazo.phonecontrol.engine.handlers.ScheduleRuleHandler;
import com.fenlazo.phonecontrol.engine.conditions.ConstantCondition;
import com.fenlazo.phonecontrol.engine.conditions.DrivingCondition;
import com.fenlazo.phonecontrol.engine.conditions.TimeWindowCondition;
import com.fenlazo.phonecontrol.engine.conditions.TimerCondition;
import com.fenlazo.phonecontrol.engine.comparators.RuleComparator;
import com.fenlazo.phonecontrol.rules.AlwaysCondition;
import com.fenlazo.phonecontrol.rules.ApplicationRule;
import com.fenlazo.phonecontrol.rules.AutoreplySettings;
import com.fenlazo.phonecontrol.rules.CallRule;
import com.fenlazo.phonecontrol.rules.Condition;
import com.fenlazo.phonecontrol.rules.EmptyItem;
import com.fenlazo.phonecontrol.rules.LocationCondition;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.rules.RangeCondition;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.rules.RuleItem;
import com.fenlazo.phonecontrol.rules.TimeCondition;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.PersistenceQueue;
import com.fenlazo.util.android.clock.Clock;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Rule enforcement engine - evaluates a rule set and maintains active state.
 */

public class RuleEngine {

	/**
	 * Storage key under which EngineState is saved and loaded.
	 */
	public static String STATE_KEY = "ce_state";

	private static RuleEngine instance = null;

	/**
	 * Returns the single instance of RuleEngine (RuleEngine is a Singleton).
	 * 
	 * @return single instance.
	 */
	public static RuleEngine getInstance() {
		if (instance != null)
			return instance;

		synchronized (RuleEngine.class) {
			if (instance == null)
				instance = new RuleEngine();
			return instance;
		}
	}

	/**
	 * Empty set applied when applyRules receives null.
	 */
	private static final LinkedHashSet<Rule> DEFAULT_RULES = new LinkedHashSet<Rule>(0);

	protected ControlListener listener;

	protected EngineState state = new EngineState();

	/**
	 * Keys are the engine's bound copies of rules, ordered by RuleComparator; values are their
	 * sorted checks.
	 */
	protected TreeMap<Rule, CheckSet> ruleStates = new TreeMap<Rule, CheckSet>();

	protected ArrayList<RuleItem> ruleList = new ArrayList<RuleItem>();

	/**
	 * Maps item class to handler; insertion order is the order in which evaluate updates the
	 * handlers.
	 */
	protected LinkedHashMap<Class, RuleHandler> handlerByType;

	/**
	 * Filled by buildStates with one manager per type, the first one registered for a type being
	 * kept.
	 */
	protected LinkedHashMap<Class, StateManager> managersByType;

	protected PersistenceQueue storage;

	private Context context;

	/**
	 * Time of the latest evaluation, set one unit below Clock.currentTime.
	 */
	public long currentTime = Clock.currentTime() - 1;

	/**
	 * applied tells whether handlers are started; modeSet stays false until the first activate or
	 * deactivate, so that first call always runs.
	 */
	protected boolean applied = false;

	protected boolean modeSet = false;

	/**
	 * Applies a new ruleset.
	 * 
	 * @param rules
	 */
	public void applyRules(LinkedHashSet<Rule> rules) {
		// A null rule set stops the handlers and applies the empty set, so the rule map becomes
		// empty.
		if (rules == null) {
			deactivateHandlers();
			rules = DEFAULT_RULES;
		} else {
			activateHandlers();
		}
		ruleStates = buildStates(rules);
		evaluate();
	}

	/**
	 * Attaches a listener that receives state notifications.
	 * 
	 * @param listener
	 */
	public void setListener(ControlListener listener) {
		this.listener = listener;
	}

	/**
	 * Performs a reset - removes all overrides and the emergency override.
	 */
	public void reset() {
		state.reset();
		save();
		evaluate();
	}

	/**
	 * Returns null when no check has registered a manager of that type.
	 */
	public <T extends StateManager> T getManager(Class<T> type) {
		return type.cast(managersByType.get(type));
	}

	/**
	 * Instantiates a RuleEngine.
	 * 
	 */
	private RuleEngine() {
		handlerByType = new LinkedHashMap<Class, RuleHandler>();
		handlerByType.put(LockRule.class, new LockRuleHandler(this));
		handlerByType.put(CallRule.class, new CallRuleHandler(this));
		handlerByType.put(ApplicationRule.class, new BlockRuleHandler(this));
		handlerByType.put(AutoreplySettings.class, new AutoReplyRuleHandler(this));
		handlerByType.put(EmptyItem.class, new ScheduleRuleHandler(this));

		managersByType = new LinkedHashMap<Class, StateManager>();

		context = AppEntry.getAppContext();

		// establish a broadcast receiver to receive external evaluate callbacks.
		IntentFilter filter = new IntentFilter("com.fenlazo.phonecontrol.CHECK");
		// Registered on the application context so alarms fired by scheduleAlarm reach this
		// instance.
		context.registerReceiver(new CheckReceiver(this), filter);

		storage = new PersistenceQueue(context);
		// An IOException on load keeps the default new state; other exceptions are logged and the
		// default is kept as well.
		try {
			state = storage.load(STATE_KEY, EngineState.class);
		} catch (IOException ioe) {
			// keep the default state
		} catch (Exception ex) {
			Log.e("Error reading engine state", ex);
		}
	}

	@SuppressWarnings("unchecked")
	public LinkedHashSet<Rule> getRules() {
		LinkedHashSet<Rule> result = new LinkedHashSet<Rule>(ruleStates.size());
		for (Rule r : ruleStates.keySet()) {
			result.add(r);
		}
		return result;
	}

	/**
	 * Creates a rule-to-check mapping for evaluation.
	 * 
	 * @param rules
	 *            set of rules
	 * @return TreeMap of ordered rules with condition checks
	 */
	protected TreeMap<Rule, CheckSet> buildStates(LinkedHashSet<Rule> rules) {
		// Throws if a rule is already bound to engine state; each rule is copied and the copy is
		// bound to the persisted RuleState for its id, so active and override values survive
		// reapplying rules.
		TreeMap<Rule, CheckSet> result = new TreeMap<Rule, CheckSet>(new RuleComparator());
		for (Rule original : rules) {
			if (original.engine != null)
				throw new RuntimeException("Rule " + original + " RuleState != null");
			Rule r = original.copy();
			r.engine = state.getRuleState(r.id);
			CheckSet cset = new CheckSet();
			// The counter also counts skipped conditions, so for Range, unsupported, Time the
			// checks get orders 1 and 3.
			int i = 0;
			for (Condition c : r.conditions) {
				i++;
				RuleCheck check = null;
				if (c instanceof RangeCondition) {
					check = new TimerCondition((RangeCondition) c, this);
				} else if (c instanceof TimeCondition) {
					check = new TimeWindowCondition((TimeCondition) c, this);
				} else if (c instanceof LocationCondition) {
					check = new ConstantCondition((LocationCondition) c, this);
				} else if (c instanceof AlwaysCondition) {
					check = new DrivingCondition((AlwaysCondition) c, this);
				} else {
					// unsupported condition type
					continue;
				}
				check.order = i;
				cset.add(check);
				if (check.hasManager()) {
					// Only the first manager found for a type is kept; later checks of the same
					// type share it.
					if (managersByType.get(check.getManagerType()) == null)
						managersByType.put(check.getManagerType(), check.getManager());
				}
			}
			result.put(r, cset);
		}
		return result;
	}

	/**
	 * Triggers evaluation of all rules.
	 */
	public synchronized void evaluate() {
		// Fixes one time for the whole pass so all checks and the alarm use the same value.
		currentTime = Clock.currentTime() - 1;
		HashMap<Class, RuleMap> enables = new HashMap<Class, RuleMap>();
		HashMap<Class, RuleMap> disables = new HashMap<Class, RuleMap>();
		for (Class cls : handlerByType.keySet()) {
			enables.put(cls, new RuleMap());
			disables.put(cls, new RuleMap());
		}
		long earliest = Long.MAX_VALUE;

		// Managers run while the checks are evaluated and are stopped before the handlers are
		// updated.
		startManagers();

		// Clearing all flags and then marking each rule in the set lets expire drop states of
		// rules that were not visited.
		state.clearFlags();

		for (Map.Entry<Rule, CheckSet> ruleEntry : ruleStates.entrySet()) {

			Rule r = ruleEntry.getKey();
			r.engine.dirty = true;
			CheckSet cset = ruleEntry.getValue();
			boolean active = true;
			HashMap<Class, RuleMap> targetMap = null;
			long nextChange = Long.MAX_VALUE;

			for (RuleCheck ch : cset) {
				// Every check runs, but once one returns false activation stays false: verdicts
				// true, false, true give false. Later checks still receive the false value.
				active = !ch.evaluate(active) ? false : active;
				// The rule's next change is the smallest value any of its checks reports.
				long nc = ch.nextChange(currentTime);
				if (nc < nextChange)
					nextChange = nc;
			}

			// Normal path, used when the rule is not overridden and no emergency is running.
			// Active rules go to enables and inactive ones to neither map. Both kinds add their
			// next change to the alarm time.
			if (!r.engine.isOverridden() && currentTime >= state.emergencyUntil) {
				if (active) {
					targetMap = enables;
					r.engine.active = true;
					if (nextChange < earliest) {
						earliest = nextChange;
					}
				} else {
					targetMap = null;
					r.engine.active = false;
					if (nextChange < earliest) {
						earliest = nextChange;
					}
				}
			} else {
				// the override's end brings the rule back
				if (r.engine.isOverridden() && r.engine.overrideUntil < earliest) {
					// For a suppressed rule only the override end is counted, not the checks' next
					// change.
					earliest = r.engine.overrideUntil;
				}
				// A rule that was active goes to disables once; later passes find active false and
				// send nothing.
				if (r.engine.active) {
					r.engine.active = false;
					r.engine.dirty = true;
					targetMap = disables;
				} else {
					targetMap = null;
				}
			}

			if (targetMap != null) {
				// Items are grouped by their concrete class, and items whose class has no handler
				// are skipped.
				for (RuleItem item : r.items) {
					RuleMap map = targetMap.get(item.getClass());
					if (map != null)
						map.put(item, r);
				}
			}
		}

		stopManagers();

		// apply rules to targets
		for (Map.Entry<Class, RuleHandler> entry : handlerByType.entrySet()) {
			Class cls = entry.getKey();
			RuleHandler handler = entry.getValue();
			// Each handler receives sorted copies of its disables and enables, every handler once
			// per pass even when both are empty.
			handler.update(disables.get(cls).sortedCopy(), enables.get(cls).sortedCopy());
		}

		// During an emergency the alarm is set for the emergency end, replacing any earlier rule
		// change.
		if (currentTime < state.emergencyUntil) {
			earliest = state.emergencyUntil;
		}

		// No alarm when nothing is pending. The same request code and action give the same
		// PendingIntent, so a new alarm replaces the previous one.
		if (earliest != Long.MAX_VALUE) {
			scheduleAlarm(earliest);
		}

		// clean up expired states
		state.expire(currentTime);
		save();
	}

	public void startManagers() {
		for (StateManager mgr : managersByType.values()) {
			mgr.start();
		}
	}

	public void stopManagers() {
		for (StateManager mgr : managersByType.values()) {
			mgr.stop();
		}
	}

	public void scheduleAlarm(long time) {
		// Converts the Clock time to elapsed realtime because the alarm uses
		// ELAPSED_REALTIME_WAKEUP.
		time = Clock.toElapsedRealtime(time);

		Intent intent = new Intent("com.fenlazo.phonecontrol.CHECK");
		PendingIntent sched = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, sched);
	}

	// === notifications ===

	protected void dispatch(RuleItem item, Rule rule, ControlListener.Event event) {
		if (listener != null)
			listener.onRuleEvent(item, rule, event);
	}

	public void notifyEnabled(RuleItem item, Rule rule) {
		dispatch(item, rule, ControlListener.Event.ENABLE);
	}

	public void notifyDisabled(RuleItem item, Rule rule) {
		dispatch(item, rule, ControlListener.Event.DISABLE);
	}

	public void notifyOverride(RuleItem item, Rule rule) {
		// Lock items during an emergency are reported as EMERGENCY; everything else is reported as
		// OVERRIDE.
		if (item instanceof LockRule && (currentTime < state.emergencyUntil))
			dispatch(item, rule, ControlListener.Event.EMERGENCY);
		else
			dispatch(item, rule, ControlListener.Event.OVERRIDE);
	}

	// === external trigger interface ===

	public void activateEmergency() {
		Log.i("E!!");
		// The setting is in seconds; the default 24 * 60 * 60 = 86400 seconds becomes 86,400,000
		// ms, one day from now.
		state.emergencyUntil = Clock.currentTime() + (Conf.getLong("EMERGENCY_OVERRIDE_TIME_SEC", 24 * 60 * 60) * 1000);
		save();
		evaluate();
	}

	// === condition interface ===

	public void notifyValue(String key, long value) {
		if (listener != null)
			listener.onValue(key, value);
	}

	// === override interface ===

	public void applyOverrides(Map<Rule, Long> timeouts) {
		// modify rule states with overrides.
		if (timeouts.containsKey(null))
			timeouts.remove(null);
		// The caller's map is changed, losing any null key. Keys must be bound rules such as those
		// from getRules, since their engine field is written, and values are durations in
		// milliseconds.
		for (Map.Entry<Rule, Long> entry : timeouts.entrySet()) {
			setOverrideDuration(entry.getKey(), entry.getValue());
		}
		evaluate();
	}

	protected void setOverrideDuration(Rule rule, long duration) {
		// A duration of 0 sets the end to now, which isOverridden already treats as not
		// overridden.
		rule.engine.overrideUntil = Clock.currentTime() + duration;
	}

	// === persistence ===

	protected void save() {
		// A copy is queued so that changes made after this call do not alter the pending save.
		storage.enqueueSave(STATE_KEY, state.copy());
	}

	// === mode control ===

	protected void activateHandlers() {
		// Runs on the first call or when switching from the stopped mode; repeated calls in the
		// same mode do nothing.
		if (!modeSet || !applied) {
			for (RuleHandler h : handlerByType.values()) {
				h.start();
			}
			applied = true;
			modeSet = true;

		}
	}

	protected void deactivateHandlers() {
		// Runs on the first call or when switching from the started mode; repeated stops do
		// nothing.
		if (!modeSet || applied) {
			for (RuleHandler h : handlerByType.values()) {
				h.stop();
			}
			applied = false;
			modeSet = true;

		}
	}

	/**
	 * Inner class for ordering rule checks
	 */
	@SuppressWarnings("serial")
	private static class CheckSet extends TreeSet<RuleCheck> {
		// implementation is completely inherited
	}

}
