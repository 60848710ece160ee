/*
 * Builds a home-screen widget with five toggle buttons (Wi-Fi, Bluetooth, GPS, screen rotation and
 * airplane mode) and keeps their on, off or hold icons in step with the device. onUpdate gives
 * each button a PendingIntent that starts the Diesel service with a Property action. onReceive
 * handles those same actions when they arrive as broadcasts. Wi-Fi, Bluetooth and rotation are
 * flipped directly, while GPS and airplane mode open their system settings screens. Both paths end
 * in updateStatus, which reads every state back from the system, so the icons show what the device
 * reports rather than what the tap asked for.
 */
package com.belmerex;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.belmerex.src.properties.Property;

public class WidgetToggle extends AppWidgetProvider {
 
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { 
        // Each widget instance gets its own RemoteViews, but the click intents and icons built for
        // every instance are the same.
        for (int appWidgetId : appWidgetIds) {         
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_toogle_layout);
            	
        	// All buttons share request code 0 and flags 0. Their PendingIntents stay distinct
        	// because the Intents differ in action, and PendingIntent matching takes the action
        	// into account.
        	PendingIntent wifiPendingIntent = getPendingIntent(context,Property.INTENT_TOGGLE_WIFI);
            views.setOnClickPendingIntent(R.id.toogleWifi, wifiPendingIntent);
            
            PendingIntent blueToothPendingIntent = getPendingIntent(context,Property.INTENT_TOGGLE_BLUE_TOOTH);
            views.setOnClickPendingIntent(R.id.toogleBlueTooth, blueToothPendingIntent);
            
            
            PendingIntent gpsPendingIntent = getPendingIntent(context,Property.INTENT_TOGGLE_GPS);
            views.setOnClickPendingIntent(R.id.toogleGPS, gpsPendingIntent);
            
            PendingIntent rotationPendingIntent = getPendingIntent(context,Property.INTENT_TOGGLE_SCREEN_ROTATION);
            views.setOnClickPendingIntent(R.id.toogleRotate, rotationPendingIntent);
            
            PendingIntent airPlanePendingIntent = getPendingIntent(context,Property.INTENT_TOGGLE_FLY);
            views.setOnClickPendingIntent(R.id.toogleAirPlane, airPlanePendingIntent);
            
        	// Icons are set before updateAppWidget, so the views pushed to the widget already
        	// carry the current states.
        	updateStatus(context,views);
        	appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
   
    private PendingIntent getPendingIntent(Context context, String action) {
    	// This is an explicit Intent naming the Diesel class, and the action string is what tells
    	// the receiver which toggle was pressed.
    	Intent toggleIntent = new Intent(context, Diesel.class);
    	toggleIntent.setAction(action);
    	
    	return PendingIntent.getService(context, 0, toggleIntent, 0);
    }
    
    /**
     * Toggle actions change a setting, and any other action goes to AppWidgetProvider.onReceive,
     * which routes the standard widget broadcasts, such as update, to onUpdate. Either way, the
     * icons of every instance of this provider are refreshed afterwards.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_toogle_layout);
        
        
       
        String action = intent.getAction();
        if(action.equals(Property.INTENT_TOGGLE_WIFI))
        {
        	// updateStatus below overwrites this icon from getWifiState, and it shows hold again
        	// while the radio reports enabling or disabling.
        	views.setImageViewResource(R.id.toogleImageWifi, R.drawable.toggle_hold);
        	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        	int stat = wifiManager.getWifiState();
            // A radio that is disabling counts as off, so a tap during that phase turns it back
            // on. Any other state, including enabling or unknown, leads to disabling.
            if(stat==WifiManager.WIFI_STATE_DISABLED || stat==WifiManager.WIFI_STATE_DISABLING)
            {
            	wifiManager.setWifiEnabled(true);
            }
            else
            {
            	wifiManager.setWifiEnabled(false);
            }
        	
        }
        else if(action.equals(Property.INTENT_TOGGLE_BLUE_TOOTH))
        {
        	views.setImageViewResource(R.id.toogleImageBlueTooth, R.drawable.toggle_hold);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth gives a null adapter, and the tap then changes nothing.
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
                else
                {
                	 mBluetoothAdapter.enable();
                }
            }
        }
        else if(action.equals(Property.INTENT_TOGGLE_GPS))
        {
        	
        	// GPS itself is not changed here: the tap only opens the location settings screen, and
        	// the hold icon is set just when GPS is currently on.
        	if(gpsIsOn(context))
        	{
        		views.setImageViewResource(R.id.toogleImageGPS, R.drawable.toggle_hold);
        	}
        	showGPSSettingsScreen(context);
        }
	    else if(action.equals(Property.INTENT_TOGGLE_SCREEN_ROTATION))
	    {
        	Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION);
        	// Flips ACCELEROMETER_ROTATION between 0 and 1, reading the current value through
        	// isRotation, where any nonzero value counts as on.
        	if(isRotation(context))
        	{
        		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0); 
	        }
	        else
	        {
	        	Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1); 	        
	        }
	     }
        else if(action.equals(Property.INTENT_TOGGLE_FLY))
        {
        	
        	views.setImageViewResource(R.id.toogleImageAirPlane, R.drawable.toggle_hold);
        	// Only the system may switch airplane mode, so the toggle opens its settings screen.
	       	Intent intentFly = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
	       	intentFly.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       	context.startActivity(intentFly);
	       
        }
        else
        {
        	// Unrecognised actions, including the system's widget update broadcast, go to the base
        	// class.
        	super.onReceive(context, intent);
        }
        
        // Runs after every branch, so even a broadcast that changed nothing refreshes all five
        // icons.
        updateStatus(context,views);
        
        ComponentName cn = new ComponentName(context, getClass());
        // Sends the same views to every instance of this provider. partiallyUpdateAppWidget merges
        // the actions recorded here into each widget's existing layout, so the click intents set
        // in onUpdate are kept.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(cn), views);
	 
    }
   
  
	/**
	 * Wi-Fi and Bluetooth each have three outcomes: on, off, and hold for any other state. GPS,
	 * airplane mode and rotation have only on or off.
	 */
	private void updateStatus(Context context, RemoteViews views) {
		int wifiState = getWifiState(context);
		if(wifiState==WifiManager.WIFI_STATE_ENABLED)
		{
			views.setImageViewResource(R.id.toogleImageWifi, R.drawable.toggle_on);
		}
		else if(wifiState==WifiManager.WIFI_STATE_DISABLED)
		{
			views.setImageViewResource(R.id.toogleImageWifi, R.drawable.toggle_off);
		}
		else
		{
			views.setImageViewResource(R.id.toogleImageWifi, R.drawable.toggle_hold);
		}
		
		// With no adapter the value is 0, which matches neither STATE_ON nor STATE_OFF, so the
		// icon shows hold.
		int blueToothStat = blueToothStatus();
		if(blueToothStat==BluetoothAdapter.STATE_ON)
		{
			views.setImageViewResource(R.id.toogleImageBlueTooth, R.drawable.toggle_on);
		}
		else if(blueToothStat	==BluetoothAdapter.STATE_OFF)
		{
			views.setImageViewResource(R.id.toogleImageBlueTooth, R.drawable.toggle_off);
		}
		else
		{
			views.setImageViewResource(R.id.toogleImageBlueTooth, R.drawable.toggle_hold);
		}
		
		if(gpsIsOn(context))
		{
			setGpsOn(views);
		}
		else
		{
			setGpsOff(views);
		}
		
		// Airplane mode is only read here; the toggle itself just opens its settings screen.
		if(isAirplaneModeOn(context))
			setAirPlaneOn(views);
		else
			setAirPlaneOff(views);
		
		if(isRotation(context))
			setRotationOn(views);
		else
			setRotationOff(views);
	
		AudioManager am = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		if(am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)==AudioManager.VIBRATE_SETTING_OFF)
		{
		}
		
	}
	
