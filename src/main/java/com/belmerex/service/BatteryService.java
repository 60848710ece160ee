package com.belmerex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.belmerex.src.data.Store;

/**
 * Keeps Store.battery at the charge in percent while it runs. It subscribes once, when created;
 * later starts only deliver another start request.
 */
public class BatteryService extends Service {

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a level counts as 0%.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (scale > 0) {
				// Integer percent: level 40 of scale 200 gives 20. The scale check keeps a zero
				// scale from dividing by zero.
				Store.getInstance().battery = level * 100 / scale;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		// After this, no broadcast changes Store.battery.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
