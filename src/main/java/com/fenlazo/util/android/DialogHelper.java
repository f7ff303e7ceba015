/*
 * Builds and shows a one-button AlertDialog with the given title and message, and returns the
 * dialog already on screen.
 */
package com.fenlazo.util.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    protected Dialog showAlert(String title, String message, String buttonTitle,
            Context context, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // With an activity, the button finishes that activity; with null, the listener stays null
        // and the button only dismisses the dialog.
        DialogInterface.OnClickListener listener = null;
        if (activity != null) {
            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            };
        }
        builder.setPositiveButton(buttonTitle, listener);

        return builder.show();
    }
}
