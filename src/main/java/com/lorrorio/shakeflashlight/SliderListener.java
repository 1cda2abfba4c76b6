/*
 * Receives each value only after HorizontalWheel has clamped it to 0..max.
 */
package com.lorrorio.shakeflashlight;

/**
 * Told by HorizontalWheel of each new value a drag gives it.
 */
public interface SliderListener {
	void onValueChanged(float value);
}
