package com.belmerex.src.utils;

import android.hardware.Camera;

/**
 * Switches the flash LED through the camera's torch mode. The opened camera is static: callers
 * make a new instance for every switch, and the LED stays lit between them.
 */
public class DroidLED {
	private static Camera camera = null;

	public void enable(boolean on) {
		if (on) {
			// Opened once and reused while lit. Turning off releases it, so the next enable opens
			// it again.
			if (camera == null) {
				camera = Camera.open();
			}
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
		} else if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
