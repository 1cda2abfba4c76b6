/*
 * Flips the shared FlashState between ON and OFF for the widget's broadcast and hands the new
 * state to LightDispatcher, which carries it on toward the torch.
 */
package com.lorrorio.shakeflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the widget's COM_FLASHLIGHT click and flips the light, marked as a widget change.
 */
public class widgetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("COM_FLASHLIGHT")) {
			// Set before dispatch so whatever reacts to the new state sees the widget as its
			// cause.
			FlashState.source = TriggerMode.WIDGED;
			if (FlashState.getState() == LightState.ON) {
				FlashState.state = LightState.OFF;
			} else {
				FlashState.state = LightState.ON;
			}
			LightDispatcher.dispatchLightState(context, FlashState.getState());
		}
	}
}
