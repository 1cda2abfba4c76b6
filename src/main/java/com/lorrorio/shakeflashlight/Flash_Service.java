/*
 * Service that owns a CameraTorch bound to the surface of a tiny overlay window and switches it on
 * or off for each start command. onCreate adds a 1 dp square SurfaceView as an overlay and builds
 * the torch on its holder. onStartCommand reads the "Status" extra, switches the torch, records
 * the result in FlashState and dispatches it to the GUI, then stops the service after turning off.
 * onDestroy releases the camera and removes the overlay if it was attached.
 */
package com.lorrorio.shakeflashlight;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

public class Flash_Service extends Service implements SurfaceHolder.Callback {
	
	WindowManager windowManager;

	WindowManager.LayoutParams ovarlayParams;

	SurfaceView ovarlayView;
	
	public static boolean running = false ;

	SurfaceHolder surfaceHolder;

	CameraTorch previewCamera;

	

	/**
	 * Scales by densityDpi / 160. For example, 1 dp gives 1 px at 160 dpi and 3 px at 480 dpi. The
	 * caller's int cast truncates any fraction.
	 */
	public static float dpToPx(float dp, Context context) {
		return (dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		

		super.onCreate();
		// Any failure here, such as addView being refused, only shows a toast. previewCamera then
		// stays null, which onStartCommand and onDestroy both check.
		try {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

			ovarlayView = new SurfaceView(this);

			surfaceHolder = ovarlayView.getHolder();

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					(int) Flash_Service.dpToPx(1.0f,
							this), (int) Flash_Service.dpToPx(1.0f,
							this));

			ovarlayView.setLayoutParams(params);

			// A 1x1 overlay surface keeps the camera preview alive while the app is in the background
			ovarlayParams = new WindowManager.LayoutParams(
					(int) Flash_Service.dpToPx(1.0f,
							this), (int) Flash_Service.dpToPx(1.0f,
							this), Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
							? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE),
					PixelFormat.TRANSLUCENT);

			// With top-left gravity, x and y are pixel offsets from that corner, placing the
			// overlay at the left edge 600 px down.
			ovarlayParams.gravity = Gravity.LEFT | Gravity.TOP;
			ovarlayParams.x = 0;
			ovarlayParams.y = 600;

			ovarlayView.setOnTouchListener(new OverlayTouchListener(this));

			windowManager.addView(ovarlayView, ovarlayParams);
			surfaceHolder = ovarlayView.getHolder();
			previewCamera = new CameraTorch(surfaceHolder);
		} catch (Exception ex) {
			Toast.makeText(this, "Error in Service", Toast.LENGTH_SHORT).show();
		}

		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		
		if (previewCamera != null)
			previewCamera.releaseCamera();

		
		// Only an overlay that was added has a parent; a refused one is not removed.
		if (ovarlayView != null && ovarlayView.getParent() != null)
			windowManager.removeView(ovarlayView);
		
	

	}

	/**
	 * A missing extra counts as off. Turning off calls stopSelf, whose onDestroy releases the
	 * camera. A failure, including a null intent, is caught, and START_NOT_STICKY keeps the system
	 * from recreating the service after a kill.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		
		try {

			boolean status = intent.getBooleanExtra("Status", false);
			if (status) {
				if (previewCamera != null) {
					
						previewCamera.turnOn();
					 
				}
				// The shared state is updated even when no torch was built, so the GUI follows the
				// request in either case.
				FlashState.state = LightState.ON;
				LightDispatcher.dispatchGuiStatus(this, status);
			} else {
				if (previewCamera != null) {
					previewCamera.turnOff();
				}
				FlashState.state = LightState.OFF;
				LightDispatcher.dispatchGuiStatus(this, status);
				stopSelf();

			}
			
		} catch (Exception e) {
			e.toString();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
		previewCamera.setSurfaceHolder(surfaceHolder);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

}
