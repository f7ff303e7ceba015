/*
 * Tests what trip distance broadcasts, lock broadcasts and settings actions lead to: stored miles
 * and the odometer, database uploads through MileageService, milestone and rating notifications,
 * events sent through EventNotificationService, recorded analytics, crash-reporting setup, and the
 * debug tools. Broadcasts go out through send, which targets the app package and idles the main
 * looper. Service starts are claimed by class through started: it drains the shadow queue into the
 * services list and removes only the intents it returns, so unclaimed starts wait for a later
 * call. runService then runs a claimed IntentService to completion. Database values are written
 * and read back through FirebaseDatabase.getInstance.
 */
package com.fenlazo.dwd.red;

import com.fenlazo.AppStatics;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.Manifest;
import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.*;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.crashlytics.android.Crashlytics;
import com.fenlazo.dwd.DwdApplication;
import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.debug.DebugToolsActivity;
import com.fenlazo.dwd.model.*;
import com.fenlazo.dwd.network.*;
import com.fenlazo.dwd.red.admin.DeviceAdminFeatureHandler;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.ui.OdometerView;
import com.fenlazo.phonecontrol.engine.*;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.util.java.Conf;
import com.google.android.gms.internal.av;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.time.Duration;
import java.util.*;

/**
 * Miles and trips, milestone notifications, events, analytics and the debug tools.
 */
@RunWith(RobolectricTestRunner.class)
public class MilesEventsJobsTest {

    /**
     * Action of the trip broadcast that sendTrip builds, carrying distance in meters and start and
     * end times in milliseconds.
     */
    private static final String DISTANCE = "com.fenlazo.v3client.action.DRIVE_DISTANCE_UPDATE";
    /**
     * Prefix for lock broadcasts; suffixes such as ON_CREATE and ON_DESTROY name the lock event.
     */
    private static final String LOCK = "com.fenlazo.phonecontrol.lock.";
    /**
     * Extra holding the event type name that EventNotificationService intents carry.
     */
    private static final String TYPE = "_INTENT_EXTRA_EVENT_TYPE";

