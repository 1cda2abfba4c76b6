/*
 * Returns false for every event, so this listener never consumes a touch and the overlay view's
 * own handling still runs.
 */
package com.lorrorio.shakeflashlight;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of Flash_Service's 1 dp overlay. It takes no touch, so each one passes on.
 */
class OverlayTouchListener implements View.OnTouchListener {
	final Flash_Service service;

	OverlayTouchListener(Flash_Service owner) {
		service = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
