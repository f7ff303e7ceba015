package com.fenlazo.dwd.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class DriveSafeWidget extends AppWidgetProvider {
    private int layoutId = R.layout.dwd_widget_layout;

    public DriveSafeWidget() {
        super();
    }

    /**
     * The given layout must contain the view R.id.imLockScreen, because onUpdate attaches the
     * click intent to it.
     */
    public DriveSafeWidget(int layoutId) {
        super();
        this.layoutId = layoutId;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //Create RemoteViews to update widget
        RemoteViews widget = new RemoteViews(context.getPackageName(), layoutId);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every widget instance one shared
        // PendingIntent, so any tap starts UpdateWidgetActivity.
        widget.setOnClickPendingIntent(R.id.imLockScreen,
                PendingIntent.getActivity(context, 0,
                    new Intent(context, UpdateWidgetActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        //add an update for all widgets of this type
        appWidgetManager.updateAppWidget(appWidgetIds, widget);
    }
}
