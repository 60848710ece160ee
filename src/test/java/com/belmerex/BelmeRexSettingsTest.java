/*
 * Drives the BelmeRexSettings activity in its two roles. Opened from the launcher, it shows the
 * tools screen, a popup and six buttons. Opened with a widget configure intent, it sets the
 * wallpaper, starts BatteryService and returns the widget id. Static flags in Store and
 * BelmeRexSettings are reset before each test, and the helpers build the activity through its
 * whole start-up, so each test sees it resumed.
 */
package com.belmerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.belmerex.service.BatteryService;
import com.belmerex.src.data.Store;
import com.belmerex.src.utils.DroidLED;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BelmeRexSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Static fields outlive a single test in the same Robolectric sandbox, so the popup flag, the
	 * shared camera and the flashlight flag are cleared here; otherwise a camera or flag left by
	 * one flashlight test could carry into the next.
	 */
	@Before
	public void freshProcess() {
		Store.getInstance().popupInUse = false;
		BelmeRexSettings.camera = null;
		BelmeRexSettings.flashLightIsOn = false;
	}

	private BelmeRexSettings start(Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so views are laid out and
		// the popup can show before the test looks at them.
		return Robolectric.buildActivity(BelmeRexSettings.class, intent).setup().get();
	}

	private BelmeRexSettings launcher() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private static Intent configure(Bundle extras) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtras(extras);
	}

	@Test
	public void launcherOpensTheToolsScreenWithItsGradientAndPopup() {
		BelmeRexSettings tools = launcher();

		assertTrue(Store.getInstance().popupInUse);
		GradientDrawable body = (GradientDrawable) tools.findViewById(R.id.toolsBody).getBackground();
		// The tools body's background must be a GradientDrawable holding exactly these two
		// colours, in this order.
		assertArrayEquals(new int[] {0x4AC6EE00, 0x2299C200}, body.getColors());
		for (int id : new int[] {R.id.flashLightButton, R.id.mapsButton, R.id.goToSettingsButton,
				R.id.photoButton, R.id.videoButton, R.id.closeButton}) {
			ImageButton button = tools.findViewById(id);
			assertTrue(button.isShown());
			assertNotNull(button.getDrawable());
		}
		assertFalse(tools.isFinishing());

		// Each launch shows its own popup, also while the flag is still set from the one before.
		for (int launch = 0; launch < 2; launch++) {
			// The shadow application tracks the most recently shown popup; on the second pass this
			// is the popup from the launch made inside the first pass.
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			assertNotNull(popup.getContentView());
			launcher();
			assertNotSame(popup, shadowOf(app).getLatestPopupWindow());
		}
	}

	@Test
	public void eachButtonOpensItsTargetAndCloses() {
		// Each row pairs a button with the action of the activity its click must start; the close
		// button starts none, so its expected action is null.
		Object[][] cases = {
				{R.id.mapsButton, Intent.ACTION_VIEW},
				{R.id.goToSettingsButton, Settings.ACTION_SETTINGS},
				{R.id.photoButton, MediaStore.ACTION_IMAGE_CAPTURE},
				{R.id.videoButton, MediaStore.ACTION_VIDEO_CAPTURE},
				{R.id.closeButton, null}};
		for (Object[] c : cases) {
			// A fresh launch for each button, since every click finishes the activity.
			BelmeRexSettings tools = launcher();
			tools.findViewById((Integer) c[0]).performClick();
			Intent opened = shadowOf(tools).getNextStartedActivity();
			// getNextStartedActivity returns null when nothing was started, which the close row
			// relies on.
			assertEquals(c[1], opened == null ? null : opened.getAction());
			assertTrue(tools.isFinishing());
		}
		BelmeRexSettings tools = launcher();
		tools.findViewById(R.id.mapsButton).performClick();
		// The maps button's intent carries this exact URL as its data.
		assertEquals("http://maps.google.com/maps", shadowOf(tools).getNextStartedActivity().getDataString());
	}

	@Test
	public void flashlightLightsAndStopsTheCamera() {
		View flash = launcher().findViewById(R.id.flashLightButton);

		// This camera lists no torch mode: the flash is switched on and kept lit by autofocus.
		flash.performClick();
		// The click leaves the opened camera in the static BelmeRexSettings.camera field, where
		// the test picks it up.
		Camera camera = BelmeRexSettings.camera;
		assertTrue(BelmeRexSettings.flashLightIsOn);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// The second click turns the light off: the flag drops, the preview stops and the camera
		// is released.
		flash.performClick();
		assertFalse(BelmeRexSettings.flashLightIsOn);
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());

		// This one lists torch mode.
		Camera.Parameters params = camera.getParameters();
		// getParameters hands out a Parameters object that is changed and written back; the next
		// click then finds torch in the supported list and picks FLASH_MODE_TORCH instead of
		// FLASH_MODE_ON.
		shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
		flash.performClick();
		// Read again, because this click opened a camera anew after the earlier one was released.
		camera = BelmeRexSettings.camera;
		assertTrue(BelmeRexSettings.flashLightIsOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		flash.performClick();
		assertFalse(BelmeRexSettings.flashLightIsOn);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void flashlightGoesThroughDroidLedOnMotorola() {
		String maker = Build.MANUFACTURER;
		// Build.MANUFACTURER is a static final field, so it is changed by reflection; the finally
		// block restores it so that later tests see the real value.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "motorola");
		try {
			View flash = launcher().findViewById(R.id.flashLightButton);
			flash.performClick();
			// DroidLED keeps its camera in a private static field; the reference is taken here
			// because enable(false) nulls that field after releasing the camera.
			Camera led = ReflectionHelpers.getStaticField(DroidLED.class, "camera");
			assertTrue(BelmeRexSettings.flashLightIsOn);
			// For this maker, the settings activity's own camera field stays unused.
			assertNull(BelmeRexSettings.camera);
			assertEquals(Camera.Parameters.FLASH_MODE_TORCH, led.getParameters().getFlashMode());
			assertTrue(shadowOf(led).isPreviewing());

			flash.performClick();
			assertFalse(BelmeRexSettings.flashLightIsOn);
			assertTrue(shadowOf(led).isReleased());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
		}
	}

	@Test
	public void configurationSetsTheWallpaperStartsTheServiceAndReturnsTheId() {
		Bundle extras = new Bundle();
		// The result intent must echo this id: 7 in, 7 out.
		extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		BelmeRexSettings config = start(configure(extras));

		assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.var_1));
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(config.isFinishing());
		// The configure path shows no popup, so the flag stays false.
		assertFalse(Store.getInstance().popupInUse);
	}

	@Test
	public void extrasWithoutAnIdConfigureNothing() {
		Bundle extras = new Bundle();
		// The bundle is not empty, yet it holds no widget id, so nothing must be configured.
		extras.putString("other", "value");
		BelmeRexSettings config = start(configure(extras));

		assertFalse(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.var_1));
		assertNull(shadowOf(config).getResultIntent());
		assertFalse(config.isFinishing());
		// No tools layout is inflated either, so the body view is absent.
		assertNull(config.findViewById(R.id.toolsBody));
		assertFalse(Store.getInstance().popupInUse);
	}

	@Test
	public void isPackageExistsKnowsInstalledPackagesOnly() {
		BelmeRexSettings tools = launcher();
		// The app's own package counts as installed; a made-up name does not.
		assertTrue(tools.isPackageExists(app.getPackageName()));
		assertFalse(tools.isPackageExists("com.belmerex.no.such.package"));
	}
}
