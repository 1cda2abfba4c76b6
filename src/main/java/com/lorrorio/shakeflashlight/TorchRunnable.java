package com.lorrorio.shakeflashlight;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * This class is responsible for toggling the
 * LED on and off in different time intervals.
 * Implemented as a singleton.
 * 
 */
public class TorchRunnable implements Runnable {
	/**
	 * Lazy singleton with no locking. After resetInstance, the next getInstance builds a new
	 * object.
	 */
	private static TorchRunnable instance = null;

	public volatile FlashActivity activity;
	public volatile boolean stopRequested = false;
	public volatile boolean constantOn = false;
	public volatile boolean running = false;
	/**
	 * Blink timing in milliseconds: the light is on for onTime, then off for offTime.
	 */
	public volatile int onTime = 10;
	public volatile int offTime = 500;
	public volatile String errorMessage = "";
	SurfaceHolder surfaceHolder;

	protected TorchRunnable() {
	}

	public static TorchRunnable getInstance() {
		if (instance == null) {
			instance = new TorchRunnable();
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	/**
	 * This method is the main method
	 * that actually toggles the camera flash
	 * on and off.
	 */
	@Override
	public void run() {
		try {
			// A call made while a loop is already running returns immediately.
			if (!running) {
				stopRequested = false;
				running = true;
				Camera cam = Camera.open();
				// Both parameter sets are prepared once, so each cycle only applies one of them.
				final Camera.Parameters on = cam
						.getParameters();
				final Camera.Parameters off = cam
						.getParameters();
				on.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				off.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				try {

					if (surfaceHolder != null) {
						cam.setPreviewDisplay(surfaceHolder);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				while (!stopRequested) {
					try {
						// constantOn and the timings are volatile and read on every pass, so
						// changes from other threads apply on the next cycle.
						if (constantOn) {
							cam.setParameters(on);
							cam.startPreview();
						} else {
							cam.setParameters(on);
							cam.startPreview();
							Thread.sleep(onTime);
							cam.setParameters(off);
							Thread.sleep(offTime);

						}

					} catch (InterruptedException e) {
					} catch (RuntimeException e) {
						// A camera error ends the loop and leaves a message in errorMessage.
						stopRequested = true;
						errorMessage = "Error setting camera flash status. Your device may be unsupported.";

					}
				}
				// Reached once stopRequested is set. Clearing the flags lets a later run start a
				// new loop.
				cam.release();
				running = false;
				stopRequested = false;
			}
		} catch (Exception e) {
			// The camera could not be opened or read, so no loop runs; a later call may try again.
			running = false;
		}

	}
}
