/*
 * Closes the popup on click and records in the app's private preferences that the first-time
 * notice was dismissed.
 */
package com.lorrorio.shakeflashlight;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

class DismissFirstTimeListener implements View.OnClickListener {
	final FlashActivity activity;
	final PopupWindow window;

	DismissFirstTimeListener(FlashActivity owner,
			PopupWindow popupwindow) {
		activity = owner;
		window = popupwindow;
	}

	public void onClick(View view) {
		window.dismiss();
		// commit writes synchronously, so the flag is stored before onClick returns.
		activity
				.getSharedPreferences("com.lorrorio.shakeflashlight", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("my_first_time", false)
				.commit();
	}
}
