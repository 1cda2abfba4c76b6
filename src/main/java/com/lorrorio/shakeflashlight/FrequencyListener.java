/*
 * Maps the slider value to a flash frequency, sets the controller's on and off timing, and plays a
 * click sound when the whole-number step changes.
 */
package com.lorrorio.shakeflashlight;

import android.media.MediaPlayer;

class FrequencyListener implements SliderListener {
	final FlashActivity activity;

	FrequencyListener(FlashActivity owner) {
		activity = owner;
	}

	@Override
	public void onValueChanged(float value) {
		
		
		// Example: value 40 gives (90 - 40) / 10 = 5, so on and off times are 1000 / 5 = 200 ms;
		// value 90 gives 0, which means constant light.
		FlashActivity.wheelValue = (int) ((90 - value) / 10);
		if (FlashActivity.wheelValue > 0) {
			// Onetime should be = (1000 / wheelValue)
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

		// Comparing with lastWheelValue limits the label update and sound to step changes, not
		// every slider move.
		if (activity.lastWheelValue != FlashActivity.wheelValue) {

			activity.wheelText.setText(FlashActivity.wheelValue + "");
			activity.switchSound.stop();

			activity.switchSound.release();

			activity.switchSound = MediaPlayer.create(activity,
					R.raw.switch_sound_1);
			activity.switchSound.start();

		}

		activity.lastWheelValue = FlashActivity.wheelValue;
	}

}
