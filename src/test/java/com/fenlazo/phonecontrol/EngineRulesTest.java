/*
 * Robolectric tests that drive the rule engine's singletons (RuleEngine, OverrideManager,
 * LockController, CallManager, AppMonitor) and the DrivingDetector service. Results are read back
 * from shadows of alarms, started services, broadcasts and GPS. setUp ties Clock to Robolectric's
 * elapsed clock, so one call to advance moves both the engine's wall time and the alarm timebase;
 * tearDown puts the system source back. Intents that the code under test starts as services are
 * not run by Robolectric: the helpers drain them from the started-service queue and hand them to
 * DrivingDetector.onHandleIntent, then idle the main looper so posted work and broadcasts land
 * before each assert. AppStatics.reset runs before and after every test so no static state carries
 * across tests.
 */
package com.fenlazo.phonecontrol;

import static com.fenlazo.phonecontrol.rules.Disposition.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.fenlazo.AppStatics;
import com.fenlazo.phonecontrol.drivedetect.CellId;
import com.fenlazo.phonecontrol.drivedetect.DrivingDetector;
import com.fenlazo.phonecontrol.engine.*;
import com.fenlazo.phonecontrol.impl.appmonitor.AppMonitor;
import com.fenlazo.phonecontrol.impl.call.CallManager;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.impl.lock.LockScreen;
import com.fenlazo.phonecontrol.rules.*;
import com.fenlazo.util.android.clock.*;
import com.fenlazo.util.java.ObjectFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

