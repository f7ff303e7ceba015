/*
 * Robolectric tests of the helpers the jobs depend on: Conf's typed and device-specific lookups,
 * PhoneNumbers normalising and formatting, SmsSender's alarm-driven resends and the retry records
 * it keeps in SharedPreferences named after its class, FavoritesStore, JSON crash and assertion
 * reports, ObjectFiles and the loading of version info. Property sets start from the
 * app.properties asset, so built-in keys stay present while a test adds its own. SMS tests send
 * through SmsSender, then feed the radio's answer back through the sent PendingIntent with
 * result() and idle the main looper so the receiver acts before the asserts.
 */
package com.fenlazo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;

import com.fenlazo.AppStatics;
import com.fenlazo.phonecontrol.impl.sms.SMSAutoreplyManager;
import com.fenlazo.phonecontrol.rules.AppInfo;
import com.fenlazo.phonecontrol.rules.ContactEntry;
import com.fenlazo.prefs.FavoritesStore;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.AppUtils;
import com.fenlazo.util.android.CrashHandler;
import com.fenlazo.util.android.SmsSender;
import com.fenlazo.util.debug.AssertionReporter;
import com.fenlazo.util.java.Conf;
import com.fenlazo.util.java.ObjectFiles;
import com.fenlazo.util.java.PhoneNumbers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/** Rules in util and prefs that the jobs rest on: settings lookup, phone numbers, SMS retries, favourites. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // SmsManager.getDefault() outlives a test
    }

    @After
    public void tearDown() throws Exception {
        AppStatics.reset();
    }

    @Test
    public void typedLookupsTrimFallBackToDefaultsAndFailOnMissingKeys() throws Exception {
        // Starts from the shipped asset so the other built-in keys are still defined.
        Properties props = appProperties();
        // Padded with spaces: lookups trim the value before parsing.
        props.setProperty("N", " 42 ");
        // "T" reads as true.
        props.setProperty("B", "T");
        // "yes" is not accepted: with a default the default is returned, without one the lookup
        // throws.
        props.setProperty("BAD", "yes");
        Conf.setBuiltinProperties(props);
        assertEquals(42, Conf.getInt("N"));
        assertEquals(42L, Conf.getLong("N", 7));
        assertTrue(Conf.getBoolean("B"));
        assertTrue(Conf.getBoolean("BAD", true));
        assertEquals(2.5f, Conf.getFloat("MISSING", 2.5f), 0);
        assertEquals("d", Conf.getString("MISSING", "d"));
        // A missing key and an unparsable boolean both throw NumberFormatException when no default
        // is given.
        for (Runnable missing : new Runnable[] {() -> Conf.getInt("MISSING"), () -> Conf.getBoolean("BAD")}) {
            try {
                missing.run();
                fail("no NumberFormatException");
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void mostSpecificDeviceVariantWinsAndUnknownVariantsAreIgnored() throws Exception {
        // The device keys AppEntry registered at start, from least to most specific.
        String sdk = "sdk" + Build.VERSION.SDK_INT;
        // The most specific key joins manufacturer, model and SDK with "@".
        String model = "manu" + Build.MANUFACTURER + "@model" + Build.MODEL + "@sdk" + Build.VERSION.SDK_INT;
        Properties props = appProperties();
        props.setProperty("DWD_GPS_TIMEOUT_MILLIS@@" + sdk, "1000");
        props.setProperty("DWD_GPS_TIMEOUT_MILLIS@@" + model, "2000");
        // A manufacturer variant that does not match this device is ignored, so the plain value
        // 5000 applies.
        props.setProperty("MAX_RING_TIME_MILLIS@@manuacme", "1");
        props.setProperty("MAX_RING_TIME_MILLIS", "5000");
        props.setProperty("DWD_MAX_CELL_ENTRIES", "30");
        props.setProperty("DWD_MAX_CELL_ENTRIES@@" + sdk, "many"); // unparsable: the built-in base value is used
        Conf.setBuiltinProperties(props);
        // Both the SDK and the model variant match; the model one is more specific and gives 2000.
        assertEquals(2000L, Conf.getLong("DWD_GPS_TIMEOUT_MILLIS"));
        assertEquals(5000L, Conf.getLong("MAX_RING_TIME_MILLIS"));
        assertEquals(30, Conf.getInt("DWD_MAX_CELL_ENTRIES"));
    }

    @Test
    public void numbersMatchInDialFormAndFormatOnlyKnownLengths() {
        // CallRule stores numbers with toDialNumber(n, true); CallManager compares normalize(incoming).
        assertEquals("5550001111", PhoneNumbers.toDialNumber("+1 (555) 000-1111", true));
        // The leading +1 is dropped, leaving ten digits.
        assertEquals("5550001111", PhoneNumbers.normalize("+15550001111"));
        // Other country codes stay, without the plus.
        assertEquals("445550100000", PhoneNumbers.normalize("+445550100000"));
        // Without a leading plus, the input comes back as is, dashes included.
        assertEquals("555-000-1111", PhoneNumbers.normalize("555-000-1111"));
        // With true, * and # are kept; with false only the digits 86 remain.
        assertEquals("*86#", PhoneNumbers.toDialNumber("*86#", true));
        assertEquals("86", PhoneNumbers.toDialNumber("*86#", false));
        // null in gives null out.
        assertNull(PhoneNumbers.normalize(null));

        assertEquals("(555) 000-1111", PhoneNumbers.formatStyled("+15550001111", 0));
        assertEquals("(555) 000-1111", PhoneNumbers.formatStyled("5550001111", 9));
        assertEquals("000-1111", PhoneNumbers.formatStyled("0001111", 1));
        // Five digits is not a known length, so it is returned unformatted.
        assertEquals("12345", PhoneNumbers.formatStyled("12345", 1)); // short code
        assertFalse(AppUtils.isEmergency(null));
    }

    @Test
    public void failedSmsIsResentByAlarmAtMostSevenTimesAndSentEndsIt() throws Exception {
        shadowOf(app).clearStartedServices(); // the app start's own
        SmsSender.sendSms(app, SMSAutoreplyManager.class, "5551234567", "Driving");
        // A successful send leaves no retry record behind.
        result(Activity.RESULT_OK);
        assertTrue(records().isEmpty());

        SmsSender.sendSms(app, SMSAutoreplyManager.class, "5551234567", "Driving");
        // Each of seven failures schedules a resend at least 15 s out; firing it starts the
        // SmsSender service, which is run by hand and sends the same text again.
        for (int resend = 0; resend < 7; resend++) {
            result(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            assertNotNull("resend " + resend, alarm);
            assertTrue(alarm.triggerAtTime - SystemClock.elapsedRealtime() >= 15000);
            // Cleared so that sms() reports the resend, not the earlier send.
            shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
            alarms().fireAlarm(alarm);
            Intent send = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(SmsSender.class, send).create().handleIntent();
            assertEquals("Driving", sms().getText());
        }
        // The eighth failure schedules nothing and removes the record.
        result(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertNull(alarms().peekNextScheduledAlarm());
        assertTrue(records().isEmpty());
    }

    @Test
    public void stoppingAutoReplyCancelsItsPendingResendsOnly() throws Exception {
        SmsSender.sendSms(app, SMSAutoreplyManager.class, "5551234567", "Driving");
        // A failure from each sender leaves one resend alarm apiece.
        result(SmsManager.RESULT_ERROR_RADIO_OFF);
        SmsSender.sendSms(app, UtilRulesTest.class, "5552223333", "Other");
        result(SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Stopping auto-reply cancels only SMSAutoreplyManager's resend; the other sender's alarm
        // and record stay.
        SMSAutoreplyManager.setSettings(null);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(1, records().size());
        // Record keys include the sending class's name.
        assertTrue(records().keySet().iterator().next().contains(UtilRulesTest.class.getName()));
    }

    @Test
    public void favouriteContactsAndEmptyListsReadBack() {
        FavoritesStore store = FavoritesStore.getInstance(app);
        // A mix of a ContactEntry, a String and an Integer: the entry's number and the string are
        // read back, and 42 is not.
        store.saveContactNumbers(Arrays.asList(new ContactEntry(1L, "Mum", "5550001111", null), "5552223333", 42));
        assertEquals(Arrays.asList("5550001111", "5552223333"), FavoritesStore.getInstance(app).getContactNumbers());
        // Saving an empty list replaces the earlier numbers.
        store.saveContactNumbers(Collections.emptyList());
        assertTrue(store.getContactNumbers().isEmpty());

        store.saveLaunchableApps(Arrays.asList(new AppInfo("com.example.maps", "Maps", "com.example.maps.Main")));
        // An empty app list likewise replaces the saved one.
        store.saveLaunchableApps(Collections.<AppInfo>emptyList());
        assertTrue(store.getLaunchableApps().isEmpty());
    }

    private Properties appProperties() throws Exception {
        Properties props = new Properties();
        try (InputStream in = app.getAssets().open("app.properties")) {
            props.load(in);
        }
        return props;
    }

    /** The radio's answer to the last text sent, through the sent PendingIntent SmsSender gave it. */
    private void result(int code) throws Exception {
        // The sent PendingIntent is fired with the given result code, and the idle lets
        // SmsSender's receiver handle it.
        sms().getSentIntent().send(app, code, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowSmsManager.TextSmsParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Map<String, ?> records() {
        // SmsSender keeps its retry records in preferences named after its own class.
        return app.getSharedPreferences(SmsSender.class.getName(), 0).getAll();
    }

    @Test
    public void jsonReportsStayParsableWithQuotesAndNewlines() throws Exception {
        // Quotes and a newline in the message must be escaped for the report to parse as JSON.
        Exception ex = new IllegalStateException("bad \"value\"\nsecond line");
        JSONObject crash = new JSONObject(CrashHandler.buildReport("UNCAUGHT EXCEPTION", Thread.currentThread(), ex));
        assertEquals(ex.getMessage(), crash.getString("exceptionMessage_"));
        assertEquals(CrashHandler.getStackTraceText(ex), crash.getString("stacktrace_"));
        JSONObject assertion = new JSONObject(
                AssertionReporter.buildJsonReport("ASSERTION FAILED", "[w]", "[v]", "now", "said \"no\"", "\n   at a.B.c(B.java:1)"));
        assertEquals("said \"no\"", assertion.getString("message"));
        assertEquals("\n   at a.B.c(B.java:1)", assertion.getString("stacktrace"));
    }

    @Test
    public void smsGoesOutOnceWhenItsRetryRecordCannotBeStored() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(SmsSender.class.getName(), 0);
        int[] commits = {0};
        // Editor proxy: every method but commit returns the proxy itself, so chained calls work;
        // commit always fails, and more than 26 attempts fail the test.
        SharedPreferences.Editor failing = (SharedPreferences.Editor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SharedPreferences.Editor.class}, (editor, m, args) -> {
                    if (!m.getName().equals("commit")) return editor;
                    assertTrue("the same record is tried again and again", ++commits[0] <= 26);
                    return false; // storage refuses the write
                });
        // Preferences proxy: edit hands out the failing editor, and every other call is passed to
        // the real preferences.
        SharedPreferences fullStorage = (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SharedPreferences.class}, (p, m, args) -> m.getName().equals("edit") ? failing : m.invoke(prefs, args));
        // Every preferences lookup made through this context reaches the failing store.
        Context context = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return fullStorage;
            }
        };
        SmsSender.sendSms(context, SMSAutoreplyManager.class, "5551234567", "Driving");
        // The text still goes out once even though its record could not be stored.
        assertEquals("Driving", sms().getText());
        result(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // With no stored record, the failure schedules no resend.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void failedSaveKeepsTheSavedObject() throws Exception {
        assertTrue(ObjectFiles.saveObject(app, new ArrayList<Object>(Arrays.asList("saved")), "saved_list"));
        // A plain Object in the list makes the save fail; the file saved earlier must still load.
        assertFalse(ObjectFiles.saveObject(app, new ArrayList<Object>(Arrays.asList("new", new Object())), "saved_list"));
        assertEquals(Arrays.asList("saved"), ObjectFiles.loadObject(app, "saved_list", ArrayList.class));
    }

    @Test
    public void emptyVersionFileLeavesTheVersionUnknown() throws Exception {
        // Serves an empty VERSION.txt and loads every other resource through the app's own class
        // loader.
        ClassLoader emptyVersion = new ClassLoader(app.getClassLoader()) {
            @Override
            public InputStream getResourceAsStream(String name) {
                return "VERSION.txt".equals(name) ? new ByteArrayInputStream(new byte[0]) : super.getResourceAsStream(name);
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return emptyVersion;
            }
        };
        // The nested VersionLoader is private, so it is built by reflection with the wrapped
        // context and run as a Runnable.
        Constructor<?> loader = Class.forName(AppEntry.class.getName() + "$VersionLoader").getDeclaredConstructor(Context.class);
        loader.setAccessible(true);
        ((Runnable) loader.newInstance(context)).run();
        // With an empty file, the version info ends in " unknown".
        assertTrue(AppEntry.getVersionInfo(), AppEntry.getVersionInfo().endsWith(" unknown"));
    }
}
