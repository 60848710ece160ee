/*
 * Covers the toggle widget from placement to effect. When placed, its five images reflect the
 * Wi-Fi, Bluetooth, GPS, rotation and airplane states, and each toggle's click starts Diesel with
 * its own action. tap() plays the rest of the phone's part, so that the setting actually changes
 * or a settings screen opens. ACTIONS, TOGGLES and IMAGES are parallel arrays indexed by toggle,
 * and each test starts with Wi-Fi on, Bluetooth off and GPS enabled.
 */
package com.belmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetToggleTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	private final WifiManager wifi = app.getSystemService(WifiManager.class);
	private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Index i holds the action Diesel must receive when TOGGLES[i] is clicked; IMAGES[i] shows
	 * that toggle's state.
	 */
	private static final String[] ACTIONS = {"com.belmerex.INTENT_TOGGLE_WIFI", "com.belmerex.INTENT_TOGGLE_BLUE_TOOTH",
			"com.belmerex.INTENT_TOGGLE_GPS", "com.belmerex.INTENT_TOGGLE_SCREEN_ROTATION", "com.belmerex.INTENT_TOGGLE_FLY"};
	private static final int[] TOGGLES = {R.id.toogleWifi, R.id.toogleBlueTooth, R.id.toogleGPS, R.id.toogleRotate, R.id.toogleAirPlane};
	private static final int[] IMAGES = {R.id.toogleImageWifi, R.id.toogleImageBlueTooth, R.id.toogleImageGPS,
			R.id.toogleImageRotate, R.id.toogleImageAirPlane};

	@Before
	public void phone() {
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Places a new toggle widget and returns its id; each call gives a separate widget built from
	 * the states at that moment.
	 */
	private int place() {
		return shadowOf(widgets).createWidget(WidgetToggle.class, R.layout.widget_toogle_layout);
	}

	/** The states that the placed widget shows, one drawable id a toggle. */
	private int[] shown(int widget) {
		int[] states = new int[IMAGES.length];
		for (int i = 0; i < IMAGES.length; i++) {
			ImageView image = shadowOf(widgets).getViewFor(widget).findViewById(IMAGES[i]);
			// getCreatedFromResId gives the drawable resource the image was set from, for example
			// R.drawable.toggle_on.
			states[i] = shadowOf(image.getDrawable()).getCreatedFromResId();
		}
		return states;
	}

	/** The phone's part of a tap: the service start that the click records runs Diesel, whose broadcast arrives. */
	static Intent tap(Application app, View toggle) {
		toggle.performClick();
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(Diesel.class, start).create().startCommand(0, 1);
		// Idling every looper, not only the main one, also runs work queued on other loopers; the
		// main looper goes last so that a broadcast sent in the meantime reaches its receiver.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return start;
	}

	@Test
	public void placedWidgetShowsTheCurrentStatesAndCarriesEachToggleToDiesel() {
		int on = R.drawable.toggle_on, off = R.drawable.toggle_off, hold = R.drawable.toggle_hold;
		int[] wifiStates = {WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_ENABLING};
		int[] bluetoothStates = {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_ON};
		// Each row lists the expected drawables in the order Wi-Fi, Bluetooth, GPS, rotation,
		// airplane. Row 0 has Wi-Fi enabled, Bluetooth off, GPS on, and rotation and airplane at
		// 0. Row 2 shows toggle_hold for Wi-Fi ENABLING and for Bluetooth TURNING_ON.
		int[][] expected = {{on, off, on, off, off}, {off, on, off, on, on}, {hold, hold, off, on, on}};
		for (int i = 0; i < expected.length; i++) {
			shadowOf(wifi).setWifiState(wifiStates[i]);
			shadowOf(bluetooth).setState(bluetoothStates[i]);
			shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, i == 0);
			Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, i == 0 ? 0 : 1);
			Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, i == 0 ? 0 : 1);
			// A new widget is placed for each row, so its images come from the states at
			// placement; comparing as strings prints the whole row on failure.
			assertEquals(Arrays.toString(expected[i]), Arrays.toString(shown(place())));
		}

		int widget = place();
		for (int i = 0; i < TOGGLES.length; i++) {
			// Here only the recorded service start is checked; Diesel itself is not run.
			shadowOf(widgets).getViewFor(widget).findViewById(TOGGLES[i]).performClick();
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(Diesel.class.getName(), start.getComponent().getClassName());
			assertEquals(ACTIONS[i], start.getAction());
		}
	}

	@Test
	public void eachToggleSwitchesItsSettingBothWaysOrOpensItsSettings() {
		int widget = place();
		// The first pass switches Wi-Fi off, Bluetooth on and rotation on from the states set in
		// phone(); the second pass switches each one back.
		for (boolean second : new boolean[] {false, true}) {
			tap(app, shadowOf(widgets).getViewFor(widget).findViewById(R.id.toogleWifi));
			assertEquals(second, wifi.isWifiEnabled());
			tap(app, shadowOf(widgets).getViewFor(widget).findViewById(R.id.toogleBlueTooth));
			assertEquals(!second, bluetooth.isEnabled());
			tap(app, shadowOf(widgets).getViewFor(widget).findViewById(R.id.toogleRotate));
			// Rotation reads 0 when unset, so the first tap must write 1.
			assertEquals(second ? 0 : 1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

			// The home screen may build the widget again from the views it was last given.
			shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(widget);
			// s is the expected Wi-Fi image and n the Bluetooth and rotation images; indexes 2 and
			// 4, GPS and airplane, are not checked here.
			int s = second ? R.drawable.toggle_on : R.drawable.toggle_off;
			int n = second ? R.drawable.toggle_off : R.drawable.toggle_on;
			int[] states = shown(widget);
			assertEquals(s, states[0]);
			assertEquals(n, states[1]);
			assertEquals(n, states[3]);
		}

		// GPS and airplane mode are not switched directly: their taps must open the matching
		// settings screen.
		Object[][] screens = {{R.id.toogleGPS, Settings.ACTION_LOCATION_SOURCE_SETTINGS}, {R.id.toogleAirPlane, Settings.ACTION_AIRPLANE_MODE_SETTINGS}};
		for (Object[] screen : screens) {
			tap(app, shadowOf(widgets).getViewFor(widget).findViewById((Integer) screen[0]));
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(screen[1], opened.getAction());
			// The activity is started from outside an activity, which needs
			// FLAG_ACTIVITY_NEW_TASK, and this line checks for that flag.
			assertNotEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}

	@Test
	public void dieselBroadcastsKnownActionsOnly() {
		// onHandleIntent is called directly, without tap(), so only its broadcasting is checked:
		// an unknown action sends nothing.
		Robolectric.buildService(Diesel.class).create().get().onHandleIntent(new Intent("com.belmerex.INTENT_UNKNOWN"));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		Robolectric.buildService(Diesel.class).create().get().onHandleIntent(new Intent(ACTIONS[0]));
		// A known action is broadcast again under the same action name.
		assertEquals(ACTIONS[0], shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("do"));
	}
}
