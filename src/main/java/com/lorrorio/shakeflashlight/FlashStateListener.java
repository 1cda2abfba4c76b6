/*
 * Lets a listener act on a switch tap before the switch changes its own checked state.
 */
package com.lorrorio.shakeflashlight;

/**
 * Told by MySwitchVertical of the value a tap is about to give it.
 */
public interface FlashStateListener {
	void onChangeAttempt(boolean newValue);
}
