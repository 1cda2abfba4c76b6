/*
 * Its values go into the static FlashState.source, as widgetReceiver sets WIDGED.
 */
package com.lorrorio.shakeflashlight;

/**
 * What made the last light change: the main switch, a shake or the widget.
 */
public enum TriggerMode {
	BUTTON, SHAKE, WIDGED;
}
