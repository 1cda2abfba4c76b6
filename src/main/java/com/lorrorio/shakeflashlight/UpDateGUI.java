package com.lorrorio.shakeflashlight;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * This class is responsible for updating
 * the gui when changes to the torch are made
 * out of the GUI. 
 * 
 *
 */
public class UpDateGUI extends BroadcastReceiver {
	
	/**
	 * This method runs each time
	 * a message is broadcast to
	 * the program.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the UP_DATE_GUI action is handled. It is sent by LightDispatcher.dispatchGuiStatus
		// in UNIVERSAL scope.
		if (intent.getAction().equals("com.lorrorio.UP_DATE_GUI")) {
			// A missing Status extra counts as off.
			boolean status = intent.getBooleanExtra("Status", false);
			
			RemoteViews mainView = new RemoteViews(context
					.getPackageName(), R.layout.flashlightwidget);
			// Any failure while updating is swallowed, and the widget keeps its previous image.
			try {
				if (mainView != null) {
					if (status) {
						mainView.setImageViewResource(R.id.button,
								R.drawable.widget_on);
					} else {
						mainView.setImageViewResource(R.id.button,
								R.drawable.widget_off);
					}

					// Update the widget.
					AppWidgetManager.getInstance(context).updateAppWidget(
							new ComponentName(context,
									flashlightwidget.class), mainView);
				}
			} catch (Exception e) {

			}

		}

	}

}
