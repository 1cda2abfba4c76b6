/*
 * The two light states passed to LightDispatcher and stored in FlashState.
 */
package com.lorrorio.shakeflashlight;

public enum LightState {
	ON, OFF;
}
