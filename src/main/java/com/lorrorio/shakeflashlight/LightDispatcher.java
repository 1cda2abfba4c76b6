package com.lorrorio.shakeflashlight;

import android.content.Context;
import android.content.Intent;

/**
 * Handy little class for dispatching light state
 * changes. Manages the decision making for 
 * which scope is enabled.
 * 
 */
public class LightDispatcher {
	/**
	 * Routes a light change by scope. UNIVERSAL sends an ON or OFF broadcast, LOCAL updates
	 * FlashActivity's widget state, and any other scope sets FlashActivity's flash state directly.
	 */
	public static void dispatchLightState(Context context, LightState state) {
		if (ScopeManager.getScope() == Scope.UNIVERSAL) {

			// Set up an intent to hold the broadcast action string.
			Intent updateGUI = new Intent();

			// We are working out of the local context, we must add new task
			// flag.
			updateGUI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			if (state == LightState.ON) {
				updateGUI.setAction("com.lorrorio.Tun_ON_LIGHT");
			} else {
				updateGUI.setAction("com.lorrorio.Tun_OFF_LIGHT");
			}
			context.sendBroadcast(updateGUI);

			// Set the appropiant action.
			if (state == LightState.ON) {
				updateGUI.setAction("com.lorrorio.Tun_ON_LIGHT");
			} else {
				updateGUI.setAction("com.lorrorio.Tun_OFF_LIGHT");
			}
			// Send out the message.
			context.sendBroadcast(updateGUI);
		} else if (ScopeManager.getScope() == Scope.LOCAL) {
			if (state == LightState.ON) {
				FlashActivity.updateWidgetState(true);
			} else {
				FlashActivity.updateWidgetState(false);
			}
		} else {
			if (state == LightState.ON) {
				FlashActivity.setFlashState(true);
			} else {
				FlashActivity.setFlashState(false);
			}
		}
		
	}

	/**
	 * Same routing for a status value. In UNIVERSAL scope, the UP_DATE_GUI broadcast is handled by
	 * UpDateGUI.
	 */
	public static void dispatchGuiStatus(Context context, boolean status) {
		if (ScopeManager.getScope() == Scope.UNIVERSAL) {

			// Set up an intent to hold the broadcast action string.
			Intent updateGUI = new Intent();

			// We are working out of the local context, we must add new task
			// flag.
			updateGUI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The key must match the Status extra that UpDateGUI reads.
			updateGUI.putExtra("Status", status);
			updateGUI.setAction("com.lorrorio.UP_DATE_GUI");
			context.sendBroadcast(updateGUI);

		} else if (ScopeManager.getScope() == Scope.LOCAL) {
			FlashActivity.updateWidgetState(status);
		} else {
			FlashActivity.setFlashState(status);
		}
		
	}
}
