/*
 * Adds nothing to CompoundButton beyond the inflation constructor, so a tap flips its checked
 * state as CompoundButton itself does.
 */
package com.lorrorio.shakeflashlight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The settings screen's switch. Its android:button picture shows the checked state.
 */
public class MySwitch extends CompoundButton {

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
