package com.lorrorio.shakeflashlight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Base class. Handles a shake detector.
 * Extending classes just need to implement
 * onLightChanged.
 * 
 * 
 */
public abstract class ShakeController {

	private ShakeDetector detector;
	SensorManager sensorManager;
	Context context;

	public ShakeController(Context context) {
		this.context = context;
		// Sensor events flow from the detector to ShakeToggle, then to onLightChanged.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Each call creates a new detector, which rereads the sensitivity from preferences.
	 */
	public void start() {
		detector = new ShakeDetector(context);
		// As the controller, I will listen for shakes on the detector.
		detector.setListener(new ShakeToggle(this));
		
		// Go ahead and set up listening.
		sensorManager.registerListener(detector, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Will be triggered when the torch 
	 * state changes.
	 * 
	 * @param state
	 */
	public abstract void onLightChanged(LightState state);

	
	/**
	 * Unregisters the detector created by the most recent start.
	 */
	public void stop() {
		sensorManager.unregisterListener(detector);
	}
	
	
}
