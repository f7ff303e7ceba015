/*
 * Drives the app from its launcher intent under Robolectric through three flows: the first-run
 * terms dialog and registration, the tutorial pager, and the home screen. All three tests share
 * the PreferenceStore and RuleEngine singletons and the application shadow's queues of started
 * activities and services, so AppStatics.reset runs before and after each test to keep them apart.
 * Services never run on their own here. A test takes the service's intent from the queue, builds
 * the service by hand and then idles the loopers so the work finishes. The queues are consumed in
 * order, so each read depends on what earlier steps already took out.
 */
package com.fenlazo.dwd.red;

import com.fenlazo.AppStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.model.Subscriber;
import com.fenlazo.dwd.network.AccountService;
import com.fenlazo.dwd.network.EventNotificationService;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.red.admin.DeviceAdminFeatureHandler;
import com.fenlazo.dwd.tutorial.AutoDriveDetectFragment;
import com.fenlazo.dwd.tutorial.AutoReplyFragment;
import com.fenlazo.dwd.tutorial.FirstRunFragment;
import com.fenlazo.dwd.tutorial.TutorialEndFragment;
import com.fenlazo.dwd.tutorial.TutorialFragmentActivity;
import com.fenlazo.dwd.tutorial.VipContactFragment;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.google.android.gms.internal.av;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** First run and terms, the tutorial and the home screen, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobsTest {

    /**
     * The Robolectric application; its shadow records every started activity and service, and the
     * tests read these back one at a time in start order.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears shared static state so that preferences, rules and recorded events from an
        // earlier test cannot change this one's results.
        AppStatics.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppStatics.reset();
    }

    @Test
    public void firstRunShowsTermsRegistersAndOpensTheTutorial() throws Exception {
        // Registration reads the device id, so the permission and the id have to be in place
        // before the first launch; the id is checked again after registration.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        // Back on the terms dialog leaves the app.
        ActivityController<MainActivity> first = launch();
        // Terms are not yet accepted, so launching shows the terms dialog at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the key-up event is dispatched, and that alone is expected to finish the activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(first.get().isFinishing());

        // The link opens the terms page.
        ActivityController<MainActivity> main = launch();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        // The first ClickableSpan in the dialog message is the terms link; clicking it should
        // record a start of WebViewActivity instead of opening a page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Robolectric does not launch recorded intents, so the page is built from that intent to
        // check which asset the WebView loaded.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("file:///android_asset/terms_of_service.html",
                shadowOf((WebView) page.findViewById(R.id.wvContents)).getLastLoadedUrl());

        // Back from the page, the dialog is there again; OK accepts.
        main.pause().resume();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button1).performClick();
        // Work posted after OK runs only when the main looper idles, and that work is what starts
        // AccountService.
        shadowOf(Looper.getMainLooper()).idle();

        Intent register = nextService(AccountService.class);
        AccountService service = Robolectric.buildService(AccountService.class, register).create().get();
        // Start id 1 as the system would pass it; registration posts work to other loopers, which
        // idleBackgroundLoopers then drains.
        service.onStartCommand(register, 0, 1);
        idleBackgroundLoopers();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, PreferenceStore.getInstance(app).getAccountId());
        final Subscriber[] stored = new Subscriber[1];
        // The assertion below reads stored[0] right after this call, so it relies on the listener
        // running before addListenerForSingleValueEvent returns; if it has not, stored[0] is null
        // and the dereference throws.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.getValue(Subscriber.class);
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        assertEquals("356938035643809", stored[0].deviceId);
        // nextService drops any queued services that are not EventNotificationService before it
        // returns the accept-terms event.
        assertEquals("accept_TOS", nextService(EventNotificationService.class)
                .getStringExtra("_INTENT_EXTRA_EVENT_TYPE"));

        // The WebViewActivity intent was taken earlier, so the next recorded activity is the one
        // started after acceptance.
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialFragmentActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("FIRST_RUN", tutorial.getStringExtra(TutorialFragmentActivity.callerExtra));
        // Accepting the terms is expected to turn on auto drive detect and to install lock rules.
        assertTrue(PreferenceStore.getInstance(app).getAutoDriveDetectEnabled());
        assertFalse(RuleEngine.getInstance().getRules().isEmpty());
        assertTrue(main.get().isFinishing());

        // A second start skips the dialog and shows the home page.
        Activity home = launch().get();
        // getShownDialogs also returns the dismissed terms dialogs from earlier in this test, so a
        // dialog only fails the check if it is still showing and holds the terms message view.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.message) != null);
        }
        // The settings button is part of the home layout, so finding it shows that the home page
        // was inflated.
        assertNotNull(home.findViewById(R.id.settingsBtn));
    }

    @Test
    public void tutorialPagesTogglesAndWayOut() throws Exception {
        // With terms accepted, the launch goes straight on to start the tutorial, and its recorded
        // intent is used below.
        PreferenceStore.getInstance(app).setTosAccepted(true);
        launch();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<TutorialFragmentActivity> controller =
                Robolectric.buildActivity(TutorialFragmentActivity.class, intent).setup();
        TutorialFragmentActivity tutorial = controller.get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
        // The expected page order; page i of the adapter must be an instance of pages[i].
        Class<?>[] pages = {FirstRunFragment.class, AutoDriveDetectFragment.class, AutoReplyFragment.class,
                VipContactFragment.class, TutorialEndFragment.class};
        for (int i = 0; i < pages.length; i++) {
            assertTrue(pages[i].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
        }
        ViewGroup indicators = (ViewGroup) tutorial.findViewById(R.id.llPageIndicator);
        // One indicator child per page, so clicking child i is expected to move the pager to page
        // i.
        assertEquals(pages.length, indicators.getChildCount());
        indicators.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertSelectedIndicator(indicators, 1);

        // Auto drive detect: off and on turn the lock rules off and on; the page moves on after resume.
        CompoundButton autoDrive = (CompoundButton) tutorial.findViewById(R.id.autoDriveDetectOnOffBtn);
        // The toggle is expected to start checked, matching auto drive detect being on.
        assertTrue(autoDrive.isChecked());
        autoDrive.performClick();
        assertFalse(PreferenceStore.getInstance(app).getAutoDriveDetectEnabled());
        // Turning auto detect off removes every lock rule, and turning it back on restores at
        // least one.
        assertTrue(RuleEngine.getInstance().getRules().isEmpty());
        autoDrive.performClick();
        assertTrue(RuleEngine.getInstance().getRules().size() > 0);
        // The page is expected to advance from 1 to 2 on resume, and that happens only after the
        // main looper idles.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertSelectedIndicator(indicators, 2);

        // In parent mode turning it off asks the PIN first.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdminFeatureHandler.class));
        PreferenceStore.getInstance(app).setParentalControlPin(DeviceUtils.hashString("1234"));
        autoDrive.performClick();
        // The setting stays on until the PIN dialog is confirmed.
        assertTrue(PreferenceStore.getInstance(app).getAutoDriveDetectEnabled());
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.parentDialogEditText)).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(PreferenceStore.getInstance(app).getAutoDriveDetectEnabled());
        assertTrue(RuleEngine.getInstance().getRules().isEmpty());

        // Auto reply stores the setting and reports it.
        shadowOf(app).clearStartedServices();
        tutorial.findViewById(R.id.autoReplyTB).performClick();
        // Auto reply is expected to start on, so one click turns it off and reports
        // AUTO_REPLY_OFF.
        assertFalse(PreferenceStore.getInstance(app).isAutoResponseEnabled());
        assertEquals(EventType.AUTO_REPLY_OFF.getName(),
                nextService(EventNotificationService.class).getStringExtra("_INTENT_EXTRA_EVENT_TYPE"));

        // The VIP button opens the contact picker.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        tutorial.findViewById(R.id.btnVipContactChoose).performClick();
        assertEquals(AddContactActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Rebuilt from saved state, the pager and indicators are still there.
        controller.recreate();
        tutorial = controller.get();
        pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
        assertEquals(pages.length, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertSelectedIndicator((ViewGroup) tutorial.findViewById(R.id.llPageIndicator), 3);

        // The last page leads home.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // For a position whose fragment is already attached, FragmentPagerAdapter.instantiateItem
        // returns that same fragment, so this reaches the live page 4 view and its skip control.
        View done = ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, 4))
                .getView().findViewById(R.id.tvFragmentSkip);
        done.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());

        // Opened from Settings, Skip leads back to Settings.
        launch().get().findViewById(R.id.settingsBtn).performClick();
        SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Preference item = settings.getPreferenceScreen().findPreference("tutorial");
        // The preference's click listener is called directly instead of clicking its row in the
        // list.
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals("SETTING", intent.getStringExtra(TutorialFragmentActivity.callerExtra));
        tutorial = Robolectric.buildActivity(TutorialFragmentActivity.class, intent).setup().get();
        // On a tutorial opened from settings, the skip control is looked up in the indicator bar's
        // parent and not inside a page fragment.
        View bar = (View) tutorial.findViewById(R.id.llPageIndicator).getParent();
        bar.findViewById(R.id.tvFragmentSkip).performClick();
        assertEquals(SettingsPreferenceActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void homeScreenFromTheLauncher() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.setTosAccepted(true);
        // Consuming the first-time splash and clearing the recorded events means the launch shows
        // home directly, and the only events checked are the ones this launch records.
        prefs.consumeFirstTimeSplashScreen();
        av.a(app).events.clear();

        ActivityController<MainActivity> controller = launch();
        MainActivity home = controller.get();
        // Auto detect is off here, so the manual lock control is visible and the preview control
        // is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.driving_now).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.preview_driving_mode).getVisibility());
        // Reads the first element of the last recorded pair, which is the event name logged by the
        // launch.
        assertEquals("app_open", av.a(app).events.get(av.a(app).events.size() - 1).first);
        // Zero distance renders as six zero digits.
        assertEquals("000000", odometerText(home));

        // The detector's distance update refreshes the odometer: 5000 m is 3 miles.
        Intent drive = new Intent("com.fenlazo.v3client.action.DRIVE_DISTANCE_UPDATE").setPackage(app.getPackageName());
        app.sendBroadcast(drive.putExtra("_INTENT_EXTRA_DISTANCE_TRAVELLED", 5000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("000003", odometerText(home));

        // Location is off: the prompt shows once, not again on the next resume.
        assertEquals(1, locationPrompts());
        controller.pause().resume();
        assertEquals(1, locationPrompts());

        home.findViewById(R.id.settingsBtn).performClick();
        assertEquals(SettingsPreferenceActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Lock now asks LockService to lock.
        shadowOf(app).clearStartedServices();
        home.findViewById(R.id.driving_now).performClick();
        Intent lock = nextService(LockService.class);
        assertEquals("com.fenlazo.dwd.action.DO_LOCK_NOW", lock.getAction());
        // LockService is created and started by hand, then its posted work is drained on the
        // background loopers.
        Robolectric.buildService(LockService.class, lock).create().get().onStartCommand(lock, 0, 1);
        idleBackgroundLoopers();
        assertTrue(prefs.isManuallyLockingEvent());
        assertFalse(RuleEngine.getInstance().getRules().isEmpty());

        // With auto detect on, the home page shows the preview control instead.
        prefs.setAutoDriveDetectEnabled(true);
        controller.pause().resume();
        home = controller.get();
        assertEquals(View.GONE, home.findViewById(R.id.driving_now).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.preview_driving_mode).getVisibility());
    }

    /**
     * Exactly one indicator, the selected one, must have been inflated from the selected drawable;
     * every other indicator must use the normal one.
     */
    private static void assertSelectedIndicator(ViewGroup indicators, int selected) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            assertEquals(i == selected ? R.drawable.page_indicator_selected : R.drawable.page_indicator_normal,
                    shadowOf(indicators.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    /**
     * Joins the text of the odometer's TextView children in order and skips any other child views,
     * giving the six-digit reading.
     */
    private static String odometerText(Activity home) {
        StringBuilder digits = new StringBuilder();
        ViewGroup odometer = (ViewGroup) home.findViewById(R.id.odometer_reading);
        for (int i = 0; i < odometer.getChildCount(); i++) {
            if (odometer.getChildAt(i) instanceof TextView) {
                digits.append(((TextView) odometer.getChildAt(i)).getText());
            }
        }
        return digits.toString();
    }

    /**
     * Counts dialogs shown at any time in the test, dismissed ones included, so the result only
     * grows. Any AlertDialog counts, not just the location prompt.
     */
    private static int locationPrompts() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog) {
                count++;
            }
        }
        return count;
    }

    /**
     * Resolves the package's launcher intent, checks that it targets MainActivity, and runs the
     * activity through setup (create, start, resume and visible).
     */
    private ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Takes intents off the started-service queue until one names the class. Intents for other
     * classes are taken off too and are lost. If none matches, the test fails.
     */
    private Intent nextService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /**
     * Runs the posted tasks on every looper except the main one, where services and registration
     * do their background work.
     */
    private static void idleBackgroundLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }
}
