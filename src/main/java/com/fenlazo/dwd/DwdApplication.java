/*
 * Keeps an application-wide map from launcher component to PhoneApp and starts background work
 * when the process starts. onCreate sets up Crashlytics when the config flag is on, then Firebase,
 * and always sends FetchAppService an intent carrying an AppResultReceiver; a non-null result list
 * from the service is merged into the map by loadApps. When the terms were accepted, it also drops
 * a stored account id that has no signed-in Firebase user, does the first-launch setup, starts
 * login and schedules LockService to reapply lock rules 10 seconds later. loadAppMap and loadApps
 * share the map under the application's monitor.
 */
package com.fenlazo.dwd;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.fenlazo.dwd.model.PhoneApp;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.FetchAppService;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.phonecontrol.ui.utils.ParcelableMap;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * App that starts fetching the app list on launch
 * and maintains the list of PhoneApps.
 */
public class DwdApplication extends AppEntry {

    /**
     * Null until loadApps or loadAppMap fills it. Both create it when needed.
     */
    private ParcelableMap<ComponentName, PhoneApp> appMap = null;
    /**
     * Receiver with an empty onReceive; registerMilesReceiver registers it on the first launch
     * after the terms are accepted, and onTerminate unregisters it.
     */
    private BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    /**
     * Receives the app list that FetchAppService sends back; onReceiveResult runs on the given
     * handler, which startFetchService creates on the thread running onCreate.
     */
    @SuppressLint("ParcelCreator")
    public class AppResultReceiver extends ResultReceiver {
        public AppResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            ArrayList<PhoneApp> apps = null;
            // The list is read under the same key that carries the receiver extra; a null bundle
            // or a missing list is only logged, and the map stays as it was.
            if (resultData != null &&
                (apps = resultData.getParcelableArrayList("EXTRA_RESULT_RECEIVER")) != null) {
                apps = resultData.getParcelableArrayList("EXTRA_RESULT_RECEIVER");
                if (apps != null) {
                    loadApps(apps);
                }
            } else {
                Log.i("ResultData is coming null");
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts only when the config flag is set, and its reports are tagged with
        // the device id.
        if (Conf.getBoolean("ENABLE_CRASHLYTICS")) {
            Fabric.with(this, new Crashlytics());
            Fabric.with(this, new Answers());
            Crashlytics.setUserIdentifier(DeviceUtils.getDeviceId(this));
        }

        FirebaseApp.initializeApp(this);
        // Firebase accepts the persistence setting only before the database instance is first
        // used, so it is set right after initializeApp.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        PreferenceStore pstore = PreferenceStore.getInstance(this);
        // The app list fetch starts before the terms check and whatever its outcome.
        startFetchService();
        if (pstore.isTosAccepted()) {
            boolean isFirstTime = pstore.isFirstTimeAppLaunched();
            // A stored account id with no signed-in Firebase user is cleared before startLogin
            // runs.
            if (PreferenceStore.getInstance(this).hasAccountId() && FirebaseAuth.getInstance().getCurrentUser() == null){
                PreferenceStore.getInstance(this).clearAccountId();
            }
            // The first-launch flag is cleared before the setup steps, so they run on a single
            // launch only.
            if (isFirstTime) {
                pstore.setFirstTimeAppLaunched(false);
                DeviceUtils.onFirstLaunch(this);
                registerMilesReceiver();
            }
            startLogin();
            // Asks LockService to reapply the regular lock rules 10000 ms (10 s) from now; it does
            // so only if auto drive detection is enabled.
            LockService.scheduleReenable(10000);
        }
    }

    private void startLogin() {
        ServiceLauncher.startLogin(this);
    }

    /**
     * Returns the shared map. On the first call it is built from DeviceUtils.getInstalledApps
     * through loadApps. On later calls each launcher activity that is not yet in the map is added
     * as a PhoneApp, keyed by package and class name and labelled through the package manager.
     * Entries are never removed here. LockService.buildRules calls this once for each quick-access
     * app.
     */
    public synchronized ParcelableMap<ComponentName, PhoneApp> loadAppMap() {
        if (appMap != null) {
            List<ResolveInfo> resolvedList = DeviceUtils.getLauncherActivities(this);
            for (ResolveInfo resolveInfo : resolvedList) {
                ActivityInfo ai = resolveInfo.activityInfo;
                // Resolve entries without an activity are skipped.
                if (ai != null) {
                    ComponentName compName = new ComponentName(ai.packageName, ai.name);
                    PhoneApp app = appMap.get(compName);
                    if (app == null) {
                        app = new PhoneApp(ai.loadLabel(getPackageManager()).
                            toString(), compName);
                        appMap.put(compName, app);
                    }
                }
            }
        } else {
            loadApps((ArrayList) DeviceUtils.getInstalledApps(this));
        }

        return appMap;
    }

    /**
     * Registers the empty receiver for the filter built by DeviceUtils.createIntentFilter.
     */
    public void registerMilesReceiver() {
        registerReceiver(emptyReceiver, DeviceUtils.createIntentFilter());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Only the map's contents are cleared and the object is kept, so a later loadAppMap takes
        // the refresh branch and rebuilds from launcher activities.
        if (appMap != null) {
            if (appMap.getMap() != null) {
                appMap.getMap().clear();
            }
        }
        try {
            unregisterReceiver(emptyReceiver);
        } catch (IllegalArgumentException e) {
            // Registered only on the first launch after the terms were accepted.
        }
    }


    /**
     * Starts FetchAppService with the fetch-all action; the receiver travels as a parcelable extra
     * so the service can send its result back to loadApps.
     */
    private void startFetchService() {
        Intent fetchIntent = new Intent(this, FetchAppService.class);
        fetchIntent.setAction("com.fenlazo.dwd.red.data.action.FETCH_ALL_CHILDREN");
        AppResultReceiver receiver = new AppResultReceiver(new Handler());
        fetchIntent.putExtra("EXTRA_RESULT_RECEIVER", receiver);
        startService(fetchIntent);
    }

    /**
     * Creates the map on first use and puts each app under its compName, replacing any entry for
     * the same component. Both loadAppMap and the result receiver reach this, and synchronized
     * keeps their updates to appMap from interleaving.
     */
    private synchronized void loadApps(ArrayList<PhoneApp> apps) {
        if (appMap == null) {
            appMap = new ParcelableMap<ComponentName, PhoneApp>();
        }
        for (PhoneApp app : apps) {
            appMap.put(app.compName, app);
        }
    }
}
