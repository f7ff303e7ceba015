/*
 * Hands a URL to whichever app handles a view intent, optionally closing the caller afterwards.
 */
package com.fenlazo.dwd.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Links {

    /**
     * Opens the link in the browser. With finishActivity the calling activity, which then has
     * nothing left to show, is closed.
     */
    public static void openLink(Activity activity, String url, boolean finishActivity) {
        // If no app can view the URL this throws, and the activity is not finished.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        if (finishActivity) {
            activity.finish();
        }
    }
}
