/*
 * Shows the stored popup centred over the owning activity's whole window, with zero x and y
 * offset, when run.
 */
package com.lorrorio.shakeflashlight;

import android.view.Gravity;
import android.widget.PopupWindow;

class ShowPopupRunnable implements Runnable {
	final FlashActivity activity;
	final PopupWindow popup;

	ShowPopupRunnable(FlashActivity owner,
			PopupWindow popupwindow) {
		activity = owner;
		popup = popupwindow;
	}

	public void run() {
		popup.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}
}
