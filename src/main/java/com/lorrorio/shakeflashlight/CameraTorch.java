package com.lorrorio.shakeflashlight;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 *  This version of the flashlight app uses the SDKs original
 *  Camera API.
 */
public class CameraTorch {

	private boolean torchOn;
	private Camera camera;
	Camera.Parameters parameters;
	SurfaceHolder surfaceHolder;

	/**
	 * If opening fails, camera stays null. turnOn and turnOff then fail inside their own catch
	 * blocks.
	 */
	CameraTorch(SurfaceHolder p_surface) {
		
		surfaceHolder = p_surface;
		try {
			camera = Camera.open();
			parameters = camera.getParameters();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parameters are reread on every switch-on. The preview is started after the torch mode is
	 * applied.
	 */
	public void turnOn() {
		try {
			torchOn = true;
			// Acquire the parameters from the camera.
			parameters = camera.getParameters();
			// Set the flash mode to torch.
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			// Store the new parameter config on the camera.
			camera.setParameters(parameters);
			// Try to bind the surface holder layer to the camera.
			try {

				if (surfaceHolder != null) {
					camera.setPreviewDisplay(surfaceHolder);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Start the camera preview.
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	/**
	 * Reuses the parameters from the last turnOn, or from the constructor.
	 */
	public void turnOff() {
		try {
			torchOn = false;
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			camera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * camera is set to null, so a repeat call does nothing. After release, turnOn and turnOff no
	 * longer work.
	 */
	protected void releaseCamera() {
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
