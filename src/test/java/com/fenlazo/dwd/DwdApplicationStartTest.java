/*
 * Checks what DwdApplication.onCreate does with the terms not yet accepted and after acceptance.
 * Before the terms it loads properties and queues only the app-list fetch, and the app map fills
 * when that service replies. After the terms the same start also queues AccountService, which
 * signs the device in with Firebase and stores its record under users. Each test runs the started
 * services by hand and idles loopers to deliver their results.
 */
package com.fenlazo.dwd;

import com.fenlazo.AppStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import com.fenlazo.dwd.model.PhoneApp;
import com.fenlazo.dwd.model.Subscriber;
import com.fenlazo.dwd.network.AccountService;
import com.fenlazo.dwd.red.FetchAppService;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.phonecontrol.ui.utils.ParcelableMap;
import com.fenlazo.util.java.Conf;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** DwdApplication.onCreate, as the system runs it from the manifest, before and after the terms. */
@RunWith(RobolectricTestRunner.class)
public class DwdApplicationStartTest {

    private DwdApplication app;

    @Before
    public void setUp() throws Exception {
        // Cleared before as well as after, so these tests do not depend on what ran earlier in the
        // JVM.
        AppStatics.reset();
        app = (DwdApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AppStatics.reset();
    }

    @Test
    public void beforeTheTermsPropertiesAndAppsLoadAndNothingRegisters() throws Exception {
        // Reading 300 shows the properties were loaded during the application start Robolectric
        // ran.
        assertEquals(300, Conf.getInt("DWD_REGULAR_OVERRIDE_TIME_SEC"));
        // Installed after onCreate queued the fetch but before the fetch runs, so the fetch finds
        // this app.
        ComponentName maps = installLauncherApp("com.example.maps", "Maps");

        // The fetch is the first service the application's own start queued.
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(FetchAppService.class.getName(), fetch.getComponent().getClassName());
        runService(FetchAppService.class, fetch);
        // The fetch service's reply reaches the application on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        PhoneApp app1 = appMap().get(maps);
        assertNotNull(app1);
        assertEquals("Maps", app1.appName);
        // With the terms not accepted, starting the application queued nothing after the fetch.
        assertNull("no registration before the terms", shadowOf(app).getNextStartedService());
        assertFalse(PreferenceStore.getInstance(app).hasAccountId());
    }

    @Test
    public void afterTheTermsTheDeviceIsRegistered() throws Exception {
        // Target SDK 22: the manifest's permissions are granted at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // This device id must come back unchanged in the stored subscriber record below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        PreferenceStore.getInstance(app).setTosAccepted(true);
        ShadowApplication shadow = shadowOf(app);
        // Drops the services queued by the first start, when the terms were not yet accepted, so
        // only this second onCreate's starts are checked.
        shadow.clearStartedServices();
        app.onCreate();

        Intent fetch = shadow.getNextStartedService();
        assertEquals(FetchAppService.class.getName(), fetch.getComponent().getClassName());
        // After the terms, AccountService is queued right after the fetch; the intent's text is
        // the failure message.
        Intent login = shadow.getNextStartedService();
        assertEquals(String.valueOf(login), AccountService.class.getName(), login.getComponent().getClassName());
        runService(AccountService.class, login);

        // The stored account id must match the Firebase user the service signed in.
        String uid = PreferenceStore.getInstance(app).getAccountId();
        assertNotNull(uid);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        final Subscriber[] saved = new Subscriber[1];
        // No looper is idled before the assertion below, which expects the listener to have run
        // inside addListenerForSingleValueEvent.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                saved[0] = snapshot.getValue(Subscriber.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        assertEquals("356938035643809", saved[0].deviceId);
    }

    /**
     * Registers an activity with a MAIN and LAUNCHER filter, which is how a launcher finds apps;
     * the label becomes the app name the fetch reports.
     */
    private ComponentName installLauncherApp(String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
        info.packageName = pkg;
        info.name = component.getClassName();
        info.nonLocalizedLabel = label;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    private static <T extends android.app.Service> void runService(Class<T> type, Intent intent) {
        // startCommand with flags 0 and start id 1, as for a first start.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        // An IntentService works on its own looper; its results come back on the main one.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // The main looper is idled last so results posted back from the other loopers are handled
        // too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private ParcelableMap<ComponentName, PhoneApp> appMap() throws Exception {
        // The app map is private, so it is read through reflection.
        Field field = DwdApplication.class.getDeclaredField("appMap");
        field.setAccessible(true);
        return (ParcelableMap<ComponentName, PhoneApp>) field.get(app);
    }

    @Test
    public void theDeviceSignsInAgainWithAPasswordThatIsNotTheEmail() throws Exception {
        // Two sign-ins from the same device must reach the same account.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        PreferenceStore.getInstance(app).setTosAccepted(true);
        String[] uids = new String[2];
        for (int i = 0; i < 2; i++) {
            // Signed out before each start, so AccountService has to sign in again, the second
            // time to the account the first run created.
            setField(FirebaseAuth.getInstance(), "currentUser", null); // signed out
            shadowOf(app).clearStartedServices();
            app.onCreate();
            // The first queued service is the app-list fetch and is not run.
            shadowOf(app).getNextStartedService(); // the app list fetch
            runService(AccountService.class, shadowOf(app).getNextStartedService());
            uids[i] = PreferenceStore.getInstance(app).getAccountId();
        }
        assertNotNull(uids[0]);
        assertEquals(uids[0], uids[1]);
        Map<String, ?> accounts = getField(FirebaseAuth.getInstance(), "users");
        // Reset emptied the accounts, so the only key is the email this device created.
        String email = accounts.keySet().iterator().next();
        // Using the email as the password must not sign in.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, email).isSuccessful());
    }

    @Test
    public void theAppListLoadsFromAParceledReply() throws Exception {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        Bundle reply = new Bundle();
        // A one-entry list with the Maps app is the reply the fetch would send.
        reply.putParcelableArrayList("EXTRA_RESULT_RECEIVER", new ArrayList<>(Arrays.asList(new PhoneApp("Maps", maps))));
        Parcel parcel = Parcel.obtain();
        reply.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing and reading back through a Parcel leaves the Bundle holding parceled data, as a
        // reply from another component would, so PhoneApp must survive unparceling.
        reply = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the Bundle cannot find PhoneApp when it unparcels the
        // list.
        reply.setClassLoader(app.getClassLoader());

        // The receiver comes from the fetch intent queued when the application started, before
        // this test began.
        ResultReceiver receiver = shadowOf(app).getNextStartedService().getParcelableExtra("EXTRA_RESULT_RECEIVER");
        receiver.send(0, reply);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maps", appMap().get(maps).appName);
    }
}
