/*
 * Stops the shake service when run; Setting posts it 200 ms after its own immediate stop request.
 */
package com.lorrorio.shakeflashlight;

import android.content.Intent;

/**
 * Stops the EverRuningService class.
 * 
 */
class StopServiceRunnable implements Runnable {
	final Setting setting;

	StopServiceRunnable(Setting owner) {
		setting = owner;
	}

	public void run() {
		Intent shakerService = new Intent(setting, EverRuningService.class);
		setting.stopService(shakerService);
	}
}
