/*
 * Base IntentService for the network services; its own onHandleIntent does nothing, so subclasses
 * override it.
 */
package com.fenlazo.dwd.network;

import android.app.IntentService;
import android.content.Intent;

/**
 * Base class of the network intent services.
 */
public class ApiIntentService extends IntentService {

	public ApiIntentService() {
		super("SdfApiService");
	}

	public ApiIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intentionally empty. Subclasses handle their own intents.
	}
}
