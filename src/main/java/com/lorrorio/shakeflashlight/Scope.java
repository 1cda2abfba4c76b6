/*
 * LightDispatcher broadcasts for UNIVERSAL, updates the widget for LOCAL, and otherwise sets the
 * flash state.
 */
package com.lorrorio.shakeflashlight;

public enum Scope {
	LOCAL, UNIVERSAL, BACKGROUND;
}
