package com.lorrorio.shakeflashlight;

import android.content.Intent;
import android.widget.SeekBar;

/**
 * Used by the settings class. 
 * Actives each time the user stops
 * touching the sensativity slider.
 * 
 */
class ProgressListener implements SeekBar.OnSeekBarChangeListener {
	final Setting setting;

	ProgressListener(Setting owner) {
		setting = owner;
	}

	/**
	 * Intermediate values are ignored. Only the value at touch release is stored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Saves the new sensitivity and restarts the
	 * service so that it reloads it.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Put the new value in the preferences.
		setting.progressMap.put("Progress", seekBar.getProgress());
		// Saved at once because ShakeDetector reads the sensitivity from preferences only when it
		// is created.
		setting.saveProgress(setting.progressMap);
		// Stopping and then starting the service builds a new detector with the saved value.
		Intent shakerServie = new Intent(setting,
				EverRuningService.class);
		// Stop the service.
		setting.stopService(shakerServie);
		// Start the service so that it loads the new preferences.
		setting.startService(shakerServie);
		setting.startService(shakerServie);
	}

}
