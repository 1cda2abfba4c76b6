/*
 * Draws one full-size drawable in place of CompoundButton's own drawing, so what shows is the
 * picture outside code assigned, not the checked flag. Its toggle first tells a FlashStateListener
 * the value it is about to take, letting the listener act before the flip.
 */
package com.lorrorio.shakeflashlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The main torch switch. It draws stateDrawable, which FlashActivity and ToggleRunnable set to the
 * on or off picture, and tells its listener of a tap before its checked state changes.
 */
public class MySwitchVertical extends CompoundButton {

	/**
	 * Package-private and set from outside; onDraw reads it afresh each frame, so a new picture
	 * appears once the view redraws.
	 */
	Drawable stateDrawable;
	private FlashStateListener changeAttemptListener;

	public MySwitchVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The switch starts off, so the off picture shows from the first frame.
		stateDrawable = context.getResources().getDrawable(R.drawable.off);
	}

	public void setOnChangeAttemptListener(FlashStateListener listener) {
		changeAttemptListener = listener;
	}

	@Override
	public void toggle() {
		if (changeAttemptListener != null) {
			// The negation of isChecked() is exactly the value super.toggle sets next.
			changeAttemptListener.onChangeAttempt(!isChecked());
		}
		super.toggle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stateDrawable != null) {
			stateDrawable.setBounds(0, 0, getWidth(), getHeight());
			stateDrawable.draw(canvas);
		}
	}
}
