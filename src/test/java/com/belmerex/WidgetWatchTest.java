/*
 * Exercises the two watch widgets through the repeating alarm that redraws them. Placing the
 * watches schedules the alarm and starts BatteryService. Each tick() sets the phone's charge, free
 * memory and Wi-Fi state, then fires the alarm, and assertDrawn reads the drawn watch bitmap pixel
 * by pixel. Other tests cover the tap target, stopping the alarm and service when the last watch
 * of both kinds goes, Wi-Fi channel mapping, and the dial angles Store derives from a date. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.belmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.belmerex.service.BatteryService;
import com.belmerex.src.data.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetWatchTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	/** Where Graph.drawBattery puts segments 1..6, as fractions of the watch's size. */
	private static final double[][] SEGMENTS = {{1.907, 1.183}, {1.932, 1.218}, {1.932, 1.249},
			{1.932, 1.284}, {1.932, 1.322}, {1.932, 1.365}};

	@Before
	public void freshProcess() {
		// Store is a singleton shared across tests, so its alarm manager and charge are reset.
		Store.getInstance().alarmManager = null;
		Store.getInstance().battery = 0;
	}

	/** One alarm tick, with the charge, the share of free memory and the Wi-Fi state the phone has then. */
	private void tick(int battery, double free, boolean wifi) throws Exception {
		// The charge is written into Store directly, the field BatteryService fills, so no
		// broadcast is needed.
		Store.getInstance().battery = battery;
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// MemTotal is in kB; multiplying by 1000 and by the share gives the available bytes, so
		// free 0.5 makes availMem half of MemTotal * 1000.
		memory.availMem = (long) (SystemUtils.getMemoryTotal() * 1000 * free);
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		shadowOf(app.getSystemService(WifiManager.class)).setWifiState(
				wifi ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
		// Fires the single scheduled alarm once; idling lets the work it triggers run on the main
		// looper.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Bitmap watch(int widget) {
		// The image is read from the widget's current views, so it reflects the last update.
		ImageView view = shadowOf(widgets).getViewFor(widget).findViewById(R.id.widgetWatchBg);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Segments drawn, the Wi-Fi icon's colour and the memory arrow along the angle, on the watch's pixels. */
	private static void assertDrawn(Bitmap watch, int segments, boolean wifi, int angle) {
		int w = watch.getWidth(), h = watch.getHeight();
		for (int k = 1; k <= 6; k++) {
			// Each segment is probed at its fractional position plus a fixed pixel offset; the
			// segment counts as drawn when that pixel is not fully transparent.
			int pixel = watch.getPixel((int) (w / SEGMENTS[k - 1][0]) + 18, (int) (h / SEGMENTS[k - 1][1]) + 4);
			assertEquals("segment " + k, k <= segments, Color.alpha(pixel) > 0);
		}
		int icon = watch.getPixel((int) (w / 1.449), (int) (h / 1.28));
		// The Wi-Fi icon counts as on when its blue channel exceeds red by more than 60.
		assertEquals(wifi, Color.blue(icon) > Color.red(icon) + 60);
		double radians = Math.toRadians(angle);
		// The probe sits 80 pixels from the centre along the angle. 0 points straight up and
		// positive angles turn toward +x, so -45 probes up and to the left, and -180 straight
		// down.
		int arrow = watch.getPixel((int) (w / 2 + 80 * Math.sin(radians)), (int) (h / 2 - 80 * Math.cos(radians)));
		assertTrue(Color.red(arrow) > 150 && Color.green(arrow) < 100);
		// Counts non-transparent pixels along one row, from the middle to four fifths of the
		// width; more than 10 means something was drawn there.
		int text = 0;
		for (int x = w / 2; x < w * 4 / 5; x++) {
			text += Color.alpha(watch.getPixel(x, (int) (w / 1.44) - 12)) > 0 ? 1 : 0;
		}
		assertTrue(text > 10);
	}

	@Test
	public void placedWatchesRegisterTheServicesAndEachTickRedrawsBoth() throws Exception {
		// This bitmap is cached before placement and must be gone once a watch is placed.
		Store.getInstance().addBmp("BMP_OLD", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		int watch = shadowOf(widgets).createWidget(WidgetWatch.class, R.layout.widget);
		int full = shadowOf(widgets).createWidget(WidgetWatchFull.class, R.layout.widget);

		assertNull(Store.getInstance().getBmp("BMP_OLD"));
		// Two watches share one alarm, which repeats every 1000 ms and targets OnAlarmReceiver.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1000, alarm.interval);
		assertEquals(OnAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Half charge and half memory free, with Wi-Fi on, give four lit segments and the arrow at
		// -45.
		tick(50, 0.5, true);
		assertEquals(-45, Store.memoryAngle);
		// After a tick, the dial font is cached in Store under its file name.
		assertNotNull(Store.getInstance().getFont("concielianbold.ttf"));
		assertDrawn(watch(watch), 4, true, -45);
		assertDrawn(watch(full), 4, true, -45);

		// Full charge lights all six segments, all memory free gives -180, and Wi-Fi off changes
		// the icon's colour.
		tick(100, 1, false);
		assertEquals(-180, Store.memoryAngle);
		assertDrawn(watch(watch), 6, false, -180);
		assertDrawn(watch(full), 6, false, -180);
	}

	@Test
	public void tapOpensTheSettingsThatShowRamNamesAndBroadcastsKeepTheDial() throws Exception {
		int watch = shadowOf(widgets).createWidget(WidgetWatch.class, R.layout.widget);
		tick(50, 0.5, true);
		// Placement recorded the BatteryService start; clearing those records makes tap() pick up
		// the click's own service start.
		shadowOf(app).clearStartedServices();

		WidgetToggleTest.tap(app, shadowOf(widgets).getViewFor(watch).findViewById(R.id.widgetWatchBg));
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// An update broadcast followed by a rebuild from the last views must keep the dial as the
		// tick drew it, with no new tick in between.
		new WidgetWatch().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {watch}));
		// The home screen may build the watch again from the views it was last given.
		shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(watch);
		assertDrawn(watch(watch), 4, true, -45);
	}

	@Test
	public void theAlarmAndTheServiceStopWithTheLastWatchOfBothKinds() throws Exception {
		int watch = shadowOf(widgets).createWidget(WidgetWatch.class, R.layout.widget);
		int full = shadowOf(widgets).createWidget(WidgetWatchFull.class, R.layout.widget);
		// The shadow's private map of placed widgets is taken so a removal can be played: the host
		// drops the widget before the provider is told.
		Map<Integer, ?> placed = ReflectionHelpers.getField(shadowOf(widgets), "widgetInfos");

		// The phone's part of a removal: the host drops the watch, the provider hears it has none left.
		placed.remove(watch);
		new WidgetWatch().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// The full watch is still placed, so disabling the plain kind keeps both the alarm and the
		// service.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNull(shadowOf(app).getNextStoppedService());
		placed.remove(full);
		new WidgetWatchFull().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// With no watch of either kind left, the alarm is cancelled and BatteryService is stopped.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		shadowOf(widgets).createWidget(WidgetWatch.class, R.layout.widget);
		// Placing a watch again schedules a new alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void channelsAndFrequenciesMapBothWays() {
		// Channel 1 is 2412 MHz and each further channel adds 5 MHz, except channel 14 at 2484
		// MHz; 2437 = 2412 + 5 * 5 maps back to channel 6.
		assertEquals(2412, (int) WidgetWatch.getFrequencyFromChannel(1));
		assertEquals(2484, (int) WidgetWatch.getFrequencyFromChannel(14));
		assertEquals(6, WidgetWatch.getChannelFromFrequency(2437));
		// 5180 MHz lies outside the 2.4 GHz channels, so -1 comes back.
		assertEquals(-1, WidgetWatch.getChannelFromFrequency(5180));
	}

	@Test
	public void storeGivesTheTimeAndTheDialAngles() {
		Store store = Store.getInstance();
		// At 15:30:45: 3 * 30 + 30 / 2 = 105 for the 12-hour hand, 15 * 15 = 225 on the 24-hour
		// dial, 30 * 6 = 180 for minutes and 45 * 6 = 270 for seconds.
		store.setDate(new GregorianCalendar(2026, 0, 1, 15, 30, 45).getTime());
		assertEquals("15:30", store.getTimeString());
		assertEquals(105, store.getHourAngle());
		assertEquals(225, store.get24HourAngle());
		assertEquals(180, store.getMinuteAngle());
		assertEquals(270, store.getSecondsAngle());

		// 9:20 gives 9 * 30 + 20 / 2 = 280 and 9 * 15 = 135, and the hour is zero-padded in the
		// string.
		store.setDate(new GregorianCalendar(2026, 0, 1, 9, 20, 0).getTime());
		assertEquals("09:20", store.getTimeString());
		assertEquals(280, store.getHourAngle());
		assertEquals(135, store.get24HourAngle());
	}
}
