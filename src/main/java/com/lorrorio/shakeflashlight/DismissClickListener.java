/*
 * Click handler that closes the popup window it was built with whenever its view is clicked.
 */
package com.lorrorio.shakeflashlight;

import android.view.View;
import android.widget.PopupWindow;

class DismissClickListener implements View.OnClickListener {
	final FlashActivity activity;
	final PopupWindow window;

	DismissClickListener(FlashActivity owner,
			PopupWindow popupwindow) {
		activity = owner;
		window = popupwindow;
	}

	public void onClick(View view) {
		window.dismiss();
	}
}
