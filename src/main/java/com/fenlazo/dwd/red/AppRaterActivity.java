package com.fenlazo.dwd.red;

import android.app.Activity;
import android.os.Bundle;

import com.fenlazo.dwd.ui.AppRater;

/**
 * Activity which shows the app rating prompt and finishes once stopped.
 */
public class AppRaterActivity extends Activity {

    /**
     * Shows the rating prompt only if AppRater decides to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppRater ratingDialog = new AppRater();
        ratingDialog.maybeShowPrompt(AppRaterActivity.this, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes once hidden, so this screen never stays in the back stack.
        finish();
    }

}
