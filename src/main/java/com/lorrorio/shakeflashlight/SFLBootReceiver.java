/*
 * Broadcast receiver that reads the saved settings map on each broadcast it receives and starts
 * EverRuningService only when the "IS_ON" entry is true.
 */
package com.lorrorio.shakeflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SFLBootReceiver extends BroadcastReceiver {

	/**
	 * Parses the JSON string stored under "My_map" in "MyVariables" into a map of Booleans. A
	 * missing entry gives an empty map. A non-boolean value throws inside the loop, and the
	 * exception is caught, so the map keeps the entries read before it.
	 */
	private Map loadSettings(Context context) {
		Map<String, Boolean> outputMap = new HashMap<String, Boolean>();
		SharedPreferences pSharedPref = context.getApplicationContext()
				.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
		if (pSharedPref != null) {
			try {
				String jsonString = pSharedPref.getString("My_map",
						(new JSONObject()).toString());
				JSONObject jsonObject = new JSONObject(jsonString);
				Iterator<String> keysItr = jsonObject.keys();
				while (keysItr.hasNext()) {
					String key = keysItr.next();
					Boolean value = (Boolean) jsonObject.get(key);
					outputMap.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return outputMap;
	}

	
	
	@SuppressWarnings("unused")
	@Override
	public void onReceive(Context context, Intent intent) {

		// Any failure while loading the map or starting the service is swallowed, so the receiver
		// always returns quietly.
		try {
			Map <String,Boolean>sett= loadSettings( context);
			 boolean IS_ON = false;
			 // Without the key the flag stays false, and no service is started.
			 if(sett.containsKey("IS_ON")){
				 IS_ON=sett.get("IS_ON");
				
			 }
			
			if(IS_ON){
				context.startService(new Intent(context, EverRuningService.class));
			}
			
			
			
		} catch (Exception ex) {
			
		}

	}

	
	

}
