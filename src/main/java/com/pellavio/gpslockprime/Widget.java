/*
 * Draws every widget instance as one button whose icon follows whether the lock service is
 * running. A tap sends a CHANGE broadcast to GpsUnlockReceiver, and a WUPDATE broadcast forces a
 * redraw of all instances.
 */
package com.pellavio.gpslockprime;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.receiver.GpsUnlockReceiver;
import com.pellavio.gpslockprime.service.LockGpsService;

/**
 * Home-screen widget: shows the lock state; a tap toggles the lock through GpsUnlockReceiver.
 */
public class Widget extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (MyPrefs.WUPDATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // getClass() limits the lookup to this provider's own instances, so Widget2 redraws
            // its own widgets and not Widget's.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // ic_unlock while the service reports started, ic_lock otherwise.
        views.setImageViewResource(R.id.widget_btn,
                LockGpsService.isStarted(context) ? R.drawable.ic_unlock : R.drawable.ic_lock);
        Intent change = new Intent(context, GpsUnlockReceiver.class);
        change.setAction(GpsUnlockReceiver.CHANGE);
        // Request code 0 and an identical intent give every instance one shared broadcast.
        views.setOnClickPendingIntent(R.id.widget_btn, PendingIntent.getBroadcast(context, 0, change, 0));
        manager.updateAppWidget(ids, views);
    }
}
