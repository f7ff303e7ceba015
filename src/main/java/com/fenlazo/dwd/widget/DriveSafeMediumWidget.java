/*
 * Widget provider that reuses DriveSafeWidget's click-to-lock behaviour, passing it the widget
 * layout resource.
 */
package com.fenlazo.dwd.widget;

import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class DriveSafeMediumWidget extends DriveSafeWidget {
    public DriveSafeMediumWidget() {
        super(R.layout.dwd_widget_layout);
    }
}
