/*
 * Runs the lock features end to end: locking by hand, by a widget and by detected driving, and
 * ending the lock by a stop, an override or an emergency call. It also checks the lock screen's
 * VIP and quick-access shelves and the reply dialog. Tests begin from a user action or a system
 * broadcast. The helpers then do what the system would: they run each started service, fire
 * scheduled alarms, deliver GPS readings and idle every looper until the resulting lock screen or
 * intent can be checked.
 */
package com.fenlazo.dwd;

import com.fenlazo.AppStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.fenlazo.dwd.red.IncomingSMSListener;
import com.fenlazo.dwd.red.AppRaterActivity;
import com.fenlazo.dwd.red.MainActivity;
import com.fenlazo.dwd.red.admin.DeviceAdminFeatureHandler;
import com.fenlazo.dwd.red.admin.ParentModeConstants;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.widget.DriveSafeMediumWidget;
import com.fenlazo.dwd.widget.DriveSafeWidget;
import com.fenlazo.phonecontrol.drivedetect.DrivingDetector;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.appmonitor.AppMonitor;
import com.fenlazo.phonecontrol.impl.appmonitor.ForegroundMonitor;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.impl.lock.LockScreen;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.ui.NetworkSignalView;
import com.google.android.gms.internal.av;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Locking by hand, by the widget and by driving; the lock screen, override and emergency call.
 * Each test starts where the user or the phone does and runs the services the app starts, as
 * the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class LockingJobsTest {
    /**
     * Package of the fake app used as the quick-access app.
     */
    private static final String PKG = "com.example.maps";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Statics are reset first so no singleton from an earlier test is reused.
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
        PreferenceStore ps = PreferenceStore.getInstance(app);
        ps.setTosAccepted(true);
        // Skipping the splash screen makes MainActivity open as on a later start; one test undoes
        // this to get the first-run behavior.
        ps.consumeFirstTimeSplashScreen();
        // This emergency contact appears as the VIP contact on the lock screen shelf.
        ps.setEmergencyContacts(Arrays.asList("5551234"));
    }

    @After
    public void tearDown() throws Exception {
        // Rules are emptied through AppMonitor itself before reset replaces its map.
        AppMonitor.updateRules(new LinkedHashMap<>());
        AppStatics.reset();
    }

    /**
     * Locks from the home screen's driving-now button and checks the lock screen's parts, then its
     * two shelves.
     */
    @Test
    public void lockNowOnHomeScreenShowsTheLockScreen() throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(PKG, PKG + ".Main"));
        PreferenceStore.getInstance(app).setQuickAccessApps(Arrays.asList(new ComponentName(PKG, PKG + ".Main")));
        PreferenceStore.getInstance(app).setAutoResponseEnabled(true);
        // A sticky battery broadcast with a level and an icon gives the lock screen a battery
        // state to draw.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_ICON_SMALL, android.R.drawable.ic_lock_idle_charging));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.driving_now).performClick();
        // The button only queues DO_LOCK_NOW; running that service is what starts the lock screen.
        runService(nextService("com.fenlazo.dwd.action.DO_LOCK_NOW"));
        LockScreen lock = startLockScreen();

        TextView time = lock.findViewById(R.id.time_text);
        assertTrue(time.getText().length() > 0);
        // The clock text must use a custom typeface, not the default.
        assertNotSame(Typeface.DEFAULT, time.getTypeface());
        assertTrue(((TextView) lock.findViewById(R.id.curr_date)).getText().length() > 0);
        assertNotNull(lock.findViewById(R.id.battery_status).getBackground());
        assertTrue(lock.findViewById(R.id.nw_sig_view) instanceof NetworkSignalView);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.autoreply_text).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.override_button).getVisibility());
        // The manual lock must be logged as an analytics event.
        assertTrue(eventNames().contains("MANUAL_LOCK"));
        idleAll();
        // With auto-reply on, locking enables the SMS listener component so incoming texts are
        // seen.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, IncomingSMSListener.class)));

        // The VIP contact on top calls its number; the quick-access app below starts the app.
        firstIcon(lock, R.id.top_list_view).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        firstIcon(lock, R.id.bottom_list_view).performClick();
        // The quick-access app starts by its component; the following idle lets the app send its
        // usage event.
        assertEquals(PKG + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        idleAll();
        assertEquals("whitelist_app_use", eventType(nextService("com.fenlazo.dwd.action.SEND_EVENT_NOTIFICATION", "whitelist_app_use")));
    }

    @Test
    public void drivingDetectedLocksAndStoppingUnlocksAfterTheDelay() throws Exception {
        // The first run turns auto drive detection on.
        PreferenceStore.getInstance(app).resetFirstTimeSplashScreen();
        // Starting MainActivity with the splash screen reset runs the first-run path.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(PreferenceStore.getInstance(app).getAutoDriveDetectEnabled());
        // The engine starts the detector; GPS fixes over the driving speed make it report driving.
        runService(nextService(DrivingDetector.ACTION_BEGIN));
        // The detector only asks for GPS readings when the provider is enabled.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first GPS sampling ends with no fix; a new cell then turns GPS on again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(36));
        fireAlarm(DrivingDetector.ACTION_END_GPS_POLL);
        // No GPS update requests remain after the sampling alarm ends them.
        assertTrue(shadowOf(locationManager()).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(12, 34);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        // A cell poll that sees a new cell starts a network location service, which requests GPS
        // updates again.
        fireAlarm("com.fenlazo.v3client.POLL_CELL");
        runService(nextService(DrivingDetector.ACTION_NETFIX));
        assertFalse(shadowOf(locationManager()).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
        // Four readings at 15 m/s, each 2 s apart, make the detector report driving.
        for (int i = 0; i < 4; i++) {
            fix(15f);
        }
        LockScreen lock = startLockScreen();
        assertTrue(eventNames().contains("DRIVE_LOCK"));
        // Automatic locks are reported with type lock_auto, unlike manual ones.
        assertEquals("lock_auto", eventType(nextService("com.fenlazo.dwd.action.SEND_EVENT_NOTIFICATION", "lock_auto")));

        // Slow fixes make the detector report a stop; the lock holds until the delay is over.
        for (int i = 0; i < 3; i++) {
            fix(0f);
        }
        // A reported stop alone does not end the lock.
        assertFalse(lock.isFinishing());
        // After 61 s the DRIVECHECK alarm fires and ends the lock, since no driving was reported
        // since the stop.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        fireAlarm("com.fenlazo.v3client.action.DRIVECHECK");
        assertTrue(lock.isFinishing());
        // Unlocking also clears the lock rule held by LockController.
        assertNull(LockController.currentRule);
    }

    @Test
    public void drivingAgainWithinTheDelayKeepsTheLock() throws Exception {
        // Lock rules are turned on directly, and driving is reported by broadcast without running
        // the detector.
        LockService.setLockRulesEnabled(app, true);
        broadcast("com.fenlazo.v3client.action.IS_DRIVING_NOW");
        LockScreen lock = startLockScreen();
        broadcast("com.fenlazo.v3client.action.IS_NOT_DRIVING");
        // Not driving schedules DRIVECHECK instead of unlocking at once.
        assertNotNull(findAlarm("com.fenlazo.v3client.action.DRIVECHECK"));
        broadcast("com.fenlazo.v3client.action.IS_DRIVING_NOW");
        // Driving again cancels the pending DRIVECHECK, so the lock and its rule stay.
        assertNull(findAlarm("com.fenlazo.v3client.action.DRIVECHECK"));
        assertFalse(lock.isFinishing());
        assertNotNull(LockController.currentRule);
    }

    @Test
    public void overrideAsksThenUnlocksTextsTheParentAndReenables() throws Exception {
        PreferenceStore ps = PreferenceStore.getInstance(app);
        // An active device admin, a PIN, a parent number and trust-but-verify exit set up the
        // parent mode that the override dialog follows.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdminFeatureHandler.class));
        ps.setParentalControlPin("1234");
        ps.setParentPhoneNumber("5550000");
        ps.setExitWhileDriving(ParentModeConstants.ExitWhileDriving.TRUST_BUT_VERIFY);
        // Three overrides so far: this one makes the rating prompt due.
        app.getSharedPreferences("apprater", 0).edit().putLong("APP_EXIT_LIMIT", 3).commit();
        // Exit counter at 3 before this override.
        LockService.setLockRulesEnabled(app, true);
        broadcast("com.fenlazo.v3client.action.IS_DRIVING_NOW");
        LockScreen lock = startLockScreen();
        // Services queued while locking are dropped, so the checks below see only the override's.
        shadowOf(app).clearStartedServices();

        lock.findViewById(R.id.override_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the parent's number that will be texted.
        assertTrue(shadowOf(ask).getMessage().toString().contains("5550000"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAll();

        assertTrue(lock.isFinishing());
        // An override drops all rules instead of only hiding the lock screen.
        assertTrue(RuleEngine.getInstance().getRules().isEmpty());
        assertEquals("5550000", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("unlock_manual", ps.getCurrentUnlockType().getName());
        // The override also stops the driving detector.
        nextService(DrivingDetector.ACTION_END);
        // With the exit count due, the rating activity is started next.
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(AppRaterActivity.class.getName(), rate.getComponent().getClassName());
        Robolectric.buildActivity(AppRaterActivity.class, rate).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_rate_app));

        // After 301 s the re-enable alarm brings the rules back and the detector starts again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        fireAlarm("com.fenlazo.dwd.action.REENABLE_LOCK_RULES");
        assertFalse(RuleEngine.getInstance().getRules().isEmpty());
        nextService(DrivingDetector.ACTION_BEGIN);
    }

    @Test
    public void emergencyButtonDialsAndAnEmergencyCallLiftsTheRules() throws Exception {
        LockService.setLockRulesEnabled(app, true);
        broadcast("com.fenlazo.v3client.action.IS_DRIVING_NOW");
        LockScreen lock = startLockScreen();

        // The emergency button opens the system emergency dialer with 911 filled in.
        lock.findViewById(R.id.emergency_call_button).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        ComponentName dialer = new ComponentName("com.android.phone", "com.android.phone.EmergencyDialer");
        assertEquals(dialer, dial.getComponent());
        assertEquals("tel:911", dial.getDataString());
        // The foreground monitor must treat the dialer as the foreground app so the lock does not
        // cover it.
        assertEquals(dialer, ForegroundMonitor.getInstance().getForegroundActivity());
        idleAll();
        assertEquals("whitelist_911", eventType(nextService("com.fenlazo.dwd.action.SEND_EVENT_NOTIFICATION", "whitelist_911")));

        long before = System.currentTimeMillis();
        // An outgoing call to 911 ends the lock, not just the tap on the button.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "911"));
        idleAll();
        assertTrue(lock.isFinishing());
        assertNull(LockController.currentRule);
        Field state = RuleEngine.class.getDeclaredField("state");
        state.setAccessible(true);
        long until = ((com.fenlazo.phonecontrol.engine.EngineState) state.get(RuleEngine.getInstance())).emergencyUntil;
        // 86400000 ms is 24 hours, so rules stay lifted for at least a day from the call.
        assertTrue(until >= before + 86400000L);
    }

    @Test
    public void widgetsDrawTheirLayoutAndATapLocks() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Views are rebuilt from the provider's update, so the lock icon is found even though
        // createWidget was given a plain list-item layout.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        for (Class<? extends DriveSafeWidget> widget : Arrays.asList(DriveSafeWidget.class, DriveSafeMediumWidget.class)) {
            int id = shadowOf(manager).createWidget(widget, android.R.layout.simple_list_item_1);
            View lockIcon = shadowOf(manager).getViewFor(id).findViewById(R.id.imLockScreen);
            lockIcon.performClick();
            Intent tap = shadowOf(app).getNextStartedActivity();
            // The tap opens an activity; building it is what sends DO_LOCK_NOW to LockService.
            Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(android.app.Activity.class), tap).setup();
            assertEquals(LockService.class.getName(), nextService("com.fenlazo.dwd.action.DO_LOCK_NOW").getComponent().getClassName());
        }
    }

    // --- helpers ---

    private LockScreen startLockScreen() {
        // Runs pending work first, then drops started activities until the lock screen, which is
        // built and set up; an absent lock screen fails the test.
        idleAll();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (LockScreen.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(LockScreen.class, intent).setup().get();
            }
        }
        fail("no lock screen started");
        return null;
    }

    private static View firstIcon(LockScreen lock, int shelf) {
        // Assumes shelf, then child 0 of child 0 as the row, then child 0 of its first cell as the
        // icon; a layout change here breaks every shelf check.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) lock.findViewById(shelf)).getChildAt(0)).getChildAt(0);
        return ((ViewGroup) row.getChildAt(0)).getChildAt(0);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * JUnit makes a new instance per test, so the counter starts at 0 in each test.
     */
    private long fixTime = 0;

    /** One accurate GPS fix at the given speed, delivered to the detector as the phone does. */
    private void fix(float speed) {
        // Each reading is 2 s after the last, so speeds and times stay consistent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.0);
        // Longitude grows by 0.0003 per reading: the third is at 4.0 + 0.0003 * 2 = 4.0006, so the
        // positions differ.
        location.setLongitude(4.0 + 0.0003 * (fixTime++));
        location.setAccuracy(10f);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed-realtime stamp follow the shadow clock, so the
        // reading counts as fresh.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // The reading reaches the detector through a started GPS service, which is run here as the
        // system would.
        runService(nextService(DrivingDetector.ACTION_GPSFIX));
    }

    private void broadcast(String action) {
        // Sent to this package only, then all loopers are idled so its receivers have run.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        idleAll();
    }

    private ShadowAlarmManager.ScheduledAlarm findAlarm(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Alarms with no PendingIntent are skipped; the first with a matching action is
            // returned.
            if (alarm.operation != null
                    && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm as the system does: the PendingIntent is sent and what it starts is run. */
    private void fireAlarm(String action) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = findAlarm(action);
        assertNotNull("no alarm " + action, alarm);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idleAll();
        // Firing a service alarm only queues the start, so the service is run here.
        if (shadowOf(alarm.operation).isService()) {
            runService(nextService(action));
        }
    }

    private Intent nextService(String action) {
        return nextService(action, null);
    }

    private Intent nextService(String action, String eventType) {
        Intent intent;
        // Services that do not match are consumed and lost, so later lookups only see starts
        // queued after the match.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction()) && (eventType == null || eventType.equals(eventType(intent)))) {
                return intent;
            }
        }
        fail("no service started for " + action + " " + eventType);
        return null;
    }

    private static String eventType(Intent intent) {
        return intent.getStringExtra("_INTENT_EXTRA_EVENT_TYPE");
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        // Collects the name of every event recorded so far, in order.
        for (android.util.Pair<String, android.os.Bundle> event : av.a(app).events) {
            names.add(event.first);
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            // A new service instance each time, destroyed after its work, as the system does for
            // each start.
            ServiceController<?> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            idleAll();
            service.destroy();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idleAll() {
        // Four rounds, because idling one looper can post work to another; dead threads' loopers
        // are skipped.
        for (int n = 0; n < 4; n++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    @Test
    public void contactDialogOutlivesARotationAndALongReplyIsSentOnceWhole() throws Exception {
        LockRule lockRule = new LockRule(); // visible: a VIP tap offers a call or a message
        lockRule.whitelist = new ArrayList<>(Arrays.asList("5551234"));
        Rule rule = new Rule();
        rule.items.add(lockRule);
        // Applying a rule with this lock item starts the lock screen, which the next lines build.
        RuleEngine.getInstance().applyRules(new LinkedHashSet<>(Collections.singletonList(rule)));
        idleAll();
        ActivityController<LockScreen> lock = Robolectric.buildActivity(LockScreen.class,
                shadowOf(app).getNextStartedActivity()).setup();
        firstIcon(lock.get(), R.id.top_list_view).performClick();
        // Recreating the activity as on rotation must keep the contact dialog under its tag.
        lock.recreate();
        idleAll();
        ListView numbers = ((DialogFragment) lock.get().getSupportFragmentManager()
                .findFragmentByTag("contact_dialog")).getDialog().findViewById(R.id.list_view);
        // The first number's compose button opens the reply dialog.
        numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.compose_btn).performClick();
        idleAll();

        AlertDialog reply = (AlertDialog) ((DialogFragment) lock.get().getSupportFragmentManager()
                .findFragmentByTag("reply_dialog")).getDialog();
        // A null ISms binder lets SmsManager send without a real SMS service.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        ReflectionHelpers.callStaticMethod(TelephonyManager.class, "disableServiceHandleCaching"); // SmsManager asks it for the SIM
        String text = "Jadę samochodem, oddzwonię później. Będę w domu za dwadzieścia minut, pozdrawiam!";
        ((EditText) reply.findViewById(1000)).setText(text); // not all GSM: two parts
        reply.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The sent intent carries the whole reply, not one part.
        Intent sent = shadowOf(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
        assertEquals(text, sent.getStringExtra("replyBody"));
        // Each RESULT_OK broadcast reports one part sent; the dialog closes only after both parts.
        app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        idleAll();
        assertTrue(reply.isShowing()); // the second part is still on its way
        app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        idleAll();
        assertFalse(reply.isShowing());
    }
}
