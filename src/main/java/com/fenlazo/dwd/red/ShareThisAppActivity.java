/*
 * Opens the share link as soon as the activity is created, then cancels the app's notifications
 * with ids 102 and 101. It sets no layout, and onResume adds nothing beyond the superclass.
 */
package com.fenlazo.dwd.red;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.fenlazo.dwd.utils.Links;

/**
 * Activity that opens the link for sharing the application
 */
public class ShareThisAppActivity extends Activity{

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
	      Links.openLink(this, "http://share-link.example/SDFM", true);
	      NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	      mNotificationManager.cancel(102);
	      mNotificationManager.cancel(101);
	  }
	  
	  @Override
	  protected void onResume() {
	      super.onResume();
	  }
}
