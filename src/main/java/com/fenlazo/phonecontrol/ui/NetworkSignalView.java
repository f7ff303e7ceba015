/*
 * Shows the mobile-signal, wifi and airplane-mode icons from live system state. startListening
 * registers a PhoneStateListener for signal strength and service state, and a receiver for
 * airplane-mode and wifi broadcasts. Every callback ends in update, which reads airplane mode and
 * wifi directly and combines them with the two cached telephony values. stopListening undoes both
 * registrations, and the listening flag keeps the two calls paired.
 */
package com.fenlazo.phonecontrol.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlazo.phonecontrol.Resources2.Drawable2;
import com.fenlazo.phonecontrol.Resources2.Id;
import com.fenlazo.phonecontrol.Resources2.Layout;
import com.fenlazo.phonecontrol.impl.lock.SignalBars;
import com.fenlazo.phonecontrol.impl.lock.SignalLevels;

/**
 * Mobile signal, wifi and airplane mode icons for the lock screen, which hides the status bar.
 * Updates only between startListening and stopListening.
 */
public class NetworkSignalView extends LinearLayout {
    /**
     * Hidden while airplane mode is on; otherwise it shows a bar icon or no_service.
     */
    private ImageView subsStatus;
    private ImageView wifiStatus;
    private ImageView airMode;

    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    /**
     * Prevents a second registration, and prevents unregistering a receiver that is not
     * registered, which Android rejects with IllegalArgumentException.
     */
    private boolean listening;
    /**
     * Starts false, so the icon shows no_service until the first service-state callback arrives.
     */
    private boolean inService;
    /**
     * Offset added to mobile_signal_0; it keeps its last value while out of service but is not
     * shown then.
     */
    private int signalLevel;

    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            signalLevel = SignalLevels.getSignalLevel(signalStrength);
            update();
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // Every state but STATE_IN_SERVICE, such as out of service, emergency only or power
            // off, counts as no service.
            inService = serviceState.getState() == ServiceState.STATE_IN_SERVICE;
            update();
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not read: whichever of the four actions arrived, update reads all
            // state again.
            update();
        }
    };

    public NetworkSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(Layout.nw_signal_view, this, true);
        subsStatus = (ImageView) findViewById(Id.subs_status);
        wifiStatus = (ImageView) findViewById(Id.wifi_status);
        airMode = (ImageView) findViewById(Id.air_mode);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Taken from the application context, so the wifi service does not hold on to this view's
        // context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startListening() {
        if (listening) {
            return;
        }
        listening = true;
        telephonyManager.listen(phoneListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the view's own context; stopListening unregisters on the same one.
        getContext().registerReceiver(receiver, filter);
        // Draws the current state at once instead of waiting for the first callback or broadcast.
        update();
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Settings.System.AIRPLANE_MODE_ON is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void update() {
        boolean airplaneMode = Settings.System.getInt(getContext().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        airMode.setVisibility(airplaneMode ? View.VISIBLE : View.GONE);
        // With airplane mode off, service in and signalLevel 3, the next line picks
        // mobile_signal_0 + 3, which is mobile_signal_3; out of service it picks no_service
        // whatever the level.
        subsStatus.setVisibility(airplaneMode ? View.GONE : View.VISIBLE);
        // mobile_signal_0 to mobile_signal_4 are consecutive ids
        subsStatus.setImageResource(inService ? Drawable2.mobile_signal_0 + signalLevel : Drawable2.no_service);

        WifiInfo wifiInfo = wifiManager.isWifiEnabled() ? wifiManager.getConnectionInfo() : null;
        // A network id of -1 means wifi is on but not connected to a network, so the icon is
        // hidden just as when wifi is off.
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            wifiStatus.setVisibility(View.VISIBLE);
            wifiStatus.setImageLevel(SignalBars.toBarLevel(wifiInfo.getRssi(), 5));
        } else {
            wifiStatus.setVisibility(View.GONE);
        }
    }
}