/** The rule engine, its conditions and handlers, and the drive detector's decisions. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    /**
     * Action of the engine's re-evaluation alarm; alarm(CHECK) finds that alarm by comparing its
     * PendingIntent's saved action with this string.
     */
    private static final String CHECK = "com.fenlazo.phonecontrol.CHECK";
    private Application app;
    private AlarmManager alarms;
    private LocationManager gps;

    @Before
    public void setUp() throws Exception {
        // Clock reads the real wall clock, which Robolectric's clock does not move: tie the two.
        final long wall = System.currentTimeMillis();
        // The wall time is taken once, so Clock then reads wall + elapsedRealtime: advance(100)
        // adds 100000 ms to both Clock.currentTime() and the AlarmManager timebase, and alarm
        // times can be compared across them.
        ReflectionHelpers.setField(Clock.getInstance(), "source", (TimeSource) () -> wall + SystemClock.elapsedRealtime());
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        AppStatics.reset();
        // Puts the real source back, so the clock hook does not leak into tests that run later in
        // the same JVM.
        ReflectionHelpers.setField(Clock.getInstance(), "source", SystemTimeSource.getInstance());
    }

    @Test
    public void higherPriorityRuleItemsComeFirstForCallsAppsAndTheLock() {
        LockRule highLock = new LockRule();
        CallRule allowNumber = call(ALLOW);
        allowNumber.addNumber("5551234567");
        CallRule denyIncoming = call(DENY_ALL);
        denyIncoming.directions = EnumSet.of(Direction.INCOMING);
        // The low rule has priority 1 and the high rule priority 2; both are applied together, and
        // the asserts show which item decides each lookup.
        Rule low = rule(1, null, allowNumber, app(ALLOW, "com.example.maps"), app(DENY_ALL), new LockRule());
        Rule high = rule(2, null, denyIncoming, app(ALLOW, "com.example.music"), highLock);
        RuleEngine.getInstance().applyRules(set(low, high));

        // The high rule's DENY_ALL covers only INCOMING and wins over the low rule's allowed
        // number, even though the caller's number carries the +1 prefix.
        assertEquals(DENY, CallManager.getDisposition(Direction.INCOMING, CallDevice.HANDSET, "+15551234567"));
        // Outgoing calls fall outside the high rule's directions, so the low rule's ALLOW for the
        // stored number decides.
        assertEquals(ALLOW, CallManager.getDisposition(Direction.OUTGOING, CallDevice.HANDSET, "5551234567"));
        assertEquals(ALLOW, appDisposition("com.example.music"));
        // Maps is allowed by the low rule's ALLOW item, even though the same rule also holds a
        // DENY_ALL item after it.
        assertEquals(ALLOW, appDisposition("com.example.maps"));
        // Both rules carry a LockRule; the one from the priority-2 rule is the one in force.
        assertEquals(highLock, current());
    }

    @Test
    public void timerLocksUntilItsEndAndAnOverrideLiftsItOnlyForItsDuration() {
        // startValue 5 is also the key passed to overrideIndefinitely and getOverride below;
        // endValue 600 gives the timer's length in seconds.
        RangeCondition timer = new RangeCondition();
        timer.startValue = 5;
        timer.endValue = 600;
        LockRule lock = new LockRule();
        RuleEngine engine = RuleEngine.getInstance();
        engine.applyRules(set(rule(0, timer, lock)));
        assertNull(current()); // no timer started yet

        // 600 s from the timer's start, in milliseconds, matching endValue.
        long end = Clock.currentTime() + 600000;
        OverrideManager.getInstance().overrideIndefinitely(5);
        assertEquals(lock, current());
        assertEquals(end, (long) OverrideManager.getInstance().getOverride(5));
        advance(100);
        // Evaluating 100 s later must not move the end to now + 600 s.
        engine.evaluate(); // later evaluations keep the end: the timer does not restart
        assertEquals(end, (long) OverrideManager.getInstance().getOverride(5));

        // Maps the one applied rule to a 60000 ms override, which lifts its lock at once.
        engine.applyOverrides(new HashMap<>(Collections.singletonMap(engine.getRules().iterator().next(), 60000L)));
        assertNull(current());
        // 61 s passes the 60 s override, so the next evaluation restores the lock.
        advance(61);
        engine.evaluate();
        assertEquals(lock, current());

        // 100 + 61 + 440 = 601 s after the timer started, one second past its 600 s end.
        advance(440); // the CHECK alarm at the timer's end unlocks
        fire(alarm(CHECK));
        assertNull(current());
    }

    @Test
    public void drivingStateFollowsTheDetectorAndEmergencyOutlivesTheProcess() throws Exception {
        LockRule lock = new LockRule();
        LinkedHashSet<Rule> rules = set(rule(0, new AlwaysCondition(), lock));
        RuleEngine.getInstance().applyRules(rules);
        assertNull(current());
        // The lock needs both the AlwaysCondition and a driving report before it shows.
        driving();
        assertEquals(lock, current());

        // No rules: the detector stops and driving is forgotten until reported again.
        RuleEngine.getInstance().applyRules(null);
        assertNull(current());
        // The engine has asked the detector to stop by starting its END service.
        assertNotNull(service(DrivingDetector.ACTION_END));
        RuleEngine.getInstance().applyRules(rules);
        assertNull(current());
        driving();
        assertEquals(lock, current());

        // 86400000 ms is 24 hours: the emergency's end in wall time, which is what gets saved.
        long until = Clock.currentTime() + 86400000L;
        RuleEngine.getInstance().activateEmergency();
        assertNull(current());
        // The same 24 h expressed in elapsed time, the base of the CHECK alarm.
        assertEquals(SystemClock.elapsedRealtime() + 86400000L, alarm(CHECK).triggerAtTime);

        // Saved to ce_state, it is reloaded by a new process's engine.
        long saved = 0;
        // The state is written asynchronously; poll up to 250 × 20 ms = 5 s until the file holds
        // this end time.
        for (int i = 0; i < 250 && saved != until; i++) {
            Thread.sleep(20);
            saved = app.getFileStreamPath(RuleEngine.STATE_KEY).exists()
                    ? ObjectFiles.loadObject(app, RuleEngine.STATE_KEY, EngineState.class).emergencyUntil : 0;
        }
        assertEquals(until, saved);
        // Drops the old engine's CHECK receivers so the fired alarm reaches only the engine
        // created below.
        shadowOf(app).getReceiversForIntent(new Intent(CHECK)).forEach(app::unregisterReceiver);
        // Clearing both singletons stands in for a new process: the next getInstance builds
        // engines that reload the saved state.
        ReflectionHelpers.setStaticField(RuleEngine.class, "instance", null);
        ReflectionHelpers.setStaticField(OverrideManager.class, "instance", null);
        RuleEngine.getInstance().applyRules(rules);
        driving();
        // The reloaded emergency is still running, so driving does not lock.
        assertNull(current());

        // 86401 s is one second past the 24 h emergency.
        advance(86401); // the CHECK alarm at the emergency's end brings the lock back
        fire(alarm(CHECK));
        assertEquals(lock, current());
    }

    @Test
    public void detectorCountsOnlyAccurateFastFixesAndReportsTheWholeTrip() {
        // The detector only tracks GPS when the provider is enabled.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DrivingDetector.start(app);
        // start() only queues the BEGIN intent; running it registers for GPS updates.
        run(service(DrivingDetector.ACTION_BEGIN));
        fix(15f, 50f); // accuracy at the 50 m limit: ignored
        fix(6.7f, 10f); // at the driving speed, not over it: not fast
        // Three fast fixes are not yet enough to report driving.
        for (int i = 0; i < 3; i++) {
            fix(15f, 10f);
        }
        assertEquals(0, sent("IS_DRIVING_NOW").size());
        long start = fix(15f, 10f); // the fourth fast sample (DWD_FAST_SAMPLES_REQUIRED=3)
        assertEquals(1, sent("IS_DRIVING_NOW").size());

        fix(1f, 10f);
        fix(1f, 10f);
        fix(20f, 10f); // still driving: slow count reset, GPS off till a check in 30 s + scaled
        assertTrue(shadowOf(gps).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
        ScheduledAlarm check = alarm(DrivingDetector.ACTION_CHECK_DRIVING);
        long delay = check.triggerAtTime - SystemClock.elapsedRealtime();
        // The check is set 30 s plus a scaled extra after the stop, and this test takes it to be
        // under 5 s.
        assertTrue(delay > 30000 && delay < 35000);
        // Whole seconds, rounded down and then plus one, so the clock lands just past the alarm.
        advance(delay / 1000 + 1);
        fire(check);
        // Fixes resume after the check; slow samples count again from zero.
        fix(1f, 10f);
        fix(1f, 10f);
        assertEquals(0, sent("IS_NOT_DRIVING").size());
        long stop = fix(1f, 10f); // third slow sample in a row (DWD_STOP_SAMPLES_REQUIRED=2)
        assertEquals(1, sent("IS_NOT_DRIVING").size());
        Intent trip = sent("DRIVE_DISTANCE_UPDATE").get(0);
        // Each fix is about 20 m from the one before (0.0003° of longitude at 52° N), so the trip
        // sums to well over 100 m.
        assertTrue(trip.getLongExtra("_INTENT_EXTRA_DISTANCE_TRAVELLED", 0) > 100);
        // Trip start and end equal the times fix() returned for the driving and stopping samples.
        assertEquals(start, trip.getLongExtra("_INTENT_EXTRA_TRIP_START_TIME", 0));
        assertEquals(stop, trip.getLongExtra("_INTENT_EXTRA_TRIP_END_TIME", 0));

        fix(15f, 10f); // the redrive credit (2) needs two more fast samples
        assertEquals(1, sent("IS_DRIVING_NOW").size());
        fix(15f, 10f);
        assertEquals(2, sent("IS_DRIVING_NOW").size());
    }

    /**
     * A null condition leaves the rule with no conditions; items keep the given order.
     */
    private static Rule rule(int priority, Condition condition, RuleItem... items) {
        Rule rule = new Rule();
        rule.priority = priority;
        if (condition != null) {
            rule.conditions.add(condition);
        }
        Collections.addAll(rule.items, items);
        return rule;
    }

    /**
     * LinkedHashSet keeps the order the rules were given.
     */
    private static LinkedHashSet<Rule> set(Rule... rules) {
        return new LinkedHashSet<>(Arrays.asList(rules));
    }

    private static CallRule call(Disposition disposition) {
        CallRule rule = new CallRule();
        rule.disposition = disposition;
        return rule;
    }

    private static ApplicationRule app(Disposition disposition, String... pkgs) {
        ApplicationRule rule = new ApplicationRule();
        rule.disposition = disposition;
        Collections.addAll(rule.packageNames, pkgs);
        return rule;
    }

    private static Disposition appDisposition(String pkg) {
        // Calls AppMonitor's private static resolveDisposition with the package and an empty
        // second string.
        return ReflectionHelpers.callStaticMethod(AppMonitor.class, "resolveDisposition",
                ReflectionHelpers.ClassParameter.from(String.class, pkg),
                ReflectionHelpers.ClassParameter.from(String.class, ""));
    }

    private void driving() {
        // Scoped to this app's package; the idle that follows lets the engine's receiver run
        // before the caller asserts.
        app.sendBroadcast(new Intent("com.fenlazo.v3client.action.DRIVING").setPackage(app.getPackageName()));
        idle();
    }

    private static void advance(long seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    private ScheduledAlarm alarm(String action) {
        // First scheduled alarm whose PendingIntent carries the action; get() throws
        // NoSuchElementException when there is none.
        return shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.operation != null
                && action.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
    }

    private void fire(ScheduledAlarm alarm) {
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        // A service PendingIntent is not run by firing, so its intent is taken from the
        // started-service queue and run through DrivingDetector.
        if (shadowOf(alarm.operation).isService()) {
            run(service(shadowOf(alarm.operation).getSavedIntent().getAction()));
        }
    }

    private Intent service(String action) {
        Intent intent;
        // Consumes the queue: intents with other actions before the match are discarded, and null
        // means none was started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private void run(Intent intent) {
        assertNotNull(intent);
        // The service is built and its onHandleIntent is called directly on this thread.
        Robolectric.buildService(DrivingDetector.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    /**
     * Counts the fixes handed out; each one moves the longitude one step east.
     */
    private int fixes;

    /** A GPS fix 2 s and about 20 m after the last; returns the time it was handled. */
    private long fix(float speed, float accuracy) {
        // Each fix arrives 2 s after the previous one, on both clocks.
        advance(2);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.0);
        fix.setLongitude(4.0 + 0.0003 * fixes++);
        fix.setAccuracy(accuracy);
        fix.setSpeed(speed);
        fix.setTime(Clock.currentTime());
        // Both the wall time and the elapsed time stamp are set from the tied clocks.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        // The simulated fix starts a GPSFIX service intent, which is then run by hand.
        run(service(DrivingDetector.ACTION_GPSFIX));
        return Clock.currentTime();
    }

    private List<Intent> sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("." + action)).collect(Collectors.toList());
    }

    private static LockRule current() {
        // Reads the lock controller's static field directly; null means no lock is shown.
        return LockController.currentRule;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overrideEndsAtItsTimeAndResetEndsItAtOnce() {
        // Its start value is not used as an override key in this test, so this rule never
        // activates.
        RangeCondition idleTimer = new RangeCondition(); // at the same position, its timer never started
        idleTimer.startValue = 7;
        idleTimer.endValue = 600;
        LockRule lock = new LockRule();
        RuleEngine engine = RuleEngine.getInstance();
        // Both rules have priority 0; only the unconditional one is active.
        engine.applyRules(set(rule(0, null, lock), rule(0, idleTimer, new LockRule())));
        assertEquals(lock, current());

        LockController.refresh(); // the lock screen's Override, for CONTROL_ENGINE_DEFAULT_OVERRIDE_DURATION
        assertNull(current());
        // 1800000 ms is 30 minutes, the default override's length.
        assertEquals(SystemClock.elapsedRealtime() + 1800000L, alarm(CHECK).triggerAtTime);
        // 1801 s is one second past the 30 min override.
        advance(1801);
        fire(alarm(CHECK));
        assertEquals(lock, current());

        LockController.refresh();
        assertNull(current());
        // reset ends the override without waiting for its alarm.
        engine.reset();
        assertEquals(lock, current());
    }

    @Test
    public void lockWithNoOverrideAppsIsShown() {
        LockRule lock = new LockRule();
        // Even with no override apps set, the lock screen activity is started.
        lock.apps = null;
        RuleEngine.getInstance().applyRules(set(rule(0, null, lock)));
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detectorStartsAgainRightAfterAStopAndReportsEachCellOnce() {
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // stop then start queues END before BEGIN; they are run in that order below.
        DrivingDetector.stop(app);
        DrivingDetector.start(app);
        run(service(DrivingDetector.ACTION_END));
        run(service(DrivingDetector.ACTION_BEGIN)); // queued behind the END
        // After BEGIN, GPS updates are requested again.
        assertFalse(shadowOf(gps).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());

        // Clears earlier starts so only the NETFIX intents produced by the cell list are counted.
        shadowOf(app).clearStartedServices();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Arrays.asList(gsmCell(34), gsmCell(35)));
        int netFixes = 0;
        while (service(DrivingDetector.ACTION_NETFIX) != null) {
            netFixes++;
        }
        // One NETFIX start for each cell.
        assertEquals(2, netFixes);

        Location here = new Location(LocationManager.NETWORK_PROVIDER); // network fixes have no cell name
        here.setLatitude(52.0);
        here.setLongitude(4.0);
        Location there = new Location(here);
        there.setLongitude(4.01);
        // Without a cell name, a CellId depends on position: a shift of 0.01° of longitude gives a
        // different id, while a copy of the same place gives an equal one.
        assertNotEquals(new CellId(here), new CellId(there));
        assertEquals(new CellId(here), new CellId(new Location(here)));
    }

    private static CellInfo gsmCell(int cid) {
        // GSM cell with a fixed MCC, MNC and LAC; only the cid varies.
        return CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                .setMcc("204").setMnc("08").setLac(12).setCid(cid).build()).build();
    }
}