	private int getWifiState(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getWifiState();
	}
	
	/**
	 * Returns a boxed Boolean, which callers unbox in their if tests; it is true when the GPS
	 * location provider is enabled.
	 */
	private Boolean gpsIsOn(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
	/**
	 * Returns the adapter's state, or 0 when the device has no Bluetooth adapter.
	 */
	private  int blueToothStatus() {
		int res = 0;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter!=null)
		{
			res = mBluetoothAdapter.getState();
		}
		return res;
	}
	
	
	/**
	 * Each setter swaps one icon: the image view id picks the button and the drawable picks on or
	 * off.
	 */
	private void setGpsOff(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageGPS, R.drawable.toggle_off);
	}
	
	private void setGpsOn(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageGPS, R.drawable.toggle_on);
	}
	
	private void setBlueToothOff(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageBlueTooth, R.drawable.toggle_off);
	}
	
	private void setBlueToothOn(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageBlueTooth, R.drawable.toggle_on);
	}
	
	
	private void setAirPlaneOff(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageAirPlane, R.drawable.toggle_off);
	}
	
	private void setAirPlaneOn(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageAirPlane, R.drawable.toggle_on);
	}
	
	private void setVibrationOff(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageRotate, R.drawable.toggle_off);
	}
	
	private void setVibrationOn(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageRotate, R.drawable.toggle_on);
	}
		
	private void setRotationOff(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageRotate, R.drawable.toggle_off);
	}
	
	private void setRotationOn(RemoteViews views) {
		views.setImageViewResource(R.id.toogleImageRotate, R.drawable.toggle_on);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's context,
	 * not from an Activity.
	 */
	private static void showGPSSettingsScreen(Context context) {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
	}
	
	/**
	 * True only when the stored value is exactly 1; a missing setting reads as 0, meaning off.
	 */
	private boolean isAirplaneModeOn( Context context ) {
		return Settings.System.getInt(context.getContentResolver(), 
								Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}
	
	/**
	 * Any nonzero value counts as auto-rotate on; a missing setting reads as 0.
	 */
	private static boolean isRotation( Context context ) {
		return Settings.System.getInt(context.getContentResolver(), 
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
	}
	
	
	
 
}
