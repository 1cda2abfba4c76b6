package com.lorrorio.shakeflashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Settings class. Works with the
 * shake-activity layout. Allows the user to set
 * shake sensitivity and turn the everruning
 * service on and off.
 * 
 */
public class Setting extends Activity implements
		CompoundButton.OnCheckedChangeListener, StatusCallback {
	MySwitch pickupSwitch;
	/**
	 * Holds IS_ON as a Boolean. It is stored as JSON text under My_map.
	 */
	HashMap stateMap;
	/**
	 * Holds Progress as an Integer. It is stored as JSON text under My_mapSeekbar, which
	 * ShakeDetector also reads.
	 */
	HashMap progressMap;
	ImageView statusIcon;
	TextView infoText;
	SeekBar seekBar;
	ImageView shakeOffImage;
	/**
	 * When true, onCheckedChanged ignores events. It is set around each setChecked call made while
	 * restoring state, so restoring the switch does not start or stop the service.
	 */
	boolean suppressListener;
	
	public Setting() {
		stateMap = new HashMap();
		progressMap = new HashMap();
		suppressListener = false;
	}
	
	/**
	 * Attempts to save the service toggle
	 * state.
	 * 
	 * @param obj
	 */
	private void saveSwitchState(Map obj) {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
		if (settings != null) {
			// SharedPreferences has no map type, so the map is written as one JSON string.
			JSONObject jObject = new JSONObject(obj);
			String jsonText = jObject.toString();

			SharedPreferences.Editor editor = settings.edit();
			editor.remove("My_map").commit();
			editor.putString("My_map", jsonText);
			editor.commit();

		}
	}

	/**
	 * Attempts to save the users
	 * sensitivity setting.
	 * 
	 * @param obj
	 */
	final void saveProgress(Map obj) {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
		if (settings != null) {
			JSONObject jObject = new JSONObject(obj);
			String jsonText = jObject.toString();

			SharedPreferences.Editor editor = settings.edit();
			editor.remove("My_mapSeekbar").commit();
			editor.putString("My_mapSeekbar", jsonText);
			editor.commit();

		}
	}

	/**
	 * Loads service toggle state from preferences.
	 * 
	 * @return
	 */
	private Map loadSwitchState() {

		Map myMap = new HashMap();
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
		if (settings != null) {
			try {

				// A missing key falls back to an empty JSON object, giving an empty map. Parse
				// failures are caught, so the result is never null but may be empty.
				JSONObject jsonObject = new JSONObject(settings.getString(
						"My_map", (new JSONObject()).toString()));
				for (Iterator iter = jsonObject.keys(); iter.hasNext();) { String key = (String)iter.next();
					// Each value must be a Boolean. Any other type throws here and ends the loop,
					// keeping only the keys read so far.
					Boolean value = (Boolean) jsonObject.get(key);
					myMap.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myMap;
	}

	/**
	 * Loads sensitivity from preferences.
	 * 
	 * @return
	 */
	private Map loadProgressMap() {
		Map myMap = new HashMap();
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
		if (settings != null) {

			try {

				JSONObject jsonObject = new JSONObject(settings.getString(
						"My_mapSeekbar", (new JSONObject()).toString()));

				for (Iterator iter = jsonObject.keys(); iter.hasNext();) { String key = (String)iter.next();
					// Each value must be an Integer. Any other type ends the loop, keeping only
					// the keys read so far.
					Integer value = (Integer) jsonObject.get(key);
					myMap.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myMap;
	}

	/**
	 * This will be called everytime the user toggles on and off, or the user
	 * loads the activity. It loads the state of the service from preferences
	 * and sets it to the UI.
	 */
	public void applySwitchState() {
		// Load the boolean from the preferences
		// Check to see if preferences are empty.
		if (this.loadSwitchState().size() == 0) {
			// Set the default here, when there is no value in the preferences.
			this.stateMap.put("IS_ON", true);
			// With nothing saved, the service defaults to on and is started. The map reaches
			// preferences later, from onPause, onDestroy or back.
			this.seekBar.setEnabled(true);
			// In this layout a checked switch means off, so unchecked shows the service as on.
			this.suppressListener = true;
			this.pickupSwitch.setChecked(false);
			shakeOffImage.setImageResource(R.drawable.inactive_icon);
			this.statusIcon.setImageResource(R.drawable.shake_on);
			this.infoText.setText(R.string.Info);
			this.suppressListener = false;
			Intent shakerService = new Intent(Setting.this,
					EverRuningService.class);
			this.startService(shakerService);
		} else {
			// If there is a value in the preferences with IS_ON as a key.
			this.stateMap = (HashMap) this.loadSwitchState();
			// If the saved map has no IS_ON, the views keep their layout state.
			if (this.stateMap.containsKey("IS_ON")) {
				if ((Boolean) this.stateMap.get("IS_ON")) {
					// Service is turned on.
					// Inhibit the Listner.
					this.suppressListener = true;
					// setChecked calls the listener before it returns, so the flag must be raised
					// before it and lowered after it.
					this.pickupSwitch.setChecked(false);
					// Allow the listener to operate.
					this.suppressListener = false;
					this.seekBar.setEnabled(true);
					shakeOffImage.setImageResource(R.drawable.inactive_icon);
					statusIcon.setImageResource(R.drawable.shake_on);
					infoText.setText(R.string.Info);
				} else {
					// Service is turned off.
					// Inhibit the Listener.
					suppressListener = true;
					// Checked shows the service as off and disables the sensitivity slider.
					pickupSwitch.setChecked(true);
					// Allow the listener to operate.
					suppressListener = false;
					seekBar.setEnabled(false);
					statusIcon.setImageResource(R.drawable.inactive_icon);
					shakeOffImage.setImageResource(R.drawable.shake_off);
					infoText.setText(R.string.shakeInfo);
				}
			}
		}
	}

	@Override
	public void onStatusChanged(boolean newStatus) {

	}

	/**
	 * This will be called when ever the user loads or reloads the activity.
	 * Loads the user's preferred level of sensitivity into the UI.
	 */
	public void applyProgress() {
		// Check to see if the preferences are empty.
		if (loadProgressMap().size() == 0) {
			// Set the defaule what the preferences are empty.
			progressMap.put("Progress", 60);
			// Default sensitivity is 60. ShakeDetector turns this into a threshold of 10 - 6.0 =
			// 4.0 g.
			seekBar.setProgress(60);
		} else {
			// When the preferences contain a value that has Progress as a key.
			progressMap = (HashMap) loadProgressMap();
			// If the saved map has no Progress, the bar keeps its layout value.
			if (progressMap.containsKey("Progress")) {
				seekBar.setProgress((Integer) progressMap.get("Progress"));

			}
		}
		// The listener acts only when a touch ends, so setting the progress above does not save or
		// restart anything.
		seekBar.setOnSeekBarChangeListener(new ProgressListener(this));
	}

	@Override
	public void onBackPressed() {

		// Settings are saved here as well as in onPause and onDestroy.
		super.onBackPressed();
		// Save the current settings.
		this.saveSwitchState(this.stateMap);
		this.saveProgress(this.progressMap);
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Skipped while applySwitchState restores the switch.
		if (!suppressListener) {
			// When the user toggles the switch off, this will run.

			if (isChecked) {
				// Checked means the user turned shake detection off.
				Intent shakerService = new Intent(Setting.this,
						EverRuningService.class);
				stopService(shakerService);
				// A second stop request runs 200 ms later.
				statusIcon.postDelayed(new StopServiceRunnable(this), 200);
				statusIcon.setImageResource(R.drawable.inactive_icon);
				shakeOffImage.setImageResource(R.drawable.shake_off);
				// Disable the seekbar.
				seekBar.setEnabled(false);
				infoText.setText(R.string.shakeInfo);
				stateMap.put("IS_ON", false);

				// The change is marked as button driven, and a light that is on is switched off so
				// it is not left lit once detection stops.
				FlashState.source = TriggerMode.BUTTON;
				if (FlashState.state == LightState.ON) {
					FlashState.state = LightState.OFF;
					LightDispatcher.dispatchLightState(this, FlashState.state);
				}

			} else {
				// This code runs when the user turns the switch on.
				shakeOffImage.setImageResource(R.drawable.inactive_icon);
				statusIcon.setImageResource(R.drawable.shake_on);
				infoText.setText(R.string.Info);
				// Enable the seekbar.
				seekBar.setEnabled(true);
				// Stored to preferences later, by onPause, onDestroy or back.
				stateMap.put("IS_ON", true);

				Intent shakerService = new Intent(Setting.this,
						EverRuningService.class);
				startService(shakerService);

			}
		}

	}

	/**
	 *	This will run each time the UI is launched.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity);
		// Load in the sensitivity slider.
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Load in the shaking phone Image.
		shakeOffImage = (ImageView) findViewById(R.id.shakeOffImage);
		// Load in the status icon.
		statusIcon = (ImageView) findViewById(R.id.imageView3);	
		// Load in info text box.
		infoText = (TextView) findViewById(R.id.Infotext);
		// Load in the toggle button.
		pickupSwitch = (MySwitch) findViewById(R.id.pickup3);
		// The listener is attached before applySwitchState runs, so that method has to mute it
		// with suppressListener.
		pickupSwitch.setOnCheckedChangeListener(this);
		
		// Both apply methods use the views found above, so they must run after them.
		this.applySwitchState();
		this.applyProgress();

	}

	@Override
	protected void onDestroy() {
		// When the user exits, the current settings are save.
		this.saveSwitchState(this.stateMap);
		this.saveProgress(this.progressMap);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When the user leaves the UI the current settings are save.
		this.saveSwitchState(this.stateMap);
		this.saveProgress(this.progressMap);
	}
}
