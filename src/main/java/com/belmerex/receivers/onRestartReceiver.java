/*
 * Records screen power state in Store's static off flag on screen-off and screen-on broadcasts.
 * Any other action calls Widget.registerServices, which clears Store's bitmap cache, starts the
 * battery service and schedules the alarm if none is recorded.
 */
package com.belmerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belmerex.src.data.Store;
import com.belmerex.src.screens.Widget;

public class onRestartReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Log.d("DEBUG","onRestartReceiver");
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Store.getInstance();
			Store.off = true;
		}
		else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			Store.getInstance();
			Store.off = false;
		}
		else
		{
			Widget.registerServices(context);
		}
	}
}
