/*
 * Reads available memory through ActivityManager and total memory through SystemUtils, then stores
 * the resulting gauge angle in the static Store.memoryAngle. If preparing the memory data throws,
 * the error is swallowed, the previous angle stays, and the redraw still runs.
 */
package com.belmerex;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belmerex.src.data.Store;

/**
 * On each alarm it refreshes the shared memory-gauge angle, then redraws every placed watch of
 * both providers, WidgetWatch and WidgetWatchFull.
 */
public class OnAlarmReceiver extends BroadcastReceiver {
	
    protected ActivityManager.MemoryInfo mi;
    protected long memTotal = 0;
    protected ActivityManager activityManager;
    @Override
    public void onReceive(Context context,Intent intent) {
       try{
        mi = new ActivityManager.MemoryInfo();
        memTotal = SystemUtils.getMemoryTotal(  );
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Store.memoryAngle = getMemAngle();    	   
       }catch(Exception ex){}
        for (Class<?> watch : new Class<?>[] {WidgetWatch.class, WidgetWatchFull.class}) {
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), watch.getName());
            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisAppWidget);

            for (int i = 0; i < appWidgetIds.length; i++) {
            	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                WidgetWatch.updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
            }
        }
       
    }
    /**
     * availMem is divided by 1000 first, so memTotal must be in the same units. The cast applies
     * to resMem before 180 is subtracted. Example: memTotal 1,000,000 and availMem 250,000,000
     * give memLeft 250,000 and useMem 750,000; 0.75 × 270 = 202.5, cast to 202, minus 180 gives
     * 22. Usage from 0 to memTotal maps to -180 through 90, and an exception returns 0.
     */
    private int getMemAngle(){
        double memLeft = 0;
        double useMem = 0;
        double resMem = 0;
        int returnVal = 0;
        try {
               activityManager.getMemoryInfo(mi);
               // Доступная память
               memLeft = mi.availMem / 1000;
               // Задействованная память
               useMem = memTotal - memLeft;
               // Угол стрелки: доля занятой памяти на шкале 270°, со смещением -180
               resMem = (useMem/memTotal)*270;
               returnVal = (int)resMem-180;
         } catch (Exception e) {
        }
		return returnVal;
     }

}
