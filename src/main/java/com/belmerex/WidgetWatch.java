/*
 * Draws a 500 by 500 watch-face bitmap for a widget, made of battery segments, a Wi-Fi on/off
 * icon, the time as text and a memory-usage arrow, and sets a click that starts the Diesel
 * service. updateAppWidget composes the face through getDrawBitmap. That method takes a fresh
 * canvas from getBg and passes it through Graph drawing calls in turn, each returning the bitmap
 * used by the next. Decoded images and fonts are kept by name in the shared Store singleton, and
 * the arrow angle is kept in Store.memoryAngle. Every field is static, so all instances and
 * subclasses share one size, Store and working bitmap.
 */
package com.belmerex;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.belmerex.src.data.Store;
import com.belmerex.src.properties.Property;
import com.belmerex.src.screens.Widget;
import com.belmerex.src.utils.Graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class WidgetWatch extends Widget {
	
	private static Store store = Store.getInstance();
	private static int width = 500;
	private static int height = 500;
	private static Bitmap watchBitmap = null;
	private static int large = 0;

	/**
	 * Index 0 holds 0, so channel n sits at index n: channel 1 is 2412, 6 is 2437 and 14 is 2484,
	 * the 2.4 GHz Wi-Fi channel centre frequencies in MHz.
	 */
	private static final ArrayList<Integer> channelsFrequency = new ArrayList<>(Arrays.asList(0,2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484));

	@Override
	public void onEnabled(Context context) {
		
		Store.getInstance();
		// Computes the memory arrow angle when the widget is first enabled.
		Store.memoryAngle = getMemAngle();
		
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Sets up the mi, memTotal and activityManager values that getMemAngle reads. Any
		// exception is ignored, so super.onUpdate still runs.
		try
		{
            mi = new ActivityManager.MemoryInfo();
            memTotal = SystemUtils.getMemoryTotal();
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			init(context);
		}
		catch(Exception e)
		{
			
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}



	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		// Refreshes the arrow angle and stamps the Store with the current date before drawing, so
		// each redraw reflects the moment of the update.
		Store.getInstance();
		Store.memoryAngle = getMemAngle();
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);	
		
		store.setDate(new Date());
		
		Bitmap res = getDrawBitmap(context);
		// The image is set only when drawing produced a bitmap; the click intent is attached
		// either way.
		if(res!=null)
			views.setImageViewBitmap(R.id.widgetWatchBg, res);
		Intent ramIntent = new Intent(context, Diesel.class);
		// A tap starts the Diesel service with the RAM action.
		ramIntent.setAction(Property.INTENT_TOGGLE_RAM);
		views.setOnClickPendingIntent(R.id.widgetWatchBg, PendingIntent.getService(context, 0, ramIntent, 0));

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	    
	public static void init(Context context) {
		 // The width is fixed at 500 pixels, and the height copies it, so the face is square.
		 width = 500;
         int widthScreen = context.getResources().getDisplayMetrics().widthPixels;
         if(widthScreen<width)
         {
         }
         height = width;
	}
	
	
	private static Bitmap getBg(Context context)
	{
		// Recycles the previous working bitmap before allocating the next one. What the widget
		// already shows is unaffected, because getDrawBitmap returns a copy rather than
		// watchBitmap.
		if(watchBitmap!=null)
		{
			watchBitmap.recycle();
		}	
		
		init(context);
		
		Bitmap.Config conf = Bitmap.Config.ARGB_4444;
		if(large==0)
			conf = Bitmap.Config.ARGB_4444;
					
		watchBitmap = Bitmap.createBitmap(width, height, conf);
		
		return watchBitmap;
	}
	
	public static Bitmap getDrawBitmap(Context context)
	{
		Bitmap res = null;
		
		// Without a context or resources, nothing is drawn and null is returned.
		if(context==null || context.getResources()==null){
			return res;
		}

		res =  getBg(context);
		if(res!=null)
		{	
			
			Bitmap wifiStateBmp = null;
			if(getWifiState(context)==WifiManager.WIFI_STATE_ENABLED)
			{
				wifiStateBmp = getBitmapCache(context, "BMP_WATCH_WIFI_ON", R.drawable.watch_wifi_on);
			}
			else
			{
				wifiStateBmp = getBitmapCache(context, "BMP_WATCH_WIFI_OFF", R.drawable.watch_wifi_off);
			}
			
			// This arrow is drawn last, rotated to Store.memoryAngle.
			Bitmap memArr = getBitmapCache(context,"BMP_NEW_CLOCK_MINUTE_ARROW", R.drawable.mem_arrow);
			
			// A battery value of 0 or below draws no segments.
			if(store.battery>0)
			{
				int batteriesCnt = 6;
				// delta is 100/6 = 16, so i runs 1, 17, 33, 49, 65, 81, 97 while k runs 1 to 7,
				// and segment k is drawn when battery is at least i. At battery 50, segments 1 to
				// 4 are drawn (49 ≤ 50 < 65). k = 7 has no bitmap, so 97 or more still shows six
				// segments.
				int delta = 100/batteriesCnt;
				for (int i = 1,  k=1; i <= 100; i+=delta,k++) {
					if(store.battery>=i){
						Bitmap batteryBmp = null;
						if(k == 1){
							batteryBmp = getBitmapCache(context,"BMP_BAT_1", R.drawable.bat_1);
						}else if(k== 2){
							batteryBmp = getBitmapCache(context,"BMP_BAT_2", R.drawable.bat_2);
						}else if(k == 3){
							batteryBmp = getBitmapCache(context,"BMP_BAT_3", R.drawable.bat_3);
						}else if(k == 4){
							batteryBmp = getBitmapCache(context,"BMP_BAT_4", R.drawable.bat_4);
						}else if(k == 5){
							batteryBmp = getBitmapCache(context,"BMP_BAT_5", R.drawable.bat_5);
						}else if(k == 6){
							batteryBmp = getBitmapCache(context,"BMP_BAT_6", R.drawable.bat_6);
						}
						
						if(batteryBmp!=null){
							res =  Graph.drawBattery(res, batteryBmp,k);
						}
					}
				}	
			}

			// Drawing order is Wi-Fi icon, time text, then arrow, so the arrow lands on top.
			Typeface font =  getFont(context,"concielianbold.ttf");
			if(res!=null){
				
				res =  Graph.wifiStatDraw(res, wifiStateBmp);
				res =  Graph.drawText(res, store.getTimeString(), font);
				res = Graph.getMinArrow(res, memArr, Store.memoryAngle);
			}
		}
		
		if(res!=null)
		{
			Bitmap.Config conf = Bitmap.Config.ARGB_4444;
			if(large==0)
				conf = Bitmap.Config.ARGB_4444;
			
			// Returns a mutable copy, so the bitmap handed to RemoteViews is never the one getBg
			// recycles on the next call.
			res = res.copy(conf, true);
		}
		
		return res;
	}

	/**
	 * ch must be 0 to 14; any other value makes ArrayList.get throw IndexOutOfBoundsException.
	 */
	public static Integer getFrequencyFromChannel(int ch) {
		return channelsFrequency.get(ch);
	}

	/**
	 * Returns -1 for a frequency not in the table, and 0 for frequency 0.
	 */
	public static int getChannelFromFrequency(int freq) {
		return channelsFrequency.indexOf(freq);
	}
	
	private static int getWifiState(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getWifiState();
	}
	
	/**
	 * Returns the signal strength as text such as "-55dBm", or an empty string when the Wi-Fi
	 * manager or connection info is null.
	 */
	private static String getWifiRssi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String out = "";
		if(wifiManager!=null){
				WifiInfo info = wifiManager.getConnectionInfo();
				if(info!=null){
					out = String.valueOf(info.getRssi())+"dBm";
				}
		}
		return out;
	}

	/**
	 * Maps the used share of memory onto a 270 degree dial, offset by -180.
	 */
	private static int getMemAngle()
	{
		int i = 0;
		try
		{
			// memLeft is availMem / 1000 in long division. With memTotal 2,000,000 and memLeft
			// 500,000, useMem is 1,500,000 and resMem is 270 × 0.75 = 202.5, giving (int) 202 −
			// 180 = 22. The angle runs from −180 with nothing used to 90 with everything used, and
			// any exception leaves 0.
			activityManager.getMemoryInfo(mi);
            double memLeft = mi.availMem / 1000L;
            double useMem = memTotal - memLeft;
            double resMem = 270d * (useMem / memTotal);
            i = (int) (resMem) - 180;
		}
		catch(Exception e)
		{}
          return i;
	}
	
	
	private static Bitmap getBitmap(Context context, String name,int resId)
	{
		store = Store.getInstance();
		// Like getBitmapCache, but returns a new Bitmap created from the stored one instead of the
		// stored instance.
		Bitmap bmp = store.getBmp(name);
		Bitmap out  = null;
		if(bmp==null)
		{
			bmp = BitmapFactory.decodeResource(context.getResources(), resId);
			bmp = bmp.copy(Bitmap.Config.ARGB_4444, true);
			store.addBmp(name, bmp);
		}
		
		if(bmp!=null)
			out = Bitmap.createBitmap(bmp);
		
		return out;
	}
	
	private static Bitmap getBitmapCache(Context context, String name,int resId)
	{
		store = Store.getInstance();
		// Returns the stored instance itself, so every caller asking for the same name gets the
		// same Bitmap object. Decoded images are converted to mutable ARGB_4444 before they are
		// stored.
		Bitmap bmp = store.getBmp(name);
		if(bmp==null)
		{
			bmp = BitmapFactory.decodeResource(context.getResources(), resId);
			bmp = bmp.copy(Bitmap.Config.ARGB_4444, true);
			store.addBmp(name, bmp);
		}
		
		return bmp;
	}
	
	
	private static Typeface getFont(Context context,String name)
	{
		store = Store.getInstance();
		Typeface typeface = store.getFont(name);
		if(typeface==null)
		{
			// Loads fonts/<name> from assets with bold style and stores it by name, so a later
			// call with the same name returns that Typeface without reading the asset.
			typeface = Typeface.create(Typeface.createFromAsset(context.getAssets(), "fonts/"+name), Typeface.BOLD);
			store.addFont(name, typeface);
		}
		
		return typeface;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        	
        // The RAM action opens the data roaming settings screen; any other action goes to the base
        // Widget.onReceive.
        if(intent.getAction().equals(Property.INTENT_TOGGLE_RAM))
		{
        	showRAM(context);
		}
		else
		{
			super.onReceive(context, intent);
		}
        ComponentName cn = new ComponentName(context, getClass());
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(cn), views);
	}

	private static void showRAM(Context context) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
		// context.
		Intent myIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
	}
	
	
}
