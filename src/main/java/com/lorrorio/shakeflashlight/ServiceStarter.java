package com.lorrorio.shakeflashlight;

import android.content.Intent;

import java.util.HashMap;

class ServiceStarter implements Runnable {
	final FlashActivity activity;

	ServiceStarter(FlashActivity owner) {
		activity = owner;

	}

	@Override
	public void run() {
		// LOCAL is set first, so later dispatches update FlashActivity directly.
		ScopeManager.currentScope = Scope.LOCAL;
		// Check to see if the preferences are empty.
		try {
			// With no saved state, the service starts, matching Setting's default of on.
			if (activity.loadVariables().size() == 0) {
				// Attempt to start the service.
				Intent shakerService = new Intent(activity,
						EverRuningService.class);
				activity.startService(shakerService);
			} else {
				// When the preferences contain genuine info.
				HashMap stateMap = (HashMap) activity.loadVariables();

				if (stateMap.containsKey("IS_ON")) {
					// Starts only when the saved state is on and the service is not already
					// running. A saved off leaves it stopped.
					if ((Boolean) stateMap.get("IS_ON")) {
						// When state is true.
						// If the service is not turned on.
						if (activity.isServiceRunning(EverRuningService.class) == false) {
							// Start the everruning service.
							Intent shakerService = new Intent(activity,
									EverRuningService.class);
							activity.startService(shakerService);
						}
					}
				}
			}

		} catch (Exception e) {

		}
	}
}
