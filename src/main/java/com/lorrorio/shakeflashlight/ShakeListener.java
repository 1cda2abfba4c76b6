package com.lorrorio.shakeflashlight;

/**
 * Listens for shake events. Notifies 
 * the controller if there are any.
 * 
 */
public interface ShakeListener {
	/**
	 * This method is triggered when a shake is detected.
	 * @param shakeCount The number of shakes in a row.
	 */
	void onShake(int shakeCount);
}
