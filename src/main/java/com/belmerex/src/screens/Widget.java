/*
 * Acts as the app widget provider that keeps a repeating one-second alarm to OnAlarmReceiver and
 * the BatteryService running while any WidgetWatch or WidgetWatchFull instance exists. onUpdate
 * goes through registerServices, which clears Store's bitmap cache and schedules the alarm only
 * when Store records no AlarmManager, so repeated updates do not stack alarms. onDisabled undoes
 * this once no watch of either provider remains: it cancels the alarm, clears that record and
 * stops the service.
 */
package com.belmerex.src.screens;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.belmerex.OnAlarmReceiver;
import com.belmerex.R;
import com.belmerex.WidgetWatch;
import com.belmerex.WidgetWatchFull;
import com.belmerex.service.BatteryService;
import com.belmerex.src.data.Store;
import com.belmerex.src.properties.Property;

public class Widget extends AppWidgetProvider
{
    protected static long memTotal;
    protected static ActivityManager activityManager;
    protected static ActivityManager.MemoryInfo mi;
    protected static AlarmManager alarmManager = null;
    protected static PendingIntent pendingIntent = null;

    static {
        memTotal = 0;
    }
    @Override
    public void onEnabled(final Context context)
    {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(final Context context)
    {
        Log.v(Property.LOGTITLE, "onDesable");
        // The last watch of this provider is gone; the alarm and the service stop with the last
        // watch of both.
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager.getAppWidgetIds(new ComponentName(context, WidgetWatch.class)).length
                + manager.getAppWidgetIds(new ComponentName(context, WidgetWatchFull.class)).length == 0) {
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A PendingIntent built with the same request code 0 and the same explicit intent as
            // in startAlarmManager matches the scheduled one, so this cancels it.
            am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, OnAlarmReceiver.class), 0));
            // Cleared so the next startAlarmManager call schedules a fresh alarm.
            Store.getInstance().alarmManager = null;
            context.stopService(new Intent(context, BatteryService.class));
        }
    }

    /**
     * Also called from the restart receiver; after the cache reset, getBmp returns null for every
     * name until bitmaps are added again.
     */
    public static void registerServices(final Context context)
    {
        Store.getInstance().resetCache();
        startAlarmManager(context);

    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,final int[] appWidgetIds)
    {
        // The views below are just the empty layout, merged into what shows so that a drawn watch
        // stays. The real content arrives from the alarm-driven updates.
        registerServices(context);
        final int n = appWidgetIds.length;

        for (int i = 0; i < n; i++)
        {
            final int id = appWidgetIds[i];
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            appWidgetManager.partiallyUpdateAppWidget(id, views);
        }
        // Already requested inside startAlarmManager; a running service simply receives another
        // start command.
        context.startService(new Intent(context, BatteryService.class));
    }

    private static void startAlarmManager(final Context context)
    {
        context.startService(new Intent(context, BatteryService.class));
        // The guard uses Store's record, not the static pendingIntent field, to decide whether an
        // alarm exists.
        final AlarmManager alm = Store.getInstance().alarmManager;
        if(alm==null) {
           final  AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                final Intent intent = new Intent(context, OnAlarmReceiver.class);
                // ELAPSED_REALTIME without WAKEUP means the alarm does not wake a sleeping device;
                // starting at the current elapsed time makes the first broadcast immediate.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                // fires OnAlarmReceiver every second
                am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000, pendingIntent);
            }
            // Stored even when the system service is null; in that case nothing was scheduled and
            // the next call tries again.
            Store.getInstance().alarmManager = am;
        }
    }
}
