package com.belmerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.belmerex.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: surefire's default includes skip it, and `mvn -q test -Dtest=Launch`
 * runs it. Robolectric plays the phone; this class does only the phone's part: it opens the app
 * from the launcher, places the three widgets through the AppWidgetManager as a home screen does, runs the service that the app
 * started, sends one battery broadcast and fires the alarm once, then saves what shows as PNGs
 * under target/launch/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File("target/launch");
		// mkdirs gives false when the folder already exists. The result is ignored either way.
		dir.mkdirs();

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		BelmeRexSettings tools = Robolectric.buildActivity(BelmeRexSettings.class, launcher).setup().get();
		// 0, 0: setup() has already laid the decor view out at screen size.
		save(tools.getWindow().getDecorView(), 0, 0, new File(dir, "tools.png"));

		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int toggle = shadowOf(widgets).createWidget(WidgetToggle.class, R.layout.widget_toogle_layout);
		int watch = shadowOf(widgets).createWidget(WidgetWatch.class, R.layout.widget);
		int watchFull = shadowOf(widgets).createWidget(WidgetWatchFull.class, R.layout.widget);
		// Idling runs the provider broadcasts that placing widgets posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		// The service runs only if a provider asked for it. buildService stands in for the system
		// starting it.
		if (shadowOf(app).getNextStartedService() != null) {
			Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
		}
		// Sticky, so a receiver registered later still gets it. 80 of 100 gives 80%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// One tick of the alarm the watches scheduled, so they draw with the charge just set.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		// The toggle row gets 640 px of width and its content's height. The watches are drawn
		// square at 500.
		save(shadowOf(widgets).getViewFor(toggle), 640, 0, new File(dir, "widget_toggle.png"));
		save(shadowOf(widgets).getViewFor(watch), 500, 500, new File(dir, "widget_watch.png"));
		save(shadowOf(widgets).getViewFor(watchFull), 500, 500, new File(dir, "widget_watch_full.png"));
	}

	/** Lays the view out at the given size (0: as the screen or its content needs) and saves it. */
	private static void save(View view, int width, int height, File file) throws Exception {
		if (width > 0) {
			// Width is exact. Height is exact too, or unspecified so the view takes what its
			// content needs.
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height > 0
					? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// Zero width or height makes createBitmap throw, so the view must have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
