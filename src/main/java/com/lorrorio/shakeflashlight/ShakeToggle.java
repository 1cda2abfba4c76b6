package com.lorrorio.shakeflashlight;

import android.content.Context;
import android.os.Vibrator;

/**
 * Turns the light on and off when a shake
 * is detected. Will notify the controller of 
 * the change in light state.
 * 
 */
class ShakeToggle implements ShakeListener {
	final ShakeController controller;

	ShakeToggle(ShakeController owner) {
		controller = owner;
	}

	/**
	 * shakeCount is unused. Every reported shake flips the shared light state, tells the
	 * controller, then vibrates for 200 ms.
	 */
	public void onShake(int shakeCount) {
		FlashState.source = TriggerMode.SHAKE;
		if (FlashState.getState() == LightState.ON) {
			FlashState.state = LightState.OFF;

		} else {
			FlashState.state = LightState.ON;

		}

		controller.onLightChanged(FlashState.getState());
		((Vibrator) controller.context.getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(200L);
	}
}
