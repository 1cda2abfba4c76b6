/*
 * Static light state and trigger source shared by shake, button and widget code.
 */
package com.lorrorio.shakeflashlight;

public class FlashState {

	public static TriggerMode source = TriggerMode.BUTTON;
	public static LightState state = LightState.OFF;

	public static LightState getState() {
		return state;
	}
}
