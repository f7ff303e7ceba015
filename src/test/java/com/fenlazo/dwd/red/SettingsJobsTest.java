/*
 * Robolectric tests that start from the launcher, open Settings and drive the settings,
 * allowed-apps, VIP-contacts, parenting-tools and small info screens the way a user would. Each
 * test then checks the stored preferences, the started intents, the events sent and the lock rules
 * that result. Shared singletons are reset around every test, and AsyncTask work runs inline so
 * screens finish loading before assertions. The helpers find preferences by key, act on whichever
 * dialog was shown last, and pump the main looper after every tap. drain() consumes the
 * started-service queue, so each call sees only the events sent since the previous call.
 */
package com.fenlazo.dwd.red;

import com.fenlazo.AppStatics;
import static org.junit.Assert.*;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.*;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.debug.DebugToolsActivity;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.red.admin.DeviceAdminFeatureHandler;
import com.fenlazo.dwd.red.admin.ParentModeConstants.CustomizeDriveExperience;
import com.fenlazo.dwd.red.admin.ParentModeConstants.ExitWhileDriving;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.tutorial.TutorialFragmentActivity;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.rules.*;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** Settings, allowed apps, VIP contacts, parenting tools and the small screens, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SettingsJobsTest {

    /**
     * Robolectric application for the current test; store(), dpm(), admin() and started() all read
     * through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets the shared singletons before each test as well as after it, so state left by any
        // earlier run cannot leak in.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask bodies on the calling thread, so app and contact lists are filled before
        // the next assertion; appsScreenLeftBeforeItsListLoads replaces this executor with its
        // own.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With GPS off, turning on auto drive detect shows the location-settings dialog whose
        // title the first test asserts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    @After
    public void resetStatics() throws Exception {
        AppStatics.reset();
    }

    @Test
    public void settingsEntriesDoWhatTheirKeysSay() throws Exception {
        SettingsPreferenceActivity s = openSettings();
        // Parallel arrays: tapping keys[i] must start opens[i], so both arrays need the same
        // length and order.
        Class<?>[] opens = {AddAppActivity.class, AddContactActivity.class, ParentingToolsActivity.class,
                WebViewActivity.class, DebugToolsActivity.class};
        String[] keys = {"quick_access_apps", "emergency_contacts", "parenting_tools", "terms_of_service", "debug_tools"};
        for (int i = 0; i < keys.length; i++) {
            click(s, keys[i]);
            assertStarted(opens[i]);
        }
        // Rate and share each send an event; both appear first in the event list checked further
        // down.
        click(s, "rate_this_app");
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        click(s, "share_this_app");
        assertEquals("http://share-link.example/SDFS", started().getDataString());

        // First tap with no PIN set turns detection on, which adds engine rules and, with GPS off,
        // raises the location dialog.
        click(s, "auto_drive_detect_checkbox");
        assertFalse(RuleEngine.getInstance().getRules().isEmpty());
        assertEquals(s.getString(R.string.location_settings_dia_title), shadowOf(latest()).getTitle());
        // Once a PIN hash is stored and the admin is active, turning detection off requires the
        // PIN; entering 1234 clears the setting and empties the engine's rules.
        store().setParentalControlPin(DeviceUtils.hashString("1234"));
        shadowOf(dpm()).setActiveAdmin(admin());
        click(s, "auto_drive_detect_checkbox");
        enter(latest(), "1234");
        assertFalse(store().getAutoDriveDetectEnabled());
        assertTrue(RuleEngine.getInstance().getRules().isEmpty());

        click(s, "pref_bluetooth");
        // Opens the auto-reply text dialog; the new text is typed straight into its EditText
        // before the positive button saves it.
        click(s, "auto_response_edittext");
        ((EditTextPreference) s.findPreference("auto_response_edittext")).getEditText().setText("Driving, later");
        press(latest(), BUTTON_POSITIVE);
        // The rule LockService would build now carries the new text in its first
        // AutoreplySettings, and its second CallRule (skip 1) lists Bluetooth devices.
        Rule rule = nextLock();
        assertEquals("Driving, later", item(rule, AutoreplySettings.class, 0).message);
        assertTrue(item(rule, CallRule.class, 1).devices.contains(CallDevice.BLUETOOTH));
        click(s, "auto_response_checkbox");
        // Unticking auto response means the rebuilt rule has no AutoreplySettings at all, so item
        // returns null.
        assertNull(item(nextLock(), AutoreplySettings.class, 0));
        // Order matters here: events are compared as a list, in the order the taps above sent
        // them.
        assertEquals(names(EventType.RATE_APP_SETTINGS, EventType.SHARE_APP_SETTINGS, EventType.BLUETOOTH_ON,
                EventType.AUTO_REPLY_OFF), drain());

        click(s, "tutorial");
        assertStarted(TutorialFragmentActivity.class);
        // The tutorial entry starts the tutorial and also finishes the settings screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void allowedAppsArePickedSavedAndShownOnTheLock() {
        // Registers five launcher activities, each under its own package with a MAIN/LAUNCHER
        // filter, so the app picker can list them by label.
        for (String name : new String[] {"Radio", "Maps", "Music", "Navigator", "Podcasts"}) {
            ComponentName cn = new ComponentName("com.example." + name.toLowerCase(), "com.example.Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = name;
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, launcher);
        }
        SettingsPreferenceActivity s = openSettings();
        click(s, "quick_access_apps");
        AddAppActivity a = open(AddAppActivity.class, started());
        ListView list = a.findViewById(R.id.lvHeaderSeparatedApps);
        // Rows are expected sorted by label, with one extra entry listed ahead of the registered
        // apps.
        assertEquals(Arrays.asList("Drive Safe", "Maps", "Music", "Navigator", "Podcasts", "Radio"), rows(list));
        // Each row's section header shows the first letter of its label; the list's own headerView
        // shows the letter of the top section.
        assertEquals("M", ((TextView) ((View) holder(list, "Maps").getParent()).findViewById(R.id.tvHeader)).getText());
        assertEquals("D", ((TextView) ReflectionHelpers.getField(list, "headerView")).getText());

        // Typing "mu" narrows the list to Music; an empty query brings every row back.
        search(a, "mu");
        assertEquals(Arrays.asList("Music"), rows(list));
        search(a, "");
        for (String name : new String[] {"Maps", "Music", "Navigator", "Podcasts"}) {
            holder(list, name).performClick();
        }
        ((AlertDialog) latest()).getListView().performItemClick(null, 0, 0);
        // Tapping a badge in the selected-apps strip drops that app, so Music is not saved.
        holder(a.findViewById(R.id.llSelectedApps), "Music").performClick();
        assertEquals("[ComponentInfo{com.example.podcasts/com.example.Main}, "
                + "ComponentInfo{com.example.navigator/com.example.Main}]", store().getQuickAccessApps().toString());

        // Back saves the picks, shows the saved toast and sends one whitelist event; the lock rule
        // then lists the apps in the stored order.
        a.onBackPressed();
        assertEquals(a.getString(R.string.driving_apps_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(names(EventType.WHITELIST_APP_ADD), drain());
        List<String> shelf = new ArrayList<>();
        for (AppInfo info : item(nextLock(), LockRule.class, 0).apps) {
            shelf.add(info.getLabel());
        }
        assertEquals(Arrays.asList("Podcasts", "Navigator"), shelf);
    }

    @Test
    public void vipContactsArePickedSavedAndScreenCalls() {
        // Points the contacts authority at the Contacts provider below, so the picker and phone
        // lookups read its four fixed rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SettingsPreferenceActivity s = openSettings();
        // Detection must be on so that, once the re-enable alarm fires and drain() runs
        // LockService, the engine holds a rule for applied() to read.
        store().setAutoDriveDetectEnabled(true);
        click(s, "emergency_contacts");
        AddContactActivity a = open(AddContactActivity.class, started());
        ListView list = a.findViewById(R.id.lvHeaderSeparatedApps);
        assertEquals(Arrays.asList(Contacts.NAMES), rows(list));
        // The provider filters names by the query text with "%" stripped, so "car" leaves only
        // Carol.
        search(a, "car");
        assertEquals(Arrays.asList("Carol"), rows(list));
        search(a, "");
        for (String name : Contacts.NAMES) {
            holder(list, name).performClick();
        }
        // After all four taps a dialog appears and its negative button is pressed; removing Bob's
        // badge next leaves only the numbers expected below.
        press(latest(), BUTTON_NEGATIVE);
        holder(a.findViewById(R.id.llSelectedContacts), "Bob").performClick();
        a.onBackPressed();
        assertEquals(a.getString(R.string.vip_contacts_saved), ShadowToast.getTextOfLatestToast());
        fireAlarms();
        assertEquals(names(EventType.WHITELIST_CONTACT_ADD), drain());

        Rule applied = applied();
        // Provider numbers are "555000000" plus the row index plus one, so Alice gets 5550000001
        // and Carol gets 5550000003.
        List<String> vip = Arrays.asList("5550000001", "5550000003");
        // The lock whitelist is compared as a set, so order is not checked; the CallRule only
        // needs to contain both numbers.
        assertEquals(new HashSet<>(vip), new HashSet<>(item(applied, LockRule.class, 0).whitelist));
        assertTrue(item(applied, CallRule.class, 0).numbers.containsAll(vip));
    }

    @Test
    public void parentingToolsTurnOnRunsTheChainAndThePinGuardsIt() throws Exception {
        SettingsPreferenceActivity s = openSettings();
        click(s, "parenting_tools");
        Intent tools = started();
        ParentingToolsActivity p = open(ParentingToolsActivity.class, tools);
        // Confirming the toggle dialog turns on auto drive detect before the PIN setup begins.
        toggle(p).performClick();
        press(latest(), BUTTON_POSITIVE);
        assertTrue(store().getAutoDriveDetectEnabled());
        // Three digits leave the positive button disabled, so a PIN this short cannot be
        // submitted.
        type(latest(), "123");
        assertFalse(((AlertDialog) latest()).getButton(BUTTON_POSITIVE).isEnabled());
        // New PIN 1234, then a mismatched 4321 keeps the confirm dialog open; a matching 1234
        // moves on to the parent number, after which the device-admin request starts.
        enter(latest(), "1234");
        enter(latest(), "4321");
        assertTrue(latest().isShowing());
        enter(latest(), "1234");
        enter(latest(), "5551234567");
        Intent request = started();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin(), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals("5551234567", store().getParentPhoneNumber());

        // Marks the admin active and delivers the enabled broadcast; the receiver is expected to
        // bring ParentingToolsActivity back to the front.
        shadowOf(dpm()).setActiveAdmin(admin());
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin()));
        idle();
        assertStarted(ParentingToolsActivity.class);
        // Returning RESULT_OK for the admin request finishes turning parent mode on, which sends
        // PARENT_MODE_ON.
        shadowOf(p).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(DeviceUtils.isParentModeEnabled(app));
        assertTrue(drain().contains(EventType.PARENT_MODE_ON.getName()));

        // adminRequested is static, so it outlives the first screen; clearing it lets the reopened
        // screen be checked for the make-changes PIN prompt.
        ReflectionHelpers.setStaticField(ParentingToolsActivity.class, "adminRequested", false);
        ParentingToolsActivity again = open(ParentingToolsActivity.class, tools);
        assertEquals(p.getString(R.string.make_changes_dia_title), shadowOf(latest()).getTitle());
        // A wrong PIN keeps the prompt open; the right one closes it.
        enter(latest(), "0000");
        assertTrue(latest().isShowing());
        enter(latest(), "1234");
        assertFalse(latest().isShowing());
        // Toggling off from the unlocked screen deactivates the device admin and sends
        // PARENT_MODE_OFF.
        toggle(again).performClick();
        assertFalse(DeviceUtils.isDeviceAdminActive(app));
        assertTrue(drain().contains(EventType.PARENT_MODE_OFF.getName()));
    }

    @Test
    public void parentSettingsGuardTheAppAndShapeTheLock() throws Exception {
        // Stored PIN, parent number, detection and an active admin make the tools screen ask for
        // the PIN as soon as it opens.
        store().setParentalControlPin(DeviceUtils.hashString("1234"));
        store().setParentPhoneNumber("5551234567");
        store().setAutoDriveDetectEnabled(true);
        shadowOf(dpm()).setActiveAdmin(admin());
        SettingsPreferenceActivity s = openSettings();
        click(s, "parenting_tools");
        ParentingToolsActivity p = open(ParentingToolsActivity.class, started());
        enter(latest(), "1234");
        // Changing the PIN takes two entries, new then confirm, and only the hash of the new PIN
        // is stored.
        pref(p, "change_pin");
        assertEquals("Enter your new PIN", shadowOf((AlertDialog) latest()).getTitle().toString());
        enter(latest(), "5678");
        assertEquals("Confirm PIN", shadowOf((AlertDialog) latest()).getTitle().toString());
        enter(latest(), "5678");
        assertEquals(DeviceUtils.hashString("5678"), store().getParentalControlPin());
        pref(p, "parent_phone_number");
        enter(latest(), "5559876543");
        assertEquals("5559876543", store().getParentPhoneNumber());

        // Row 2 followed by the negative button is cancelled, so exit-while-driving stays HONOR,
        // while row 1 with positive sets STRICT.
        choose(p, "exit_while_driving_pref", 2, BUTTON_NEGATIVE);
        choose(p, "customize_drive_exp_pref", 1, BUTTON_POSITIVE);
        assertEquals(CustomizeDriveExperience.STRICT, store().getCustomizeDriveExperience());
        assertEquals(ExitWhileDriving.HONOR, store().getExitWhileDriving());
        // Row 1 for exit-while-driving makes the applied lock locked; fireAlarms and drain rebuild
        // the rule before it is read.
        choose(p, "exit_while_driving_pref", 1, BUTTON_POSITIVE);
        fireAlarms();
        drain();
        Rule applied = applied();
        assertTrue(item(applied, LockRule.class, 0).locked);
        // Reporting an override of the locked rule texts the current parent number with the
        // trust-but-verify message.
        RuleEngine.getInstance().notifyOverride(item(applied, LockRule.class, 0), applied);
        assertEquals("5559876543", lastSms().getDestinationAddress());
        assertEquals(p.getString(R.string.trust_but_verify_sms_text), lastSms().getText());
        // Row 2 for exit-while-driving gives an unlocked lock once the rules are rebuilt.
        choose(p, "exit_while_driving_pref", 2, BUTTON_POSITIVE);
        fireAlarms();
        drain();
        assertFalse(item(applied(), LockRule.class, 0).locked);

        click(s, "pref_bluetooth");
        // Under parent mode the Bluetooth tap raises a dialog; its negative button leaves
        // Bluetooth off.
        press(latest(), BUTTON_NEGATIVE);
        assertFalse(store().getBluetoothEnabled());
        click(s, "quick_access_apps");
        // The allowed-apps entry is PIN-guarded, so nothing starts until the PIN dialog is
        // answered.
        assertNull(shadowOf(app).getNextStartedActivity());
        TextView forgot = latest().findViewById(R.id.error);
        ((Spanned) forgot.getText()).getSpans(0, forgot.length(), ClickableSpan.class)[0].onClick(forgot);
        press(latest(), BUTTON_POSITIVE);
        // Confirming texts the parent a code in the last four characters of the message; entering
        // it opens the allowed-apps screen.
        String code = lastSms().getText().substring(lastSms().getText().length() - 4);
        enter(latest(), code);
        assertStarted(AddAppActivity.class);
    }

    @Test
    public void smallScreensOpenTheirPages() {
        // Screen id 101 in the extra is expected to load the bundled terms page into the WebView.
        Intent terms = new Intent(app, WebViewActivity.class).putExtra("WebViewActivity.EXTRA_SCREEN_ID", 101);
        WebViewActivity web = open(WebViewActivity.class, terms);
        assertEquals("file:///android_asset/terms_of_service.html",
                shadowOf((WebView) web.findViewById(R.id.wvContents)).getLastLoadedUrl());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications are posted first so the check below shows that opening the rate screen
        // clears all of them.
        nm.notify(101, new Notification());
        nm.notify(102, new Notification());
        // The rate screen finishes at once, after starting the store page and sending the
        // milestones rate event.
        assertTrue(open(RateThisAppActivity.class, null).isFinishing());
        assertEquals(0, shadowOf(nm).size());
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        assertEquals(names(EventType.RATE_APP_MILESTONES), drain());

        open(ShareThisAppActivity.class, null);
        assertEquals("http://share-link.example/SDFM", started().getDataString());

        UpsellActivity upsell = open(UpsellActivity.class, null);
        // The download text view takes the tap and starts a store link for another package.
        withText(upsell.getWindow().getDecorView(), upsell.getString(R.string.upsell_download)).performClick();
        assertEquals("market://details?id=com.fenlazo.sdf", started().getDataString());

        EasierAccessActivity easier = open(EasierAccessActivity.class, null);
        assertNotNull(withText(easier.findViewById(R.id.llActionBarActivity),
                easier.getString(R.string.easier_access_activity_title)));
        // Each small screen must resolve through the package manager, that is, be declared for the
        // application.
        for (Class<?> c : Arrays.asList(WebViewActivity.class, RateThisAppActivity.class, ShareThisAppActivity.class,
                UpsellActivity.class, EasierAccessActivity.class)) {
            assertNotNull(c.getName(), app.getPackageManager().resolveActivity(new Intent(app, c), 0));
        }
    }

    /** Contacts with numbers: the phone list (filtered by name) and phone lookups by number. */
    public static class Contacts extends ContentProvider {
        /**
         * Row index i gives the name NAMES[i], the number "555000000" + (i + 1) and, for other
         * columns, the long i + 1.
         */
        static final String[] NAMES = {"Alice", "Bob", "Carol", "Dan"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Phone lookups carry the number as the last path segment; every other query is a
            // name-filtered phone list.
            boolean lookup = uri.getPath().startsWith("/phone_lookup/");
            for (int i = 0; i < NAMES.length; i++) {
                String number = "555000000" + (i + 1);
                // Parsed as lookup ? match-number : (no args || name match); with null args every
                // row is returned, and "%car%" becomes "car", matching "carol".
                if (lookup ? number.equals(uri.getLastPathSegment()) : args == null
                        || NAMES[i].toLowerCase().contains(args[0].replace("%", ""))) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < row.length; c++) {
                        // display_name gets the name, data1 the number, photo_id null, and any
                        // other column the long i + 1, so with i = 2 it is 3L.
                        row[c] = projection[c].equals("display_name") ? NAMES[i] : projection[c].equals("data1")
                                ? number : projection[c].equals("photo_id") ? null : (Object) (i + 1L);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * The remaining provider methods are inert: writes change nothing and report nothing done.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Launcher (terms accepted, first run done), then its Settings button. */
    private SettingsPreferenceActivity openSettings() {
        // Accepting the terms and using up the first-run splash lets the launcher open straight to
        // its main screen.
        store().setTosAccepted(true);
        store().consumeFirstTimeSplashScreen();
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.settingsBtn).performClick();
        SettingsPreferenceActivity s = open(SettingsPreferenceActivity.class, started());
        // Discards events sent while opening the screens, so a test's later drain() sees only its
        // own taps.
        drain();
        return s;
    }

    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // returning it.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private PreferenceStore store() { return PreferenceStore.getInstance(app); }

    private DevicePolicyManager dpm() { return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE); }

    private ComponentName admin() { return new ComponentName(app, DeviceAdminFeatureHandler.class); }

    /**
     * Parameters of the most recent text sent through the default SmsManager, as the shadow
     * recorded them.
     */
    private static ShadowSmsManager.TextSmsParams lastSms() { return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(); }

    /**
     * Runs every task queued on the main looper; needed after taps whose effects are posted rather
     * than run inline.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Consumes the next started intent and checks its target class by name.
     */
    private void assertStarted(Class<?> activity) { assertEquals(activity.getName(), started().getComponent().getClassName()); }

    /**
     * First rule LockService.buildRules returns for the given flag, without going through the
     * engine.
     */
    private Rule nextLock() { return LockService.buildRules(app, true).get(0); }

    /**
     * First rule the engine holds; with no rules the iterator throws, failing the test.
     */
    private static Rule applied() { return RuleEngine.getInstance().getRules().iterator().next(); }

    /**
     * Each call pops one intent off the started-activity queue, so consecutive calls see
     * successive starts.
     */
    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    private static void click(PreferenceActivity activity, String key) { clickIn(activity.getListView(), activity.getPreferenceScreen(), key); }

    /**
     * Positions in the root adapter match rows of the preference ListView; non-Preference entries
     * are skipped by type, and a missing key fails the test.
     */
    private static void clickIn(ListView list, PreferenceScreen screen, String key) {
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no entry " + key);
    }

    private static void pref(ParentingToolsActivity p, String key) {
        // Parent-mode preferences live in a PreferenceFragment placed in the activity's content
        // frame.
        PreferenceFragment f = (PreferenceFragment) p.getFragmentManager().findFragmentById(android.R.id.content);
        clickIn(f.getListView(), f.getPreferenceScreen(), key);
    }

    /** Opens a parent-mode list dialog, picks a row, presses a button. */
    private static void choose(ParentingToolsActivity p, String key, int row, int button) {
        pref(p, key);
        ((AlertDialog) latest()).getListView().performItemClick(null, row, row);
        press(latest(), button);
    }

    /**
     * Idles first so any posted layout or binding has run before the toggle button is looked up.
     */
    private static View toggle(Activity a) {
        idle();
        return a.getWindow().getDecorView().findViewById(R.id.parent_tools_toggle_button);
    }

    /** Taps the action bar's search icon (once) and types into the search field it opens. */
    private static void search(Activity a, String text) {
        idle();
        View bar = find(a.getWindow().getDecorView(), v -> v instanceof Toolbar);
        if (bar.findViewById(R.id.etSearch) == null) {
            ArrayList<View> icons = new ArrayList<>();
            bar.findViewsWithText(icons, a.getString(R.string.search), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            icons.get(0).performClick();
            idle();
        }
        ((EditText) bar.findViewById(R.id.etSearch)).setText(text);
        idle();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match, or
     * null when none is found.
     */
    private static View find(View view, java.util.function.Predicate<View> wanted) {
        for (int i = 0; !wanted.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return wanted.test(view) ? view : null;
    }

    /**
     * contentEquals compares the characters of any CharSequence, so styled text still matches the
     * plain string.
     */
    private static View withText(View view, String text) { return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())); }

    /**
     * Most recently shown AlertDialog, which may already be dismissed; tests check isShowing where
     * that matters.
     */
    private static Dialog latest() { return ShadowAlertDialog.getLatestDialog(); }

    /**
     * Expects the dialog to contain the parent-mode EditText; other dialogs make the cast or
     * lookup fail.
     */
    private static void type(Dialog d, String text) { ((EditText) d.findViewById(R.id.parentDialogEditText)).setText(text); }

    private static void enter(Dialog d, String text) {
        type(d, text);
        press(d, BUTTON_POSITIVE);
    }

    /**
     * Idles after the click so dialogs opened or dismissed by the button are in place for
     * latest().
     */
    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        idle();
    }

    /**
     * Reads only the row views the ListView has laid out; the tall screen qualifier on the class
     * lets every row fit.
     */
    private static List<String> rows(ListView list) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /** The view holding the shown name: a list row's rlItem or a badge, which take the taps. */
    private static View holder(View in, String name) {
        idle();
        View text = withText(in, name);
        assertNotNull("not shown: " + name, text);
        return (View) text.getParent();
    }

    /**
     * skip counts matching items to pass over, so skip 1 returns the second CallRule; too few
     * matches give null.
     */
    private static <T extends RuleItem> T item(Rule rule, Class<T> type, int skip) {
        for (RuleItem item : rule.items) {
            if (type.isInstance(item) && skip-- == 0) {
                return type.cast(item);
            }
        }
        return null;
    }

    private static List<String> names(EventType... types) {
        return Arrays.stream(types).map(EventType::getName).collect(java.util.stream.Collectors.toList());
    }

    /** Fires the alarms the app set (LockService's re-enable); drain() then runs the service. */
    private void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        idle();
    }

    /** Runs the started LockService intents as the system would; returns the events sent since last call. */
    private List<String> drain() {
        List<String> sent = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.hasExtra("_INTENT_EXTRA_EVENT_TYPE")) {
                sent.add(intent.getStringExtra("_INTENT_EXTRA_EVENT_TYPE"));
            } else if (LockService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(LockService.class, intent).create().handleIntent();
            }
        }
        return sent;
    }

    @Test
    public void parentChoicesCancelledStayUnsavedAndAdminDeclinedOnARecreatedScreen() throws Exception {
        store().setParentalControlPin(DeviceUtils.hashString("1234"));
        shadowOf(dpm()).setActiveAdmin(admin());
        ParentingToolsActivity p = open(ParentingToolsActivity.class, null);
        enter(latest(), "1234");
        choose(p, "customize_drive_exp_pref", 1, BUTTON_NEGATIVE);
        pref(p, "customize_drive_exp_pref");
        press(latest(), BUTTON_POSITIVE);
        assertEquals(CustomizeDriveExperience.PERMISSIVE, store().getCustomizeDriveExperience());
        choose(p, "exit_while_driving_pref", 2, BUTTON_NEGATIVE);
        pref(p, "exit_while_driving_pref");
        press(latest(), BUTTON_POSITIVE);
        assertEquals(ExitWhileDriving.HONOR, store().getExitWhileDriving());

        // Recreated while the device-admin screen was in front, which is then declined.
        dpm().removeActiveAdmin(admin());
        // Built only to start, without resume, standing in for a screen recreated behind the admin
        // request.
        ParentingToolsActivity again = Robolectric.buildActivity(ParentingToolsActivity.class).create().start().get();
        // A cancelled result for request code 0 must leave no PIN stored.
        shadowOf(again).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertFalse(store().isParentalControlPinSet());
    }

    @Test
    public void appsScreenLeftBeforeItsListLoads() {
        List<Runnable> loads = new ArrayList<>();
        // Captures the list-loading tasks instead of running them, so they run only after the
        // activity is destroyed; the test passes if that raises nothing.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(AddAppActivity.class).setup().pause().stop().destroy();
        loads.forEach(Runnable::run);
        idle();
    }

    @Test
    public void contactSearchesCloseTheCursorsTheyReplace() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        org.robolectric.android.controller.ActivityController<AddContactActivity> c =
                Robolectric.buildActivity(AddContactActivity.class).setup();
        // The screen's cursor field is read directly so the test can check that the cursor is
        // closed when a search replaces it and when the screen is destroyed.
        Cursor all = ReflectionHelpers.getField(c.get(), "cursor");
        search(c.get(), "car");
        assertTrue(all.isClosed());
        Cursor found = ReflectionHelpers.getField(c.get(), "cursor");
        c.pause().stop().destroy();
        assertTrue(found.isClosed());
    }

    @Test
    public void upsellDownloadWithoutAnAppStore() {
        // With activity checking on, starting an intent nothing can handle throws; the screen must
        // survive the store link and stay open.
        shadowOf(app).checkActivities(true);
        UpsellActivity upsell = open(UpsellActivity.class, null);
        withText(upsell.getWindow().getDecorView(), upsell.getString(R.string.upsell_download)).performClick();
        assertFalse(upsell.isFinishing());
    }
}
