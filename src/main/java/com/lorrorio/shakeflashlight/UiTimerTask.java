/*
 * Timer callback that hands each tick to the UI thread as a ToggleRunnable.
 */
package com.lorrorio.shakeflashlight;

import java.util.TimerTask;

class UiTimerTask extends TimerTask {
	final FlashActivity activity;

	UiTimerTask(FlashActivity owner) {
		super();
		activity = owner;
	}

	public void run() {
		activity.runOnUiThread(new ToggleRunnable(this));
	}
}
