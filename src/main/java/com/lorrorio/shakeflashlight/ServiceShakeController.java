package com.lorrorio.shakeflashlight;

import android.content.Context;

/**
 * Shake controller used by the everruning service.
 * Passes each light change on to the dispatcher.
 * 
 */
class ServiceShakeController extends ShakeController {
	final EverRuningService service;

	ServiceShakeController(EverRuningService owner, Context context) {
		super(context);
		this.service = owner;
	}

	@Override
	public void onLightChanged(LightState state) {
		// Every shake toggle goes through the dispatcher, with the service as the context.
		LightDispatcher.dispatchLightState(service, state);
	}
}
