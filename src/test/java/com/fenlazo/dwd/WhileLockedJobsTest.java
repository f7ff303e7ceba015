/*
 * Robolectric tests that put LockService into its locked state and then feed the app SMS
 * broadcasts, phone-state broadcasts, outgoing-call ordered broadcasts and faked foreground tasks.
 * They check auto-replies, ringer mode, call refusal, the return to the lock screen and the
 * favourite-app and favourite-contact screens. Most tests begin with lock(), which runs
 * LockService's own intent on the test thread. idle() then drains PackageUtils' worker looper and
 * the main looper, so component switches and posted work settle before each assertion.
 * AppStatics.reset() runs before and after every test. The shadowed default SmsManager's last-sent
 * message is the main evidence that an auto-reply went out.
 */
package com.fenlazo.dwd;

import com.fenlazo.AppStatics;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.ListActivity;
import android.content.*;
import android.content.pm.*;
import android.media.AudioManager;
import android.os.*;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.red.IncomingSMSListener;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.phonecontrol.Resources2;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.appmonitor.ForegroundMonitor;
import com.fenlazo.phonecontrol.impl.call.CallManager;
import com.fenlazo.phonecontrol.impl.call.PhoneCoverer;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.impl.lock.LockScreen;
import com.fenlazo.phonecontrol.rules.AppInfo;
import com.fenlazo.phonecontrol.rules.ContactEntry;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.rules.Rule;
import com.fenlazo.phonecontrol.ui.LockCountDownActivity;
import com.fenlazo.phonecontrol.ui.MoreFavoriteAppsActivity;
import com.fenlazo.phonecontrol.ui.MoreFavoriteContactsActivity;
import com.fenlazo.phonecontrol.ui.SelectFavoriteAppsActivity;
import com.fenlazo.phonecontrol.ui.SelectFavoriteContactsActivity;
import com.fenlazo.phonecontrol.ui.items.ContactPhotoLoader;
import com.fenlazo.phonecontrol.ui.items.ItemHolder;
import com.fenlazo.phonecontrol.ui.items.RuleItemHolder;
import com.fenlazo.prefs.FavoritesStore;
import com.fenlazo.util.android.PackageUtils;
import com.fenlazo.util.java.Conf;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** While LockService's lock runs, texts are auto-replied, calls screened, other apps kept away. */
@RunWith(RobolectricTestRunner.class)
public class WhileLockedJobsTest {
    /**
     * A number that no test adds to the emergency contacts, so its calls are refused and
     * auto-replied while locked.
     */
    private static final String CALLER = "5559876543";
    /**
     * One test stores this contact formatted as "(555) 000-1111" and still expects a ring from
     * this bare number to be let through.
     */
    private static final String VIP = "5550001111";
    /**
     * Action of the broadcast the app sends when it refuses a call under the lock; broadcast()
     * searches the Application's sent intents for it.
     */
    private static final String BLOCKED_CALL = "com.fenlazo.phonecontrol.call.BLOCKED_CALL_WHILE_LOCK";
    private Application app;
    /**
     * Shadow of the default SmsManager; a null last-sent message means nothing was sent since the
     * last clear.
     */
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        // Resetting first means a test never starts with a lock or rule left by an earlier test in
        // the same process.
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams(); // SmsManager.getDefault() outlives a test
    }

    @After
    public void tearDown() throws Exception {
        AppStatics.reset();
    }

    @Test
    public void textWhileLockedIsAnsweredOnceAndRecorded() {
        lock();
        // Locking is expected to switch the IncomingSMSListener component on; listenerOn() reads
        // its enabled setting.
        assertTrue(listenerOn());
        // Clears the services started so far, so the next started service can only be the event
        // report caused by the first text.
        shadowOf(app).clearStartedServices();

        // A 10-digit sender gets the app's default auto-response string, raises the stored "SMS
        // during lock" flag and starts a service whose event-type extra is BLOCK_TEXT.
        receiveSms("5551234567");
        assertEquals("5551234567", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(app.getString(R.string.auto_response_text), sms.getLastSentTextMessageParams().getText());
        assertTrue(PreferenceStore.getInstance(app).isSmsGotDuringLockingEvent());
        assertEquals(EventType.BLOCK_TEXT.getName(),
                shadowOf(app).getNextStartedService().getStringExtra("_INTENT_EXTRA_EVENT_TYPE"));

        // Cleared so the next two texts can be shown to send nothing at all.
        sms.clearLastSentTextMessageParams();
        receiveSms("5551234567"); // within SMS_AUTOREPLY_RATE_MILLIS
        receiveSms("12345"); // a short code
        // Neither the quick repeat nor the short code may cause a reply or a report service.
        assertNull(sms.getLastSentTextMessageParams());
        assertNull(shadowOf(app).getNextStartedService());

        LockController.refresh(); // the lock screen's Override unlocks
        // Drains the worker so the unlock can switch the listener component off before the next
        // text arrives.
        idle();
        receiveSms("5552223333");
        assertNull(sms.getLastSentTextMessageParams());
        assertFalse(listenerOn());
    }

    @Test
    public void noAutoReplyWhenUnlockedOrSwitchedOff() {
        // With no lock in place, a text gets no reply and the listener stays off.
        receiveSms("5551234567");
        assertNull(sms.getLastSentTextMessageParams());
        assertFalse(listenerOn());

        // Switching auto-response off must stop replies even while the lock runs.
        PreferenceStore.getInstance(app).setAutoResponseEnabled(false);
        lock();
        receiveSms("5551234567");
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void callFromUnknownNumberIsSilencedRefusedAndAnswered() {
        // The call auto-reply is expected to send this custom text from default shared preferences
        // instead of the built-in string (asserted below).
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("auto_response_edittext", "Driving, call you later").commit();
        lock();
        // The screen is marked non-interactive before the ring; the ring is then expected to
        // schedule an alarm that opens PhoneCoverer.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // A ring from CALLER is expected to silence the ringer, clear CallManager.callAllowed,
        // send both the blocked-call and the auto-reply broadcasts, and text CALLER.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertFalse(CallManager.callAllowed);
        assertTrue(broadcast(BLOCKED_CALL));
        assertTrue(broadcast("com.fenlazo.phonecontrol.impl.call.action.AUTO_REPLY"));
        assertEquals(CALLER, sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Driving, call you later", sms.getLastSentTextMessageParams().getText());
        assertNotNull(coverAlarm());

        // Once the phone goes idle, the cover alarm must be gone and PhoneCoverer is started
        // again.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(coverAlarm());
        Intent stop = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneCoverer.class.getName(), stop.getComponent().getClassName());
        // The intent sent on idle tells the cover to stop, so an activity built from it finishes
        // straight away.
        assertTrue(Robolectric.buildActivity(PhoneCoverer.class, stop).setup().get().isFinishing());
    }

    @Test
    public void vipAndHeadsetCallsRingAndOutgoingCallsAreScreened() {
        PreferenceStore.getInstance(app).setEmergencyContacts(Arrays.asList("(555) 000-1111"));
        // The bluetooth option is switched on for the headset case below.
        PreferenceStore.getInstance(app).setBluetoothEnabled(true);
        lock();
        // Locking alone silences the ringer, before any call arrives.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        // A ring from the emergency contact is allowed and restores the normal ringer; going idle
        // silences it again.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, VIP);
        assertTrue(CallManager.callAllowed);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());

        // With a wired headset on, even CALLER's ring is allowed.
        audio().setWiredHeadsetOn(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertTrue(CallManager.callAllowed);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The headset is unplugged again so the dial checks run without it.
        audio().setWiredHeadsetOn(false);

        // dial() returns the final result data: null for CALLER means the outgoing call is
        // cancelled, while VIP and 911 pass through unchanged.
        assertNull(dial(CALLER));
        assertEquals(VIP, dial(VIP));
        assertEquals("911", dial("911"));
    }

    @Test
    public void activeCallGetsTheCountdownAndThenEnds() throws Exception {
        // The app's own app.properties is loaded first so every other built-in property stays as
        // shipped; only the end-of-call delay is cut to 300 ms.
        Properties conf = new Properties();
        conf.load(app.getAssets().open("app.properties"));
        conf.setProperty("END_ACTIVE_CALL_DELAY_MILLIS", "300");
        Conf.setBuiltinProperties(conf);
        // The call is made active both through the broadcasts and through TelephonyManager's call
        // state, before the lock starts.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        // Locking during an active call starts LockCountDownActivity with the 300 ms delay as its
        // countdown extra instead of locking at once.
        lock();
        Intent countdown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockCountDownActivity.class.getName(), countdown.getComponent().getClassName());
        assertEquals(300L, countdown.getLongExtra("_INTENT_EXTRA_COUNTDOWN_DURATION", 0));
        Robolectric.buildActivity(LockCountDownActivity.class, countdown).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Polls up to 100 times at 50 ms, about 5 seconds, for the call-ending broadcast; the loop
        // idles no looper, so that broadcast has to arrive through real time passing.
        for (int i = 0; i < 100 && !broadcast(BLOCKED_CALL); i++) {
            Thread.sleep(50);
        }
        assertTrue(broadcast(BLOCKED_CALL));
        // Returns the phone to idle so no call stays active after the test.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void disallowedAppIsSentBackToTheLockScreen() throws Exception {
        // Maps is installed and made a quick-access app, which makes it allowed under the lock.
        PreferenceStore.getInstance(app).setQuickAccessApps(Arrays.asList(install("com.example.maps", "Maps")));
        lock();
        // Clears earlier starts so any activity started from here on can only be the return to the
        // lock screen.
        shadowOf(app).clearNextStartedActivities();
        // Allowed in front: the quick-access app, the app's own MoreFavoriteAppsActivity and the
        // phone's in-call screen.
        for (String allowed : new String[] {"com.example.maps/.Main", app.getPackageName() + "/"
                + MoreFavoriteAppsActivity.class.getName(), "com.android.phone/.InCallScreen"}) {
            front(allowed);
            // A real-time wait long enough for ForegroundMonitor to see this task; no activity may
            // be started for it.
            Thread.sleep(700);
            assertNull(allowed, shadowOf(app).peekNextStartedActivity());
        }
        // A package that is not allowed must bring LockScreen back; the loop waits up to about 5
        // seconds for that start.
        front("com.example.game/.Play");
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(LockScreen.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shelfMoreListsAllowedAppsAndContactsAndSelectSavesTheFavourites() {
        List<ComponentName> apps = new ArrayList<>();
        // Five apps are installed so the shelf holds more than its three favourites and the More
        // screen has something extra to list.
        for (String label : new String[] {"Maps", "Music", "Radio", "Notes", "Weather"}) {
            apps.add(install("com.example." + label.toLowerCase(), label));
        }
        PreferenceStore.getInstance(app).setQuickAccessApps(apps);
        PreferenceStore.getInstance(app).setEmergencyContacts(
                Arrays.asList("5550000001", "5550000002", "5550000003", "5550000004", "5550000005"));
        lock();
        ActivityController<LockScreen> lockScreen =
                Robolectric.buildActivity(LockScreen.class, shadowOf(app).getNextStartedActivity()).setup();
        // The More button of the bottom shelf opens MoreFavoriteAppsActivity.
        lockScreen.get().findViewById(R.id.bottom_list_view).findViewById(R.id.more_button).performClick();

        Activity more = Robolectric.buildActivity(MoreFavoriteAppsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        Map<String, View> rows = rows(more);
        // Rows come out sorted by label, not in install order: Maps, Music, Radio, Notes, Weather
        // becomes Maps, Music, Notes, Radio, Weather.
        assertEquals(Arrays.asList("Maps", "Music", "Notes", "Radio", "Weather"), new ArrayList<>(rows.keySet()));
        rows.get("Radio").performClick();
        // Tapping Radio launches apps.get(2), Radio's component from install().
        assertEquals(apps.get(2), shadowOf(app).getNextStartedActivity().getComponent());

        shadowOf(more).clickMenuItem(Resources2.Id.menu_edit_fav);
        ActivityController<SelectFavoriteAppsActivity> select = Robolectric.buildActivity(
                SelectFavoriteAppsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        rows = rows(select.get());
        touch(rows.get("Notes")); // a fourth pick: Maps, Music and Radio are the shelf's favourites
        // The fourth pick is refused with an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Unchecking Maps and then checking Weather leaves Music, Radio and Weather as favourites;
        // pressing back stores them.
        touch(rows.get("Maps"));
        touch(rows.get("Weather"));
        select.get().onBackPressed();
        List<String> saved = new ArrayList<>();
        for (AppInfo info : FavoritesStore.getInstance(app).getLaunchableApps()) {
            saved.add(info.getLabel());
        }
        // Sorted because the order of the stored launchable apps is not what this test checks.
        Collections.sort(saved);
        assertEquals(Arrays.asList("Music", "Radio", "Weather"), saved);

        // The top shelf's More button opens the contacts list, which shows all five emergency
        // contacts and an edit item.
        lockScreen.get().findViewById(R.id.top_list_view).findViewById(R.id.more_button).performClick();
        ListActivity contacts = Robolectric.buildActivity(MoreFavoriteContactsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(5, contacts.getListAdapter().getCount());
        assertTrue(shadowOf(contacts).getOptionsMenu().findItem(Resources2.Id.menu_edit_fav).isVisible());
        shadowOf(contacts).clickMenuItem(Resources2.Id.menu_edit_fav);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectFavoriteContactsActivity.class.getName(), edit.getComponent().getClassName());
        ActivityController<SelectFavoriteContactsActivity> pick =
                Robolectric.buildActivity(SelectFavoriteContactsActivity.class, edit).setup();
        // The pick list is the first child of the activity's content view.
        ListView picks = (ListView) ((ViewGroup) pick.get().findViewById(android.R.id.content)).getChildAt(0);
        picks.performItemClick(null, 0, 0); // the shelf's first three are checked; 0001 goes, 0005 comes
        // Position 4 is the fifth contact, 5550000005.
        picks.performItemClick(null, 4, 4);
        pick.get().onBackPressed();
        // Back and then pause, so the pick screen passes its pause step before the lock screen is
        // shown again.
        pick.pause();

        // The lock screen is paused and resumed and is then expected to show the new favourites on
        // both shelves.
        lockScreen.pause().resume();
        List<String> shown = new ArrayList<>();
        texts(lockScreen.get().findViewById(R.id.bottom_list_view), shown);
        // texts() also gathers labels such as the More button's, so the check is containment
        // rather than equality.
        assertTrue(shown.toString(), shown.containsAll(saved) && !shown.contains("Maps"));
        shown.clear();
        texts(lockScreen.get().findViewById(R.id.top_list_view), shown);
        // The top shelf is expected to show each number as its last seven digits with a dash, so
        // 5550000002 appears as 000-0002.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("000-0002", "000-0003", "000-0005"))
                && !shown.contains("000-0001"));
    }

    private void lock() {
        // requestLockNow may start more than one service; the loop skips ahead to LockService's
        // own intent, and if there is none the intent becomes null and the test fails with an
        // exception.
        LockService.requestLockNow(app);
        Intent intent = shadowOf(app).getNextStartedService();
        while (!LockService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // onHandleIntent is called directly on the test thread, so the lock is already in place
        // when lock() returns; idle() then runs the work it posted.
        Robolectric.buildService(LockService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    /** An SMS-DELIVER PDU from a national number, text "hi" in the 7-bit alphabet. */
    private void receiveSms(String from) {
        // The byte after the header is the digit count in hex, then the fixed type byte: 10 digits
        // give "0A81".
        StringBuilder hex = new StringBuilder("0004").append(String.format("%02X81", from.length()));
        // An odd digit count is padded with F so the last byte is full.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair of digits is written swapped: "5551234567" becomes 55 15 32 54 76, and
            // "12345" becomes 21 43 F5.
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        // Everything after the address is fixed, so only the sender changes between calls.
        hex.append("0000").append("52107061000000").append("02E834");
        // The hex string always has an even length, so each two hex digits become one byte.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The PDUs travel as an Object[] of byte[] with a "format" extra, the shape the platform's
        // received-SMS broadcast uses.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        idle();
    }

    private void phoneState(String state, String number) {
        // The incoming-number extra is put even when null, as it is for the idle state.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /** The ordered broadcast the phone sends before a call; a null result data cancels the call. */
    private String dial(String number) {
        // The "unset" default tells a receiver that never ran apart from a null result, which
        // means the call was cancelled.
        final String[] result = {"unset"};
        // The initial result data is the number itself; the app's receivers may change or clear
        // it, and this last receiver reads what is left after all of them.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        idle();
        return result[0];
    }

    private boolean broadcast(String action) {
        // Looks through every broadcast sent since the test began, since the list is never
        // cleared; iterating a copy leaves the shadow's list untouched. Order and count are not
        // checked.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private ShadowAlarmManager.ScheduledAlarm coverAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Returns the first scheduled alarm whose PendingIntent targets PhoneCoverer, or null;
        // intents without a component are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && PhoneCoverer.class.getName().equals(target.getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private boolean listenerOn() {
        // Only the explicit ENABLED state counts, so a component still in its default state reads
        // as off.
        return PackageManager.COMPONENT_ENABLED_STATE_ENABLED == app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, IncomingSMSListener.class));
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Registers a package with one activity named package + ".Main", labelled through
     * nonLocalizedLabel, and returns that component so tests can compare launches against it.
     */
    private ComponentName install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(app.getPackageManager()).installPackage(info);
        return new ComponentName(pkg, activity.name);
    }

    /** What ForegroundMonitor reads as the top of the running tasks. */
    private void front(String component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // unflattenFromString turns "pkg/.Cls" into pkg.Cls, which is how the short component
        // names in the tests expand.
        task.topActivity = ComponentName.unflattenFromString(component);
        // The one-task list replaces whatever task was faked before.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static Map<String, View> rows(Activity activity) {
        ViewGroup list = (ViewGroup) activity.findViewById(Resources2.Id.lvHeaderSeparatedApps);
        Map<String, View> rows = new LinkedHashMap<>();
        // Children without an rlItem view, such as section headers, are skipped; the LinkedHashMap
        // keeps screen order so tests can assert it, and a repeated name keeps only its last row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(Resources2.Id.rlItem);
            if (row != null) {
                rows.put(((TextView) row.findViewById(Resources2.Id.tvName)).getText().toString(), row);
            }
        }
        return rows;
    }

    private static void touch(View row) {
        ((ItemHolder) row.getTag()).getFavorite().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Walks the tree depth first and collects the text of every TextView, which includes buttons
     * since they extend TextView.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs PackageUtils' worker (components switched on and off), then the main looper. */
    private void idle() {
        // workerThread is read by reflection and is null until PackageUtils has started it, in
        // which case only the main looper is drained.
        HandlerThread worker = (HandlerThread) get(PackageUtils.class, "workerThread");
        if (worker != null) {
            shadowOf(worker.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app keeps its state in statics, which outlive the Application of one test. */

    private static Object get(Class<?> type, String name) {
        try {
            // Reads a static field, so the owner passed to get is null; a missing field fails the
            // test as an AssertionError.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void favouriteAppScreensOpenWithNoLockAndWithFewOrNoAllowedApps() throws Exception {
        // With no lock rule, the select screen finishes during create.
        ActivityController<SelectFavoriteAppsActivity> unlocked =
                Robolectric.buildActivity(SelectFavoriteAppsActivity.class).create();
        assertTrue(unlocked.get().isFinishing()); // no lock rule: nothing to list
        unlocked.destroy();

        lock(); // no allowed apps
        // Locked with no allowed apps, both favourite screens show their no-results view.
        assertEquals(View.VISIBLE, loaded(MoreFavoriteAppsActivity.class).findViewById(Resources2.Id.tvNoResults).getVisibility());
        assertEquals(View.VISIBLE, loaded(SelectFavoriteAppsActivity.class).findViewById(Resources2.Id.tvNoResults).getVisibility());

        PreferenceStore.getInstance(app).setQuickAccessApps(
                Arrays.asList(install("com.example.maps", "Maps"), install("com.example.music", "Music")));
        lock(); // two allowed apps and no favourites stored: both are the favourites
        Map<String, View> rows = rows(loaded(MoreFavoriteAppsActivity.class));
        // Both allowed apps are listed, and each shows its star in the More screen and a checked
        // favourite control in the select screen.
        assertEquals(Arrays.asList("Maps", "Music"), new ArrayList<>(rows.keySet()));
        for (View row : rows.values()) {
            assertEquals(View.VISIBLE, ((ItemHolder) row.getTag()).getStar().getVisibility());
        }
        rows = rows(loaded(SelectFavoriteAppsActivity.class));
        assertEquals(2, rows.size());
        for (View row : rows.values()) {
            assertTrue(((ItemHolder) row.getTag()).getFavorite().isChecked());
        }
    }

    @Test
    public void contactRowWithoutIdBindsNoPhoto() {
        // Any inflated row serves, since only the holder's rule matters here.
        RuleItemHolder holder = new RuleItemHolder(LayoutInflater.from(app).inflate(Resources2.Layout.fav_app_list_item, null));
        holder.setRule(new ContactEntry());
        // A ContactEntry that was never given an id must make bindImage return false.
        assertFalse(new ContactPhotoLoader(new Handler(Looper.getMainLooper()), 0).bindImage(holder));
    }

    /** Opens a favourite-apps screen and waits for its load task to reveal the list. */
    private Activity loaded(Class<? extends Activity> type) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        View progress = activity.findViewById(Resources2.Id.progressbar);
        // Polls up to 100 times at 50 ms, idling each round, until the progress bar is hidden;
        // after about 5 seconds it returns whatever state the screen is in.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        return activity;
    }

    @Test
    public void coverShownOnTopLeavesWhenTheCallEnds() {
        lock();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        ActivityController<PhoneCoverer> cover = Robolectric.buildActivity(PhoneCoverer.class,
                shadowOf(coverAlarm().operation).getSavedIntent()).setup();
        // Cleared so the next started activity is the one sent when the call ends.
        shadowOf(app).clearNextStartedActivities();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The stop intent goes to the running cover through newIntent, and the cover must then
        // finish.
        cover.newIntent(shadowOf(app).getNextStartedActivity()); // STOP reaches the cover on top
        assertTrue(cover.get().isFinishing());
    }

    @Test
    public void longTextFromAWhitelistedNumberReachesTheLockScreenWholeWithOneBuzz() {
        // The rule is applied straight through RuleEngine with a one-number whitelist, without
        // LockService.
        LockRule lockRule = new LockRule(); // emergency contacts' texts get through
        lockRule.whitelist = new ArrayList<>(Arrays.asList(VIP));
        Rule rule = new Rule();
        rule.items.add(lockRule);
        RuleEngine.getInstance().applyRules(new LinkedHashSet<>(Collections.singletonList(rule)));
        idle();
        // Applying the rule starts LockScreen, which is built here so the lock screen is up when
        // the text arrives.
        Robolectric.buildActivity(LockScreen.class, shadowOf(app).getNextStartedActivity()).setup();

        // Two PDUs in one intent are two parts from the same sender, and they must arrive as one
        // whitelisted-SMS broadcast whose body is the two parts joined.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] {ucs2Pdu(VIP, "Running late, "), ucs2Pdu(VIP, "see you at six")}));
        idle();
        List<String> texts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.fenlazo.sparkle.action.INCOMING_SMS_WHITELIST".equals(intent.getAction())) {
                texts.add(intent.getStringExtra("com.fenlazo.v3client.extra.SMS_BODY"));
            }
        }
        assertEquals(Arrays.asList("Running late, see you at six"), texts);
        // A repeat of -1 means a single vibration, not a repeating pattern.
        assertEquals(-1, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getRepeat());
    }

    /** An SMS-DELIVER PDU from a national number, text in UCS-2. */
    private static byte[] ucs2Pdu(String from, String text) {
        // The address is written the same way as in receiveSms.
        StringBuilder hex = new StringBuilder("0004").append(String.format("%02X81", from.length()));
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        // The length byte counts bytes, two per char: "Running late, " has 14 chars and gives
        // "1C".
        hex.append("0008").append("52107061000000").append(String.format("%02X", text.length() * 2));
        for (char c : text.toCharArray()) {
            // Each char is written as four hex digits, so 'R' becomes "0052".
            hex.append(String.format("%04X", (int) c));
        }
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }
}
