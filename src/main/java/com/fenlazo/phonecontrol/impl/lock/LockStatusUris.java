/*
 * Holds two content provider URIs for lock status, a primary one and an alternate, differing only
 * in their authority.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.net.Uri;

public class LockStatusUris {
	public static final Uri lockStatusUri = Uri.parse("content://com.fenlazo.phonecontrol.impl.lock.provider/LockStatus");

	public static final Uri lockStatusAltUri = Uri.parse("content://com.fenlazo.phonecontrol.impl.lock.provider_alt/LockStatus");

}
