/*
 * Runs on the UI thread on each timer tick and applies a change in the activity's flashOn flag. It
 * updates the switch image and FlashState, then either starts a flash thread with timing taken
 * from wheelValue or asks the running one to stop, and plays the toggle sound. A tick with no
 * change only refreshes the surface holder.
 */
package com.lorrorio.shakeflashlight;

import android.media.MediaPlayer;

class ToggleRunnable implements Runnable {
	
	final UiTimerTask task;

	ToggleRunnable(UiTimerTask timertask) {
		task = timertask;
	}
	
	public void run() {
		FlashState.source = TriggerMode.BUTTON;
		// This is done before any thread is started below, so a thread started on this tick gets
		// the current holder.
		if (FlashActivity.previewHolder != null) {
			FlashActivity.flashController.setSurfaceHolder(FlashActivity.previewHolder);
		}
		if (FlashActivity.flashWasOn != FlashActivity.flashOn) {
			if (FlashActivity.flashOn) {
				FlashActivity.pickupSwitch.stateDrawable = FlashActivity.onDrawable;
				FlashState.state = LightState.ON;
				FlashActivity.flashThread = new Thread(FlashActivity.flashController);
				FlashActivity.flashThread.start();
				FlashActivity.flashPending = false;

				// Same formula as the frequency slider: wheelValue 4 gives 250 ms on and 250 ms
				// off, and 0 means constant light.
				if (FlashActivity.wheelValue > 0) {

					long onTime = (1000 / FlashActivity.wheelValue);

					if (FlashActivity.flashController != null) {
						FlashActivity.flashController.onTime = (int) onTime;
						FlashActivity.flashController.offTime = (int) onTime;
						FlashActivity.flashController.constantOn = false;
					}

				}

				if (FlashActivity.wheelValue == 0) {
					if (FlashActivity.flashController != null) {
						FlashActivity.flashController.constantOn = true;
					}
				}
			} else {
				FlashActivity.pickupSwitch.stateDrawable = FlashActivity.offDrawable;
				FlashState.state = LightState.OFF;
				// The off branch only sets stopRequested, and the flash thread is left to end
				// itself.
				FlashActivity.flashPending = true;
				FlashActivity.flashController.stopRequested = true;
			}
			FlashActivity.pickupSwitch.invalidate();
			// Recording the applied state makes later ticks skip this block until flashOn changes
			// again.
			FlashActivity.flashWasOn = FlashActivity.flashOn;
			// The toggle sound plays only when soundState is "On". A sound that is still playing
			// is stopped, and the old player is released before a new one starts.
			if (FlashActivity.soundState.equals("On")) {
				if (FlashActivity.soundPlayer.isPlaying()) {
					FlashActivity.soundPlayer.stop();
					FlashActivity.soundPlayer.release();
					FlashActivity.soundPlayer = MediaPlayer.create(
							task.activity, R.raw.sound_toggle);
					FlashActivity.soundPlayer.start();
				} else {

					FlashActivity.soundPlayer.release();
					FlashActivity.soundPlayer = MediaPlayer.create(
							task.activity, R.raw.sound_toggle);
					FlashActivity.soundPlayer.start();
				}

			}

		}
	}
}
