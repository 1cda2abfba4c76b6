/*
 * Turns accelerometer readings into counted shakes. The constructor reads the saved sensitivity
 * into a static threshold. onSensorChanged then compares each reading's g-force with that
 * threshold and reports each accepted shake to the listener with a running count. Nothing is
 * reported until setListener has been called.
 */
package com.lorrorio.shakeflashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Everruning service delegates its shake detection here.
 * Notifies the controller if a shake is detected.
 * 
 */
public class ShakeDetector implements SensorEventListener {

	/**
	 * Static, so every detector shares it; it stays at 4.5 until a saved Progress value replaces
	 * it.
	 */
	private static float threshold = 4.5F;
	private long lastShakeTime;
	private int shakeCount;
	private ShakeListener listener;
	Context context;

	public ShakeDetector(Context context) {
		this.context = context;
		
		// Loads in sensitivity.
		if (loadProgressMap().size() != 0) {
			try {
				HashMap progressMap = (HashMap) loadProgressMap();

				if (progressMap.containsKey("Progress")) {
					double tempThreshold = (Integer) progressMap
							.get("Progress");

					// Example: Progress 60 becomes 6.0, so the threshold is 10 - 6.0 = 4.0; values
					// above 84 are capped, so the lowest threshold is 1.6.
					if (tempThreshold > 84) {
						tempThreshold = 84;
					}
					
					threshold = (float) (tempThreshold / 10.0);

					threshold = 10 - threshold;
				}
			} catch (Exception e) {
				Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Returns an empty map when nothing is saved or the JSON cannot be parsed.
	 */
	private Map loadProgressMap() {
		Map progressMap = new HashMap();
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
		if (settings != null) {
			try {
				JSONObject jsonObject = new JSONObject(settings.getString(
						"My_mapSeekbar", (new JSONObject()).toString()));
				for (Iterator iter = jsonObject.keys(); iter.hasNext();) { String key = (String)iter.next();
					Integer value = (Integer) jsonObject.get(key);
					progressMap.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return progressMap;
	}

	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Each time the sensors change this method gets the sensor values
	 * the cycles them through threshold mathematics.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float gX = x / SensorManager.GRAVITY_EARTH;
			float gY = y / SensorManager.GRAVITY_EARTH;
			float gZ = z / SensorManager.GRAVITY_EARTH;
			// Magnitude in units of g, about 1 for a device at rest.
			float gForce = (float) Math.sqrt((gX * gX) + (gY * gY) + (gZ * gZ));

			if (gForce > threshold) {
				long now = System.currentTimeMillis();
				// A shake less than 1000 ms after the last counted one is ignored. A gap of more
				// than 3000 ms restarts the count, so a shake 1500 ms after the last adds 1, while
				// one 3500 ms after starts again at 1.
				if (lastShakeTime + 1000L <= now) {
					if (lastShakeTime + 3000L < now)
						shakeCount = 0;
					lastShakeTime = now;
					listener.onShake(++shakeCount);
				}
			}
		}
	}
}
