/*
 * Turns horizontal finger travel into a value held within 0..max, fills the bar in proportion and
 * reports each change to one SliderListener. The value moves by relative travel, with the full
 * width worth max, so where a drag starts on the bar does not matter.
 */
package com.lorrorio.shakeflashlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal wheel: a drag across its whole width moves its value over 0..max, and each move
 * is told to the listener. The filled part of the bar shows the value.
 */
public class HorizontalWheel extends View {

	private int max = 100;
	private float volume;
	private float lastX;
	private SliderListener listener;
	private final Paint paint = new Paint();

	public HorizontalWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.LTGRAY);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setVolume(float volume) {
		this.volume = Math.max(0, Math.min(max, volume));
		invalidate();
	}

	public void setVolumePercent(float percent) {
		setVolume(max * percent);
	}

	public void setOnWheelVolumeChangeListener(SliderListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && getWidth() > 0) {
			// With max 100 and width 900, a move from x 900 to 500 changes the value by -400 * 100
			// / 900, about -44.4; the width check keeps the division off zero before layout.
			setVolume(volume + (event.getX() - lastX) * max / getWidth());
			if (listener != null) {
				listener.onValueChanged(volume);
			}
		}
		// Recorded on every event, ACTION_DOWN included, so the first move of a drag measures from
		// where the finger landed.
		lastX = event.getX();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);
		canvas.drawRect(0, 0, getWidth() * volume / max, getHeight(), paint);
	}
}
