package com.lorrorio.shakeflashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget provider for the app. Makes necessary updates to
 * the widget and turns it on and off.
 * 
 */
public class flashlightwidget extends AppWidgetProvider {
	/**
	 * This method runs when the widget gets removed
	 * from the home screen.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Removing the widget while the light is on stops the shake service and turns the light
		// off, marked as a widget change.
		if (FlashState.state == LightState.ON) {
			context.stopService(new Intent(context, EverRuningService.class));
			FlashState.source = TriggerMode.WIDGED;
			FlashState.state = LightState.OFF;
			LightDispatcher.dispatchLightState(context, FlashState.state);
		}
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * This method runs when an update on the widget is initiated.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		// Set the action that will be triggered by the widget button click.
		Intent anIntent = new Intent(context, widgetReceiver.class);
		// A click arrives at widgetReceiver as a COM_FLASHLIGHT broadcast carrying the widget ids.
		anIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		anIntent.setAction("COM_FLASHLIGHT");
		// With request code 0 and no flags, a matching pending intent is reused rather than
		// replaced on each update.
		anIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// Create a pending intent around the initial intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				anIntent, 0);
		
		// The button image follows FlashState, so a refreshed widget matches the current light.
		RemoteViews mainView = new RemoteViews(context.getPackageName(),
				R.layout.flashlightwidget);
		// Bind the pending intent to the remote view object.
		mainView.setOnClickPendingIntent(R.id.button, pendingIntent);
		
		// Set the correct image resource for the button.
		if (FlashState.state == LightState.ON) {
			mainView.setImageViewResource(R.id.button, R.drawable.widget_on);
		} else {
			mainView.setImageViewResource(R.id.button, R.drawable.widget_off);
		}
		// Update the widget.
		appWidgetManager.updateAppWidget(appWidgetIds, mainView);
	}

}
