/*
 * Runs a small tools screen and also serves as the configuration step for a home-screen widget.
 * onCreate reads the widget id extra. With a valid id it sets the wallpaper, starts BatteryService
 * and returns RESULT_OK at once; with no extras it builds the tools screen through
 * showPopupWindow. Every button on that screen goes through one listener to onButtonClick, which
 * either toggles the camera flash or launches maps, system settings, photo or video capture and
 * then closes. The flash state lives in static fields (camera, flashLightIsOn, count), so it
 * outlives this activity instance, and on motorola devices onFlash and offFlash use DroidLED
 * instead of the camera.
 */
package com.belmerex;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belmerex.service.BatteryService;
import com.belmerex.src.data.GradientColor;
import com.belmerex.src.data.Store;
import com.belmerex.src.utils.DroidLED;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BelmeRexSettings extends Activity {
	/**
	 * Request code passed with both capture intents in onButtonClick; PHOTO_CAPTURED holds the
	 * same value.
	 */
	public static int VIDEO_CAPTURED = 1;
	public static int PHOTO_CAPTURED = 1;
	/**
	 * Background colours for the tools body, set to the first AllGradients entry on each
	 * showPopupWindow call.
	 */
	private static GradientColor bgGradient = null;
	/**
	 * While 0, the next onFlash forces the flash off and starts the preview before choosing a
	 * mode. Only the autofocus callback on devices without torch mode sets it to 1, and offFlash
	 * puts it back to 0.
	 */
	private static int count = 0;
	/**
	 * Lowercased Build.MANUFACTURER, filled in onCreate; onFlash and offFlash test it for
	 * "motorola" to choose DroidLED over the camera.
	 */
	public static String manufacturer = "";
	/**
	 * The open camera, static so it is shared across instances; null whenever no camera is held,
	 * which onFlash uses to decide whether to open one.
	 */
	public static Camera camera = null;
	/**
	 * Read by onButtonClick to decide whether the flash button calls onFlash or offFlash.
	 */
	public static Boolean flashLightIsOn = false;
	private PopupWindow popUp;
	private LinearLayout popUpLayout;
	/**
	 * Holds the value from getAppWidgetIdExtra; -100 means the launch intent had no extras.
	 */
	private int mAppWidgetId = 0;
	View.OnClickListener listener = null;
	private final Handler handler = new Handler();
	private HashMap<Integer, Animation> animations = new HashMap<Integer, Animation>();

	/**
	 * Builds a new list on every call, each entry a GradientColor made from two packed colour
	 * ints; this class only ever reads entry 0.
	 */
	private static final ArrayList AllGradients() {
		ArrayList<GradientColor> lst = new ArrayList<GradientColor>();
		lst.add(new GradientColor(0x4AC6EE00, 0x2299C200));
		lst.add(new GradientColor(0xFFCE2029, 0xFF9E030B));
		lst.add(new GradientColor(0xFF94121C, 0xFF6E060D));
		lst.add(new GradientColor(0xFFA32A00, 0xFF891700));
		lst.add(new GradientColor(0xFFE34234, 0xFFAD2416));
		lst.add(new GradientColor(0xFFFF2600, 0xFFBF1D00));
		lst.add(new GradientColor(0xFFFF0038, 0xFFBF002A));
		lst.add(new GradientColor(0xFFFF4E00, 0xFFC72B00));
		lst.add(new GradientColor(0xFFE85C12, 0xFFB53300));
		lst.add(new GradientColor(0xFFFF7518, 0xFFAA3E00));
		lst.add(new GradientColor(0xFFFF8F00, 0xFFF26C0D));
		lst.add(new GradientColor(0xFFFF9F00, 0xFFF27500));
		lst.add(new GradientColor(0xFFFF8249, 0xFFF06937));
		lst.add(new GradientColor(0xFFD06A3E, 0xFFB55632));
		lst.add(new GradientColor(0xFF964B00, 0xFF713A00));
		lst.add(new GradientColor(0xFF703422, 0xFF521C13));
		lst.add(new GradientColor(0xFF8C3611, 0xFF69270D));
		lst.add(new GradientColor(0xFF633826, 0xFF4F1A03));
		lst.add(new GradientColor(0xFF73420E, 0xFF593000));
		lst.add(new GradientColor(0xFF956642, 0xFF704D32));
		lst.add(new GradientColor(0xFFC18E60, 0xFF996A3D));
		lst.add(new GradientColor(0xFFD27F29, 0xFFA65C11));
		lst.add(new GradientColor(0xFFFFB300, 0xFFED7710));
		lst.add(new GradientColor(0xFFFFD900, 0xFFFFA400));
		lst.add(new GradientColor(0xFFFFCA1D, 0xFFF5A71C));
		lst.add(new GradientColor(0xFFFFF300, 0xFFFFD400));
		lst.add(new GradientColor(0xFFD4DE1B, 0xFFB5BF07));
		lst.add(new GradientColor(0xFFC1F900, 0xFF9FDE23));
		lst.add(new GradientColor(0xFF9CC925, 0xFF7BA60D));
		lst.add(new GradientColor(0xFF6C8B1B, 0xFF57730E));
		lst.add(new GradientColor(0xFF697800, 0xFF4A5200));
		lst.add(new GradientColor(0xFF515918, 0xFF343B04));
		lst.add(new GradientColor(0xFF5BA825, 0xFF377D00));
		lst.add(new GradientColor(0xFF49B700, 0xFF378900));
		lst.add(new GradientColor(0xFF1C881C, 0xFF156615));
		lst.add(new GradientColor(0xFF007E3E, 0xFF005B2A));
		lst.add(new GradientColor(0xFF009876, 0xFF007259));
		lst.add(new GradientColor(0xFF00B3A2, 0xFF009488));
		lst.add(new GradientColor(0xFF338594, 0xFF006779));
		lst.add(new GradientColor(0xFF0095B7, 0xFF007089));
		lst.add(new GradientColor(0xFF00AEEF, 0xFF0090BF));
		lst.add(new GradientColor(0xFF21D1F7, 0xFF00A2D9));
		lst.add(new GradientColor(0xFF3794DD, 0xFF136DB5));
		lst.add(new GradientColor(0xFF0064BF, 0xFF004F96));
		lst.add(new GradientColor(0xFF3983B6, 0xFF246594));
		lst.add(new GradientColor(0xFF0085FF, 0xFF0064BF));
		lst.add(new GradientColor(0xFF2870E3, 0xFF1E54AA));
		lst.add(new GradientColor(0xFF003494, 0xFF00205D));
		lst.add(new GradientColor(0xFF481884, 0xFF33036E));
		lst.add(new GradientColor(0xFF7C279B, 0xFF5D1D74));
		lst.add(new GradientColor(0xFFCE3C92, 0xFFAB156D));
		lst.add(new GradientColor(0xFFFFAAC9, 0xFFCC7695));
		lst.add(new GradientColor(0xFFFF95A3, 0xFFD9737F));
		lst.add(new GradientColor(0xFFFB5589, 0xFFC43B67));
		lst.add(new GradientColor(0xFFF42376, 0xFFD02261));
		lst.add(new GradientColor(0xFFFF308F, 0xFFBF246B));
		lst.add(new GradientColor(0xFFE33E61, 0xFFB3213E));
		return lst;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, which showPopupWindow calls later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		manufacturer = Build.MANUFACTURER.toLowerCase();
		mAppWidgetId = getAppWidgetIdExtra();		
		// Example: a start with no extras gives -100 and takes the popup branch, while a widget
		// host passing id 7 passes both tests and takes the wallpaper path. Extras without a valid
		// id give INVALID_APPWIDGET_ID (0), so neither branch runs.
		if (mAppWidgetId > -100 ) {
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			WallpaperManager instance = WallpaperManager
					.getInstance(getApplicationContext());
			try {
				// A failed wallpaper write is only logged; the widget setup continues and still
				// reports success.
				instance.setResource(R.drawable.var_1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			startService(new Intent(this, BatteryService.class));
			Intent result = new Intent();
			result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// Returning RESULT_OK with the same id tells the widget host that configuration
			// succeeded, so the widget is kept.
			setResult(RESULT_OK, result);
			finish();
		}}	
		else{
			  showPopupWindow();																					  		
		}
		
		// Runs on every path, so on the widget path the service is started a second time.
		startService(new Intent(this, BatteryService.class));

	} 

	/**
	 * Each call flips this screen's popup between shown and dismissed. The shared Store flag
	 * records which state it is in.
	 */
	private void showPopupWindow () {
		// The layout is set again on each call, so the button lookups below always find views from
		// this layout.
		setContentView(R.layout.tab_tools);
		 // The popup and its empty layout are created once per activity instance and reused by
		 // later calls.
		 if (popUpLayout == null) {
			popUpLayout = new LinearLayout(this);
		}
		if (popUp == null) {
			popUp = new PopupWindow(this);
			// Fixed size of 300 by 300 pixels, with no background drawable.
			popUp.setHeight (300);
			popUp.setWidth (300);
			popUp.setContentView(popUpLayout);
			popUp.setBackgroundDrawable(null);
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		final int height = displaymetrics.heightPixels;
		final int width = displaymetrics.widthPixels;
		if (!popUp.isShowing()) {
			// The offsets are a quarter of the screen size, applied relative to the centre
			// gravity. The popup needs the screen's window, so it is shown once that is attached.
			final View anchor = getWindow().getDecorView();
			anchor.post(new Runnable() {
				public void run() {
					popUp.showAtLocation(anchor, Gravity.CENTER, width / 4, height / 4);
					popUp.update();
				}
			});
			// Set as soon as the show is queued, before the posted runnable actually runs.
			Store.getInstance().popupInUse = true;
		} else {
			popUp.dismiss();
			Store.getInstance().popupInUse = false;
		}			
		// One listener serves all six buttons; onButtonClick tells them apart by view id.
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				onButtonClick(v);
			}
		};		
		// Always the first entry, so the background is the same on every call.
		bgGradient = (GradientColor) AllGradients().get(0);
		RelativeLayout toolsBody = (RelativeLayout) findViewById(R.id.toolsBody);
		toolsBody.setBackgroundDrawable(NewGradient(bgGradient));
		ImageButton flash = (ImageButton) findViewById(R.id.flashLightButton);
		// Each button is wired only if the layout has it, so a layout missing one of these ids
		// does not throw.
		if (flash != null)
			flash.setOnClickListener(listener);
		ImageButton exit = (ImageButton) findViewById(R.id.closeButton);
		if (exit != null)
			exit.setOnClickListener(listener);
		ImageButton settings = (ImageButton) findViewById(R.id.goToSettingsButton);
		if (settings != null)
			settings.setOnClickListener(listener);
		ImageButton video = (ImageButton) findViewById(R.id.videoButton);
		if (video != null)
			video.setOnClickListener(listener);
		ImageButton photo = (ImageButton) findViewById(R.id.photoButton);
		if (photo != null)
			photo.setOnClickListener(listener);
		ImageButton maps = (ImageButton) findViewById(R.id.mapsButton);
		if (maps != null)
			maps.setOnClickListener(listener);		
	}	
	
	/**
	 * Returns -100 when the intent has no extras at all, and INVALID_APPWIDGET_ID when extras
	 * exist without the id key; onCreate tells the two cases apart by comparing against -100.
	 */
	private int getAppWidgetIdExtra() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		return extras != null
				? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID)
				: -100;
		
	}

	 @Override
	 public void onResume() {
	 super.onResume();
	 }
	 
	 /**
	  * True when the package manager finds the name; NameNotFoundException means no such package
	  * is installed.
	  */
	 public boolean isPackageExists(String targetPackage){ 
		    boolean res=false;
		    PackageManager pm=getPackageManager();
		    try {
		        pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
		        res=true;
		    } catch (PackageManager.NameNotFoundException e){
		        res=false;
		    }
		    return res; 
		}

		/**
		 * Turns the flash on. On a motorola device it uses DroidLED and sets flashLightIsOn only
		 * if enable did not throw. On other devices it opens the camera when none is held, and it
		 * returns without changing any state if the camera reports no flash modes.
		 */
		public void onFlash() {
			if (manufacturer.contains("motorola")) {
				try {
					new DroidLED().enable(true);
					flashLightIsOn = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				
			  if(camera == null){
					try {
						camera = Camera.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (camera != null) {
					Camera.Parameters params = camera.getParameters();
					List<String> flashModes = params.getSupportedFlashModes();
					if(flashModes == null) {
					    return;
					}
					if(count == 0){
						
						params.setFlashMode(Parameters.FLASH_MODE_OFF);  
						camera.setParameters(params); 
						camera.startPreview();
					}
					
					// params still holds any mode set just above, so after the forced off this
					// reads FLASH_MODE_OFF and the mode is chosen below.
					String flashMode = params.getFlashMode();
					
					// If torch mode is already set, nothing is changed.
					if(!Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
						
					    if(flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
					        params.setFlashMode(Parameters.FLASH_MODE_TORCH);					        	
					        camera.setParameters(params);
					    }
					    else{					    	
					    	  // Without torch support, the flash is set to on and an autofocus is
					    	  // run. Its callback sets count to 1, so later calls skip the
					    	  // forced-off step.
					    	  params.setFlashMode(Parameters.FLASH_MODE_ON);
							  camera.setParameters(params);
							  try {								
									camera.autoFocus(new Camera.AutoFocusCallback() {								        								   
											@Override public void onAutoFocus(boolean success, android.hardware.Camera camera) {
																								
												count = 1;
										       }
								        });
								 } catch (Exception e) {
										e.printStackTrace();
								}	
					    }
					} 
				}			  
			} if(camera != null){
				flashLightIsOn = true;
			 }
		}

		/**
		 * Stops the preview and releases the camera, so that other apps can open it. The next
		 * onFlash opens it again, and resetting count makes it repeat the off-and-preview step.
		 */
		public void offFlash() {
			if (manufacturer.contains("motorola")) {
				try {
					new DroidLED().enable(false);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if(camera != null){
					count = 0;
					camera.stopPreview();
					camera.release();
					camera = null;
					
				} 
			}
			// Cleared even when DroidLED.enable threw, so the next flash press calls onFlash
			// again.
			flashLightIsOn = false;
		}
		/**
		 * Another way to light the flash. It opens the camera only if the device reports a flash,
		 * prefers torch over on, and starts the preview. Any exception releases the camera, clears
		 * the field and shows a short toast.
		 */
		public void flashLightOn() {
		      
		      try {
		        if (getPackageManager().hasSystemFeature(
		                    PackageManager.FEATURE_CAMERA_FLASH)) {
		              camera = Camera.open();
		              Parameters p = camera.getParameters();
		              List<String> pList = camera.getParameters().getSupportedFlashModes();
		              List<String> focusList = camera.getParameters().getSupportedFocusModes();
		              // The mode changes only when the camera reports a current flash mode; if
		              // neither torch nor on is supported, the existing mode is kept.
		              if (p.getFlashMode() != null) {
		                  if (pList.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
		                      p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		                  } else if (pList.contains(Camera.Parameters.FLASH_MODE_ON))  {
		                      p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		                  }
		              }                    
		                    
		              camera.setParameters(p);

		              camera.startPreview();

		              if(!pList.contains(Camera.Parameters.FLASH_MODE_TORCH) ) {
		                  // Without torch mode the flash is kept lit by restarting autofocus
		                  camera.autoFocus(new Camera.AutoFocusCallback() {

		                        @Override
		                        public void onAutoFocus(boolean success, Camera focusedCamera) {
		                             // Passing this same callback back repeats the cycle until the
		                             // camera is stopped or released.
		                             focusedCamera.autoFocus(this);
		                        }
		                   });
		              }
		        }
		      } catch (Exception e) {
		        if (camera != null) {
		          camera.release();
		          camera = null;
		        }
		        e.printStackTrace();
		        Toast.makeText(this, "Exception flashLightOn()", Toast.LENGTH_SHORT).show();
		      }
		      
		    }	
		
		/**
		 * Stops the preview and releases the camera opened by flashLightOn when the device has a
		 * flash; any exception releases it, clears the field and shows a toast.
		 */
		public void flashLightOff() {
		      
		      try {
		        if (getPackageManager().hasSystemFeature(
		                    PackageManager.FEATURE_CAMERA_FLASH)) {
		          
		              camera.stopPreview();
		              camera.release();
		              camera = null;

		        }
		      } catch (Exception e) {
		        if (camera != null) {
		          camera.release();
		          camera = null;
		        }
		        e.printStackTrace();
		        Toast.makeText(this, "Exception flashLightOff", Toast.LENGTH_SHORT).show();
		      }
		      
		    }

		/**
		 * The flash button toggles according to flashLightIsOn and the close button only finishes.
		 * The other four buttons start another activity and then finish this one at once.
		 */
		private void onButtonClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.flashLightButton:
				if (!flashLightIsOn) {
					onFlash();
				} else {
					offFlash();
				}		
				break;
			case R.id.mapsButton:
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps"));
				startActivity(i);	
				finish();
				break;
			case R.id.goToSettingsButton:
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivityForResult(intent, 0);		
				finish();
				break;
			case R.id.photoButton:
			 	Intent takePhotoIntent = new Intent(
			 			MediaStore.ACTION_IMAGE_CAPTURE);
			 			startActivityForResult(takePhotoIntent, VIDEO_CAPTURED);
			 			finish();
			 			break;
			case R.id.videoButton:
			 	Intent takeVideoIntent = new Intent(
			 			MediaStore.ACTION_VIDEO_CAPTURE);
			 			startActivityForResult(takeVideoIntent, VIDEO_CAPTURED);
			 			finish();
				break;
			case R.id.closeButton:
				finish();
				break;
			}

		}
		/**
		 * Builds a two-stop gradient that runs from the top-right corner to the bottom-left, start
		 * colour first.
		 */
		public static GradientDrawable NewGradient(GradientColor gc) {
			return new GradientDrawable(
					GradientDrawable.Orientation.TR_BL, new int[] { gc.getStartColor(), gc.getEndColor() }
			);
		}
}
