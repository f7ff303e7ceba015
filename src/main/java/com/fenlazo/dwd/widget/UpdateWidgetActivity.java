/*
 * Short-lived activity: each time it resumes it asks LockService to lock now, sets a fade-in and
 * zoom-out transition, and finishes at once.
 */
package com.fenlazo.dwd.widget;

import android.app.Activity;

import com.fenlazo.dwd.LockService;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class UpdateWidgetActivity extends Activity {
    @Override
    public void onResume() {
        super.onResume();
        LockService.requestLockNow(getApplicationContext());

        overridePendingTransition(android.R.anim.fade_in, R.anim.zoom_out_2);

        finish();
    }
}