    private Application app;
    private PreferenceStore store;
    /**
     * Service intents already drained from the shadow queue but not yet claimed by a started call.
     */
    private final List<Intent> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
        store = PreferenceStore.getInstance(app);
        // Claims and discards every service started while the application was created, so each
        // test only counts its own starts.
        started(Service.class);
    }

    @After
    public void tearDown() throws Exception {
        AppStatics.reset();
        // The crash test sets this static identifier, and it has to be cleared by hand because
        // AppStatics.reset is not shown to cover it.
        Crashlytics.userIdentifier = null;
    }

    // Job 1: a trip reaches DriveDataListener; miles, odometer, upload, then the summary at unlock.
    @Test
    public void tripGrowsMilesUploadsItAndSendsSummaryAtUnlock() throws Exception {
        store.setTosAccepted(true);
        store.consumeFirstTimeSplashScreen();
        store.setAccountId("acct1");
        Subscriber user = new Subscriber();
        user.totalDistanceInMeters = 500;
        FirebaseDatabase.getInstance().getReference().child("users/acct1").setValue(user);
        FirebaseDatabase.getInstance().getReference().child("MileageTotal").setValue(1000L);
        // Building home after these settings shows the odometer; the services its launch starts
        // are then discarded.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(Service.class);

        // A 20000 m trip from 1000 to 61000 ms, so the expected duration in the summary is 61000 -
        // 1000 = 60000.
        sendTrip(20000, 1000, 61000);
        assertEquals(20000, store.getTotalDistanceCovered());
        // 20000 m / 1609.344 is about 12.4 miles, shown as 000012.
        assertEquals("000012", odometer(home));
        List<Intent> uploads = started(MileageService.class);
        assertEquals(1, uploads.size());
        runService(uploads.get(0));

        Subscriber saved = read("users/acct1").getValue(Subscriber.class);
        // The stored 500 m plus the 20000 m trip gives 20500.
        assertEquals(20500, saved.totalDistanceInMeters);
        assertNotNull(saved.updatedAt);
        Map<?, ?> travel = (Map<?, ?>) read("user_travel_data").getValue();
        assertEquals(1, travel.size());
        Mileage mileage = read("user_travel_data/" + travel.keySet().iterator().next()).getValue(Mileage.class);
        assertEquals(store.getDistanceWithoutOverride(), mileage.distance);
        assertEquals("acct1", mileage.accountId);
        // The 1000 running total plus the 20000 m trip gives 21000.
        assertEquals(21000L, read("MileageTotal").getValue());
        // The trip summary is held back until unlock.
        assertTrue(started(EventNotificationService.class).isEmpty());

        // ON_DESTROY of the lock counts as the unlock and sends the held UNLOCK_AUTO summary with
        // the trip's meters and duration.
        send(new Intent(LOCK + "ON_DESTROY"));
        List<Intent> summary = started(EventNotificationService.class);
        assertEquals(1, summary.size());
        assertEquals(EventType.UNLOCK_AUTO.getName(), summary.get(0).getStringExtra(TYPE));
        assertEquals(20000, summary.get(0).getLongExtra("meters_driven", 0));
        assertEquals(60000, summary.get(0).getLongExtra("duration", 0));
    }

    // Job 1 rules: unlock first sends at once; nothing is uploaded for a zero trip or without an account.
    @Test
    public void unlockFirstSendsAtOnceAndOnlyRealTripsWithAccountUpload() {
        store.setAccountId("acct1");
        // An unlock that arrives before any trip sends nothing; the manual unlock event only goes
        // out once the trip broadcast arrives.
        send(new Intent(LOCK + "ON_DESTROY").putExtra("IS_MANUALLY_UNLOCKED", true));
        assertTrue(started(EventNotificationService.class).isEmpty());
        sendTrip(0, 1000, 2000);
        List<Intent> all = started(Service.class);
        // One start in total: the zero-meter trip causes no MileageService upload, only the
        // UNLOCK_MANUAL event.
        assertEquals(1, all.size());
        assertEquals(EventType.UNLOCK_MANUAL.getName(), all.get(0).getStringExtra(TYPE));
        // The -1 default would show a missing extra; the event is expected to carry 0.
        assertEquals(0, all.get(0).getLongExtra("ended_at_millis", -1));

        // Without an account the distance is still added locally (5000), but no upload starts.
        store.clearAccountId();
        sendTrip(5000, 1000, 2000);
        assertEquals(5000, store.getTotalDistanceCovered());
        assertTrue(started(MileageService.class).isEmpty());
    }

    // Job 2: milestone (101) and rating (102) notifications, their taps and cancels.
    @Test
    public void milestoneNotificationsOpenTheirScreensAndAreCancelled() {
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A 20000 m trip is expected to post both the miles milestone (id 101) and the rating
        // prompt (id 102), and to raise each counter to 1.
        sendTrip(20000, 0, 0);
        Notification miles = notifications.getNotification(101);
        Notification rate = notifications.getNotification(102);
        assertNotNull(miles);
        assertNotNull(rate);
        assertEquals(1, store.getNotificationAchievementIndex());
        assertEquals(1, store.getRateAppNotificationCount());

        // Opening MainActivity from the milestone notification's saved intent cancels only
        // notification 101.
        Robolectric.buildActivity(MainActivity.class, shadowOf(miles.contentIntent).getSavedIntent()).setup();
        assertNull(notifications.getNotification(101));
        assertNotNull(notifications.getNotification(102));

        // The rating screen cancels 102, raises the prompt count to 2, starts an activity for the
        // store page and finishes.
        Activity rateApp = Robolectric.buildActivity(RateThisAppActivity.class,
                shadowOf(rate.contentIntent).getSavedIntent()).setup().get();
        assertNull(notifications.getNotification(102));
        assertEquals(2, store.getRateAppNotificationCount());
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(rateApp).getNextStartedActivity().getDataString());
        assertTrue(rateApp.isFinishing());

        // Another 61000 m makes 81000 m in total, reaching the second milestone: 101 is posted
        // again and no new rating prompt appears.
        sendTrip(61000, 0, 0);
        assertEquals(2, store.getNotificationAchievementIndex());
        assertNotNull(notifications.getNotification(101));
        assertNull(notifications.getNotification(102));

        // Uses the first action of the rating notification taken earlier; its ShareThisAppActivity
        // cancels the milestone notification and starts a share link.
        Activity share = Robolectric.buildActivity(ShareThisAppActivity.class,
                shadowOf(rate.actions[0].actionIntent).getSavedIntent()).setup().get();
        assertNull(notifications.getNotification(101));
        assertEquals("http://share-link.example/SDFM", shadowOf(share).getNextStartedActivity().getDataString());
    }

    // Job 3: lock, lock-screen and settings events reach EventNotificationService, which keeps their times.
    @Test
    public void lockScreenLockAndSettingsEventsReachTheEventService() throws Exception {
        // With an account set, each event's send time is kept once its service runs.
        store.setAccountId("acct1");
        send(new Intent(LOCK + "ON_CREATE"));
        send(new Intent(LOCK + "CALLED_WHITE_CONTACT"));
        // The launched component goes into the event's JSON data, which is checked for the package
        // name at the end.
        send(new Intent(LOCK + "LAUNCHED_WHITE_APP")
                .putExtra("_INTENT_EXTRA_APP", new ComponentName(app, MainActivity.class)));
        send(new Intent(LOCK + "CALLED_911"));
        send(new Intent("com.fenlazo.phonecontrol.call.BLOCKED_CALL_WHILE_LOCK"));
        // Clicking the share row in settings also sends an event, which comes last in the expected
        // list.
        PreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        click(settings.getWindow().getDecorView(), settings.getPreferenceScreen(), "share_this_app");

        List<Intent> events = started(EventNotificationService.class);
        EventType[] expected = {EventType.LOCK_AUTO, EventType.WHITELIST_CONTACT_CALL, EventType.WHITELIST_APP_USE,
                EventType.CALLED_911, EventType.BLOCK_CALL, EventType.SHARE_APP_SETTINGS};
        assertEquals(expected.length, events.size());
        // Events are expected in the order the broadcasts were sent; each one is run, and its send
        // time must then be positive.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i].getName(), events.get(i).getStringExtra(TYPE));
            runService(events.get(i));
            assertTrue(expected[i].getName(), store.getEventSentTimestamp(expected[i]) > 0);
        }
        assertTrue(events.get(2).getStringExtra("json_data").contains(app.getPackageName()));
    }

    // Job 3 rules: times are kept only with an account, and a type sent within the interval is skipped.
    @Test
    public void eventTimesNeedAnAccountAndRecentTypesAreSkipped() throws Exception {
        // Without an account the service runs, but the stored time stays at -1.
        ServiceLauncher.sendEventNotification(app, EventType.CALLED_911);
        runService(started(EventNotificationService.class).get(0));
        assertEquals(-1, store.getEventSentTimestamp(EventType.CALLED_911));

        store.setAccountId("acct1");
        long now = System.currentTimeMillis();
        long interval = Conf.getLong("MIN_TRIP_REPORTING_INTERVAL_MILLIS");
        // BLOCK_CALL was sent 1 s inside the minimum interval and CALLED_911 1 s outside it. Only
        // CALLED_911 is sent again, so only its time moves up to now or later.
        store.setEventSentTimestamp(EventType.BLOCK_CALL, now - interval + 1000);
        store.setEventSentTimestamp(EventType.CALLED_911, now - interval - 1000);
        ServiceLauncher.sendEventNotification(app, EventType.BLOCK_CALL);
        ServiceLauncher.sendEventNotification(app, EventType.CALLED_911);
        for (Intent event : started(EventNotificationService.class)) {
            runService(event);
        }
        assertEquals(now - interval + 1000, store.getEventSentTimestamp(EventType.BLOCK_CALL));
        assertTrue(store.getEventSentTimestamp(EventType.CALLED_911) >= now);
    }

    // Job 4: analytics events from registration, log-in, locks and the home screen reach the stand-in.
    @Test
    public void analyticsEventsReachTheStandIn() throws Exception {
        ServiceLauncher.startRegistration(app);
        runService(started(AccountService.class).get(0));
        // Clears the signed-in user through reflection so that the log-in below runs with no
        // current user.
        setField(FirebaseAuth.getInstance(), "currentUser", null);
        ServiceLauncher.startLogin(app);
        runService(started(AccountService.class).get(0));
        LockService.requestLockNow(app);
        runService(started(LockService.class).get(0));
        store.setTosAccepted(true);
        store.consumeFirstTimeSplashScreen();
        Robolectric.buildActivity(MainActivity.class).setup();

        List<String> names = new ArrayList<>();
        // Each recorded pair holds the event name and a Bundle whose item_name is also checked,
        // giving entries such as SIGNUP:SIGNUP in order.
        for (Pair<String, Bundle> event : av.a(app).events) {
            names.add(event.first + ":" + event.second.getString("item_name"));
        }
        assertEquals("[SIGNUP:SIGNUP, REGISTRATION:REGISTRATION, LOGIN:LOGIN, MANUAL_LOCK:MANUAL_LOCK, "
                + "DRIVE_LOCK:DRIVE_LOCK, app_open:APP_OPENED]", names.toString());
    }

    /** The app with ENABLE_CRASHLYTICS on in its built-in settings. */
    public static class CrashReportingApp extends DwdApplication {
        /**
         * Grants the phone permission and sets the device id, then loads app.properties from
         * assets, switches ENABLE_CRASHLYTICS on and installs the result as the built-in
         * properties. A failed load fails the test instead of running with defaults.
         */
        @Override
        public void onReady() {
            shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
            Properties properties = new Properties();
            try (InputStream in = getAssets().open("app.properties")) {
                properties.load(in);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            properties.setProperty("ENABLE_CRASHLYTICS", "true");
            Conf.setBuiltinProperties(properties);
        }
    }

    // Job 4: with ENABLE_CRASHLYTICS on, the app start sets up crash reporting with the device id.
    @Test
    @Config(application = CrashReportingApp.class)
    public void crashReportingIsSetUpWithTheDeviceId() {
        // Crash reporting is expected to take the device id set in onReady as its user identifier.
        assertEquals("356938035643809", Crashlytics.userIdentifier);
    }

    // Job 5: Settings opens the debug tools: fake drive, stop override, disable admin, dogfooding name.
    @Test
    public void debugToolsFakeDriveStopOverrideAdminAndName() throws Exception {
        // Lock rules must be on so the fake drive sets a current lock rule.
        LockService.setLockRulesEnabled(app, true);
        DebugToolsActivity tools = openDebugTools();
        click(tools, "fakedrive");

        // Three seconds of main-looper time is expected to start the drive and set a current lock
        // rule.
        main().idleFor(Duration.ofSeconds(3));
        assertNotNull(LockController.currentRule);
        // Polls for about 10 s at most, sleeping in real time between idles, because the distance
        // is expected from work that idling the main looper alone does not finish.
        for (int i = 0; i < 100 && store.getTotalDistanceCovered() == 0; i++) {
            Thread.sleep(100);
            main().idle();
        }
        assertEquals(100000, store.getTotalDistanceCovered());
        // Fifty more seconds of main-looper time is expected to end the drive and clear the
        // current rule.
        main().idleFor(Duration.ofSeconds(50));
        assertNull(LockController.currentRule);

        RuleEngine engine = RuleEngine.getInstance();
        Rule rule = engine.getRules().iterator().next();
        // Overrides the first rule for 600000 ms, passing a mutable HashMap; the private state
        // field is then read to check that stop_override clears the override.
        engine.applyOverrides(new HashMap<>(Collections.singletonMap(rule, 600000L)));
        EngineState state = getField(engine, "state");
        assertTrue(state.getRuleState(rule.id).isOverridden());
        click(tools, "stop_override");
        assertFalse(state.getRuleState(rule.id).isOverridden());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminFeatureHandler.class);
        shadowOf(dpm).setActiveAdmin(admin);
        click(tools, "disable_admin");
        assertFalse(dpm.isAdminActive(admin));

        store.setAccountId("acct1");
        // The name dialog's neutral button saves the name and starts one MileageService upload.
        // Running it writes no user_travel_data record.
        click(tools, "dogfooding_name");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Tester");
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        main().idle();
        assertEquals("Tester", store.getName());
        List<Intent> uploads = started(MileageService.class);
        assertEquals(1, uploads.size());
        runService(uploads.get(0));
        assertNull(read("user_travel_data").getValue());
    }

    /**
     * Clicks the debug_tools row in settings and builds DebugToolsActivity from the intent that
     * settings recorded.
     */
    private DebugToolsActivity openDebugTools() {
        PreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        click(settings.getWindow().getDecorView(), settings.getPreferenceScreen(), "debug_tools");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(DebugToolsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DebugToolsActivity.class, intent).setup().get();
    }

    private static void click(DebugToolsActivity tools, String key) {
        // The debug tools' preferences live in a PreferenceFragment placed in
        // android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) tools.getFragmentManager().findFragmentById(android.R.id.content);
        click(fragment.getView(), fragment.getPreferenceScreen(), key);
    }

    /** Clicks the row of the preference with the key in the screen's list. */
    private static void click(View root, PreferenceScreen screen, String key) {
        // Idles first so the list is populated. The list position adds the header count to the
        // adapter index, and the click is followed by an idle so the handler's posted work runs. A
        // missing key fails the test.
        main().idle();
        ListView list = (ListView) find(root, ListView.class);
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), adapter.getItemId(i));
                main().idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search in child order that returns the first view of the type, or null if
        // none matches.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The digits the odometer shows: its children are digit cells, each followed by a divider. */
    private static String odometer(Activity home) {
        OdometerView view = home.findViewById(R.id.odometer_reading);
        String digits = "";
        for (int i = 0; i < view.getChildCount(); i += 2) {
            digits += ((TextView) view.getChildAt(i)).getText();
        }
        return digits;
    }

    private void sendTrip(long meters, long start, long end) {
        // Start and end times are in milliseconds, and the meters go in as a long.
        send(new Intent(DISTANCE).putExtra("_INTENT_EXTRA_DISTANCE_TRAVELLED", meters)
                .putExtra("_INTENT_EXTRA_TRIP_START_TIME", start).putExtra("_INTENT_EXTRA_TRIP_END_TIME", end));
    }

    private void send(Intent intent) {
        // setPackage limits the broadcast to the app's own receivers; idling the main looper runs
        // them before the method returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        main().idle();
    }

    /** The services of the class (all for Service) started since the last call. */
    private List<Intent> started(Class<?> type) {
        Intent intent;
        // Services of other classes stay in the list for later calls; Service.class claims
        // everything.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            services.add(intent);
        }
        List<Intent> found = new ArrayList<>();
        for (Intent service : services) {
            if (type == Service.class || type.getName().equals(service.getComponent().getClassName())) {
                found.add(service);
            }
        }
        services.removeAll(found);
        return found;
    }

    /** Runs an IntentService as the system does: created, started, its worker thread run to idle. */
    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) throws Exception {
        // Loads the service class named by the intent's component, so the intent must name one.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // mServiceLooper is IntentService's worker looper, and idling it runs the intent's work
        // before the main looper is idled for any results posted back.
        Looper looper = getField(service, "mServiceLooper");
        shadowOf(looper).idle();
        main().idle();
    }

    private static ShadowLooper main() {
        return shadowOf(Looper.getMainLooper());
    }

    /** A value of the database stand-in, read as the app reads it. */
    private static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        // Returns whatever the listener stored before the call returned, or null if it has not run
        // yet.
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return result[0];
    }
}
