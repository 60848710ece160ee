/*
 * Runs on the IntentService worker thread. For any of the six Property toggle actions it
 * rebroadcasts the same action, and it ignores any other action. Every branch makes the identical
 * call, so receivers can tell the requested toggle only by the action string.
 */
package com.belmerex;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.belmerex.src.data.Store;
import com.belmerex.src.properties.Property;

public class Diesel extends IntentService {
	private WifiManager wifiManager;
	private static Store store = Store.getInstance();

	public Diesel() {
		super("Diesel");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String workType = intent.getAction();
		if (workType.equals(Property.INTENT_TOGGLE_WIFI)) {
			sendIntent(workType, "");
		} else if (workType.equals(Property.INTENT_TOGGLE_BLUE_TOOTH)) {
			sendIntent(workType, "");
		} else if (workType.equals(Property.INTENT_TOGGLE_GPS)) {
			sendIntent(workType, "");
		} else if (workType.equals(Property.INTENT_TOGGLE_SCREEN_ROTATION)) {
			sendIntent(workType, "");
		} else if (workType.equals(Property.INTENT_TOGGLE_FLY)) {
			sendIntent(workType, "");
		} 
		else if (workType.equals(Property.INTENT_TOGGLE_RAM)) {
			sendIntent(workType, "");
		}
	}
	private void sendIntent(String actionId, String todo) {
		Intent broadcast = new Intent(actionId);
		broadcast.putExtra("do", todo);
		sendBroadcast(broadcast);
	}	
}
