/*
 * Shows developer tools as a preference list: the activity only hosts DebugToolsFragment, which
 * inflates the preference XML, finds items by key and sends every click through one
 * onPreferenceClick switch. Fake drive starts a FakeDriveTimer and, from a background thread, a
 * distance broadcast. Other items reset the rule engine, remove device-admin status, or ask for a
 * dogfooding name and then send a mileage update with an empty trip.
 */
package com.fenlazo.dwd.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.fenlazo.dwd.model.Trip;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.admin.DeviceAdminFeatureHandler;
import com.fenlazo.phonecontrol.engine.RuleEngine;
import com.fenlazo.phonecontrol.impl.admin.AdminPolicy;
import com.fenlazo.util.android.IntentLauncher;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class DebugToolsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceFragment fragment = new DebugToolsFragment();
        // Replacing into android.R.id.content puts the fragment in the activity's root view, so no
        // layout file is needed; savedInstanceState is not checked, so a recreated activity swaps
        // in a fresh fragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .commit();
    }

    public static class DebugToolsFragment extends PreferenceFragment implements
            Preference.OnPreferenceClickListener {
        private Preference fakeDrivePreference;
        private Preference stopOverridePreference;
        private Preference topUsersPreference;
        private Preference disableAdminPreference;
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.debug_tools_preferences);

            // Each key must exist in debug_tools_preferences: findPreference returns null for an
            // unknown key, and the listener calls below would then throw NullPointerException.
            fakeDrivePreference = findPreference("fakedrive");
            stopOverridePreference = findPreference("stop_override");
            topUsersPreference = findPreference("get_top_users");
            disableAdminPreference = findPreference("disable_admin");

            fakeDrivePreference.setOnPreferenceClickListener(this);
            stopOverridePreference.setOnPreferenceClickListener(this);
            topUsersPreference.setOnPreferenceClickListener(this);
            disableAdminPreference.setOnPreferenceClickListener(this);

            final Preference nameDogfoodingPreference = findPreference("dogfooding_name");
            nameDogfoodingPreference.setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(final Preference preference) {
            final String key = preference.getKey();
            if (key != null) {
                switch (key) {
                    case "fakedrive":
                        // Each click makes a new timer, so repeated clicks schedule separate
                        // DRIVING and STOPPED broadcasts that do not cancel each other.
                        final FakeDriveTimer timer = new FakeDriveTimer();
                        timer.start(getActivity());
                        // The application context still sends once this screen is gone.
                        final Context appContext = getActivity().getApplicationContext();

                        new Thread(new Runnable() {
                            public void run(){
                                try {
                                    // With the timer's 3000 ms driving delay, the order is DRIVING
                                    // at about 3 s, this distance update at about 4 s and STOPPED
                                    // at about 53 s.
                                    Thread.sleep(4000);
                                } catch (final InterruptedException e) {
                                    // Interrupted; send the update anyway
                                }

                                final Intent intent = new Intent(
                                        "com.fenlazo.v3client.action.DRIVE_DISTANCE_UPDATE");
                                intent.putExtra("_INTENT_EXTRA_DISTANCE_TRAVELLED",
                                        100000L);
                                IntentLauncher.sendBroadcast
                                        (appContext, intent);
                            }
                        }).start();
                        break;
                    case "stop_override":
                        RuleEngine.getInstance().reset();
                        break;
                    case "disable_admin":
                        AdminPolicy.removeAdmin(getActivity(), DeviceAdminFeatureHandler.class);
                        break;
                    case "dogfooding_name":
                        // The callback runs only after a non-blank name is saved; because the
                        // dialog is cancelable, closing it without a name sends no mileage update.
                        FakeDriveTimer.showDogfoodingNameDialog(getActivity(), true/*cancelable*/, new Handler.Callback() {

                            @Override
                            public boolean handleMessage(final Message msg) {
                                // A Trip from the no-argument constructor has start, end and
                                // distance all zero; the false return is ignored by the dialog
                                // code.
                                final Trip tripObj = new Trip();
                                ServiceLauncher.updateMileage(getActivity(), tripObj);
                                return false;
                            }

                        });
                        break;
                }
            }
            // Returning true marks every click as handled, including keys that match no case.
            return true;
        }
    }

}
