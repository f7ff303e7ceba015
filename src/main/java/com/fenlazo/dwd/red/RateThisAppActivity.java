/*
 * Sets no layout and finishes inside onCreate: it reports the rate-app event, cancels the
 * notifications with ids 102 and 101, sets the rate-app notification count to 2, and calls
 * DeviceUtils.openRateApp.
 */
package com.fenlazo.dwd.red;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Bundle;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.utils.DeviceUtils;

public class RateThisAppActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		ServiceLauncher.sendEventNotification(this, EventType.RATE_APP_MILESTONES);
		NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		nm.cancel(102);
		nm.cancel(101);
		PreferenceStore.getInstance(this).setRateAppNotificationCount(2);
		DeviceUtils.openRateApp(this);
		finish();
	}
}
