/*
 * Reports at most one blocked-text event per lock session. Each incoming SMS broadcast checks a
 * stored flag, and only the first message after the flag was cleared sets it and sends the
 * notification.
 */
package com.fenlazo.dwd.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.prefs.PreferenceStore;

/**
 * Enabled only while the lock is active. The first SMS of a drive session is reported as a
 * blocked text; DriveDataListener clears the flag when a new lock starts and sets it at unlock.
 */
public class IncomingSMSListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceStore store = PreferenceStore.getInstance(context);
		if (!store.isSmsGotDuringLockingEvent()) {
			store.setSmsGotDuringLockingEvent(true);
			ServiceLauncher.sendEventNotification(context, EventType.BLOCK_TEXT);
		}
	}
}
