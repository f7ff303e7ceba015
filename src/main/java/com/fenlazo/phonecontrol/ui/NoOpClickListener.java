package com.fenlazo.phonecontrol.ui;

import android.content.DialogInterface;

/**
 * Does nothing on click. AlertDialog still dismisses itself after a button press.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
	// Do nothing for this kind of dialog
	@Override
	public void onClick(DialogInterface dialog, int which) {
		return;
	}
}
