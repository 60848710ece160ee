/*
 * Checks three background parts: BatteryService turning ACTION_BATTERY_CHANGED extras into a
 * percentage in Store, the receiver that reacts to boot and to the screen turning on or off, and
 * PhoneEvents reading the GSM signal strength. Broadcasts go through the application and the main
 * looper is idled after each one, so the registered receivers have run before the assertions.
 */
package com.belmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.belmerex.service.BatteryService;
import com.belmerex.src.data.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesAndReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Store is a process-wide singleton, so its alarm manager and battery value are cleared before
	 * each test.
	 */
	@Before
	public void freshProcess() {
		Store.getInstance().alarmManager = null;
		Store.getInstance().battery = 0;
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues the delivery; idling the main looper runs the receivers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void battery(int level, int scale) {
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
	}

	@Test
	public void batteryServiceKeepsTheChargeInPercentWhileItRuns() {
		// create() registers the battery receiver; startCommand only delivers a start request.
		ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
		battery(40, 200);
		// 40 * 100 / 200 = 20: the level is scaled to a percentage with integer division.
		assertEquals(20, Store.getInstance().battery);
		// A second start registers nothing new, so the next broadcast gives a single plain update:
		// 75 * 100 / 100 = 75.
		service.startCommand(0, 2);
		battery(75, 100);
		assertEquals(75, Store.getInstance().battery);

		service.destroy();
		battery(10, 100);
		// After destroy the receiver is unregistered, so the 10 % broadcast is ignored and 75
		// stays.
		assertEquals(75, Store.getInstance().battery);
	}

	@Test
	public void restartReceiverRegistersTheServicesOnBootAndFollowsTheScreen() {
		// A bitmap cached before boot must be dropped from Store by the boot broadcast.
		Store.getInstance().addBmp("BMP_OLD", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(Store.getInstance().getBmp("BMP_OLD"));
		// Boot schedules exactly one alarm and starts BatteryService.
		assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(Store.off);
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertFalse(Store.off);
	}

	@Test
	public void phoneEventsGiveTheGsmSignalInDbm() {
		PhoneEvents events = new PhoneEvents();
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		telephony.listen(events, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// Only the GSM part carries values: an RSSI of -89 dBm, a bit error rate of 0, and
		// Integer.MAX_VALUE, the platform's mark for an unavailable timing advance. The other
		// technologies are default-constructed.
		shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
				new CellSignalStrengthGsm(-89, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		shadowOf(Looper.getMainLooper()).idle();

		// PhoneEvents reports the GSM value both as a number and as its decimal string.
		assertEquals(-89, events.getSignal());
		assertEquals("-89", events.getSignalStr());
	}
}
