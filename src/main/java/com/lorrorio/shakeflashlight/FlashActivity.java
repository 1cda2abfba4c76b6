/*
 * Main screen of the flashlight: a vertical switch sets the light on or off, a horizontal wheel
 * sets a blink rate, and icons toggle the switch sound and open the settings screen. The switch,
 * wheel, torch runnable and on/off flags are static so that the static setFlashState,
 * updateWidgetState and applyFlashState can act without an instance; the first two also redraw the
 * home screen widget. Checking the switch only records flashOn. applyFlashState compares that to
 * flashWasOn and either starts a TorchRunnable thread or asks it to stop. onCreate wires all of
 * this only when the device reports a camera, and onDestroy releases players, stops the torch and
 * clears the statics. The lifecycle callbacks move ScopeManager.currentScope between LOCAL,
 * BACKGROUND and UNIVERSAL.
 */
package com.lorrorio.shakeflashlight;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class FlashActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		FlashStateListener {

	static HorizontalWheel wheel;
	TextView wheelText;
	Timer timer;
	UiTimerTask timerTask;

	/**
	 * Shared TorchRunnable instance. It runs on flashThread while the light is on, and is replaced
	 * after TorchRunnable.resetInstance.
	 */
	static TorchRunnable flashController;
	static Thread flashThread;
	static Context appContext;

	/**
	 * Preview surface from the latest onCreate. applyFlashState hands it to the torch runnable
	 * before each change.
	 */
	static SurfaceHolder previewHolder;

	SharedPreferences prefs;
	private ImageView soundIcon;
	private AdView adView;
	/**
	 * Holds "On" or "Off". It is loaded from the "sound" preference in onCreate, flipped by
	 * onSoundClick, and written back by saveSound on destroy and on test launch.
	 */
	static String soundState = "On";
	static MediaPlayer soundPlayer = null;
	MediaPlayer switchSound = null;
	int lastWheelValue = 0;
	long timerDelay = 10;
	static boolean helpShown = false;
	static boolean pendingSave = false;
	/**
	 * Blink setting used by applyFlashState: 0 gives a steady light, and a positive value gives
	 * equal on and off periods of 1000/wheelValue ms.
	 */
	static int wheelValue = 0;
	/**
	 * Cleared when a torch thread is started and set when a stop is requested.
	 */
	static boolean flashPending = false;
	static MySwitchVertical pickupSwitch;
	/**
	 * flashOn is the wanted state. flashWasOn is the state applyFlashState last acted on, so a
	 * repeat call with an unchanged flashOn does nothing.
	 */
	static boolean flashOn = false;
	static boolean flashWasOn = false;

	/**
	 * Switch images loaded in onCreate and swapped into pickupSwitch.stateDrawable.
	 */
	static Drawable onDrawable, offDrawable;


	/**
	 * Writes to the same preferences file that onCreate reads. commit writes synchronously before
	 * returning.
	 */
	private void saveSound(String soundState) {
		SharedPreferences prefs = getSharedPreferences(
				"com.lorrorio.shakeflashlight", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("sound", soundState);


		edit.commit();

	}

	/**
	 * Scans the running services reported by ActivityManager and matches by fully qualified class
	 * name. It returns false when no entry matches.
	 */
	boolean isServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
		/**
		 * Mirrors a state into the switch and the home screen widget without touching flashOn or
		 * the torch. It does nothing when onCreate assigned no switch, and any exception from the
		 * widget update is swallowed.
		 */
		public static void updateWidgetState(boolean setOn){
			
			if(pickupSwitch == null){
				return;
			}
			RemoteViews view = new RemoteViews(appContext.getPackageName(),
					R.layout.flashlightwidget);
			if (setOn) {
				pickupSwitch.setChecked(true);
			} else {
				pickupSwitch.setChecked(false);
			}
			try {
				if (view != null) {

					if (setOn) {
						view.setImageViewResource(R.id.button,
								R.drawable.widget_on);
					} else {
						view.setImageViewResource(R.id.button,
								R.drawable.widget_off);
					}
					// The widget is addressed by its provider class, so every placed instance of
					// flashlightwidget receives the same view.
					ComponentName thisWidget = new ComponentName(appContext,
							flashlightwidget.class);
					AppWidgetManager manager = AppWidgetManager
							.getInstance(appContext);

					manager.updateAppWidget(thisWidget, view);
				}
			} catch (Exception e) {
			}
			
		}

		
	/**
	 * Acts only when flashOn differs from flashWasOn. In that case pickupSwitch and
	 * flashController must be set, since both are dereferenced. Turning on starts a new thread on
	 * the shared runnable and sets its timing. Turning off only sets stopRequested, and the
	 * runnable's own loop ends the thread.
	 */
	public static void applyFlashState(){
		// Re-points the runnable at the holder stored by the latest onCreate before any change is
		// applied.
		if(previewHolder!=null){
			flashController.setSurfaceHolder(previewHolder);
			
		}
		
		// Marks the change as button-triggered for readers of FlashState, in contrast to
		// onTestLaunchClick, which marks SHAKE.
		FlashState.source = TriggerMode.BUTTON;

		if(flashWasOn != flashOn){
			if(flashOn){
				pickupSwitch.stateDrawable = onDrawable;
				FlashState.state = LightState.ON;
				
				flashThread = new Thread(flashController);
				flashThread.start();
				flashPending = false;
				
				// Integer division sets the half-period. For example, wheelValue 4 gives 250 ms on
				// and 250 ms off, and the wheel maximum of 90 gives 1000/90 = 11 ms each.
				if(wheelValue > 0){
					
					long onTime = 1000/wheelValue;
					if(flashController != null){
						flashController.onTime=(int)(onTime);
						flashController.offTime=(int)(onTime);
						flashController.constantOn = false;
					}
					
				}
				// Zero selects a steady light. A negative value would match neither branch and
				// keep the previous timing.
				if(wheelValue == 0 && flashController != null){
				
					flashController.constantOn  =  true;
				}
				
			}else{
				
				pickupSwitch.stateDrawable = offDrawable;
				FlashState.state = LightState.OFF;
				flashPending = true;
				flashController.stopRequested = true;				
			};
			
			pickupSwitch.invalidate();
			// Recorded only after the switch is redrawn, so the next call with the same flashOn
			// skips all of the above.
			flashWasOn = flashOn;
		
		}
		
	}
	
	/**
	 * Sets the wanted state and applies it immediately, then redraws the widget. Like
	 * updateWidgetState it returns early when there is no switch, but unlike it this method also
	 * starts or stops the torch.
	 */
	public static void setFlashState(boolean setOn) {
		
		if (pickupSwitch == null)
			return;
		
		RemoteViews view = new RemoteViews(appContext.getPackageName(),
				R.layout.flashlightwidget);
		flashOn = setOn;
		applyFlashState();
		
		
		
		try {
			if (view != null) {

				if (setOn) {
					view.setImageViewResource(R.id.button,
							R.drawable.widget_on);
				} else {
					view.setImageViewResource(R.id.button,
							R.drawable.widget_off);
				}
				ComponentName thisWidget = new ComponentName(appContext,
						flashlightwidget.class);
				AppWidgetManager manager = AppWidgetManager
						.getInstance(appContext);

				manager.updateAppWidget(thisWidget, view);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a JSON object stored as a string under "My_map" in the "MyVariables" preferences and
	 * copies each entry into a map of Booleans. A missing entry parses as an empty object and
	 * gives an empty map. A non-boolean value throws a ClassCastException, which is caught, and
	 * the map keeps the entries copied before the failure.
	 */
	final Map loadVariables() {
		Map<String, Boolean> outputMap = new HashMap<String, Boolean>();
		SharedPreferences pSharedPref = getApplicationContext()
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

	/**
	 * Builds a full-screen transparent help popup. Showing it is deferred 500 ms through a post on
	 * the activity's window, so it runs after layout and not during onCreate.
	 */
	public void showHelpPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		@SuppressWarnings("deprecation")
		final PopupWindow popup = new PopupWindow(this);
		View layout = inflater.inflate(R.layout.help_layout, null);
		popup.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		View skipButton = layout.findViewById(R.id.Skip_Button);
		View dismissTxt = layout.findViewById(R.id.help_TXTView);
		
		
		dismissTxt.setOnClickListener(new DismissFirstTimeListener(this, popup));       
        skipButton.setOnClickListener(new DismissClickListener(this, popup));   
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popup.setContentView(layout);

		
	
		
		
		getWindow().getDecorView().postDelayed(new ShowPopupRunnable(this, popup), 500);
	}


	/**
	 * Previews the attempted value by swapping the switch image only. flashOn and the torch are
	 * left unchanged.
	 */
	@Override
	public void onChangeAttempt(boolean newValue) {
		if(newValue){
			pickupSwitch .stateDrawable = onDrawable;
		}else{
			pickupSwitch .stateDrawable = offDrawable;
		}
		
		pickupSwitch.invalidate();

	}
	
	/**
	 * "my_first_time" defaults to true, so a fresh install shows the help. This method only reads
	 * the flag, so the popup keeps appearing until false is written to it.
	 */
	public void showHelpIfFirstRun() {
		Context context = this;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.lorrorio.shakeflashlight", Context.MODE_PRIVATE);
		boolean my_first_time = prefs.getBoolean("my_first_time", true);

		if (my_first_time) {

			try {
				showHelpPopup();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}
	
	/**
	 * Request code 200 is the overlay settings screen opened from onRequestPermissionsResult. If
	 * overlays are still not allowed, only a toast is shown, and other request codes are ignored.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onActivityResult(final int requestCode, final int resultCode,
	                                final Intent intent) {

	    if (requestCode==200){           
	        if (!Settings.canDrawOverlays(this)) {
	            Toast.makeText(this,"Permission not Granted",Toast.LENGTH_SHORT).show();

	            return;
	        }
	    }


	}
	/**
	 * Only records the wanted state. The torch changes when applyFlashState next runs.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		flashOn = isChecked;
		 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_main_activity);

		appContext = this;

		// Without a camera feature all setup below is skipped, so pickupSwitch and soundIcon stay
		// null; the static setters, onResume and onSoundClick then leave them alone.
		if (!appContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {

			Toast.makeText(this, "Not Flashlight Found!", Toast.LENGTH_SHORT)
					.show();

		} else {

			// A failure in this block is swallowed. Setup then continues with the preview, torch
			// and wheel below, using whatever fields were assigned so far.
			try {
				prefs = getSharedPreferences("com.lorrorio.shakeflashlight",
						MODE_PRIVATE);

				// On first launch there is no "sound" key, so "On" is written. Later launches load
				// the saved value into the static soundState.
				if (prefs.getString("sound", null) != null) {
					String state = prefs.getString("sound", "");
					soundState = state;
				} else {

					saveSound("On");
				}

				adView = (AdView) findViewById(R.id.adView);

				soundIcon = (ImageView) findViewById(R.id.sound);

				soundPlayer = MediaPlayer.create(this, R.raw.sound_toggle);

				pickupSwitch = (MySwitchVertical) findViewById(R.id.pickup);

				pickupSwitch.setOnCheckedChangeListener(this);
				pickupSwitch.setOnChangeAttemptListener(this);

				if (soundState.equals("On")) {
					soundIcon.setImageResource(R.drawable.volume_on);

				} else {
					soundIcon.setImageResource(R.drawable.volume_off);
				}
				
				
				onDrawable = getResources().getDrawable(R.drawable.on);
				offDrawable = getResources().getDrawable(R.drawable.off);
				
				
				
				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);
				
				
				
			} catch (Exception e) {

			}

		
			SurfaceView preview = (SurfaceView) findViewById(R.id.PREVIEW);

			 previewHolder = preview.getHolder();
			
			
			flashController = TorchRunnable.getInstance();
			flashController.setSurfaceHolder(previewHolder);
			flashController.activity = this;
			
			
			
			switchSound = MediaPlayer.create(this, R.raw.switch_sound_1);

			wheel = (HorizontalWheel) findViewById(R.id.wheel);
			wheelText = (TextView) findViewById(R.id.wheelTV);

			// Range 0 to 90, starting at 0, which applyFlashState treats as a steady light.
			wheel.setMax(90);

			wheel.setVolume(0);
			wheel.setVolumePercent(1f);

			wheel.setOnWheelVolumeChangeListener(new FrequencyListener(this));
			
			
			// A new screen never starts with the shared state ON. It is forced OFF and dispatched;
			// otherwise the scope is set to LOCAL.
			if (FlashState.getState() == LightState.ON) {
			FlashState.state = LightState.OFF;
				LightDispatcher.dispatchLightState(this,
						FlashState.state);
			}else{
				ScopeManager.currentScope = Scope.LOCAL;
			}

			// ServiceStarter runs 3 s later through the wheel's message queue.
			wheel.postDelayed(new ServiceStarter(this), 3000);

			try {
				
				timer = new Timer();
				timerTask = new UiTimerTask(this);
				// UI task every 200 ms starting now. onResume cancels this Timer and schedules a
				// new one, and onPause cancels that, because a cancelled Timer cannot be reused.
				timer.schedule(timerTask, 0, 200);
				

			} catch (Exception e2) {
			}


			try {

				showHelpIfFirstRun();
			} catch (Exception e) {
			}
			// From Android 6 on, the camera permission is requested with code 101 unless the
			// system asks for a rationale, in which case nothing is requested here. The answer
			// arrives in onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				        ActivityCompat.requestPermissions(this,
				                new String[]{Manifest.permission.CAMERA},
				                101);
				    }
		    	}
		    } 

		}
		
	}

	/**
	 * Works in separate try blocks so that a failure in one stage does not skip the rest. The
	 * stages run in order: set the widget and shared state to off, release the players and stop
	 * the torch, set the scope, then clear the statics.
	 */
	@Override
	protected void onDestroy() {
		
		try {
			RemoteViews view = new RemoteViews(appContext.getPackageName(),R.layout.flashlightwidget);
			view.setImageViewResource(R.id.button,R.drawable.widget_off);
			ComponentName thisWidget = new  ComponentName(appContext,flashlightwidget.class);
			
			AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
			manager.updateAppWidget(thisWidget, view);
			
			FlashState.state = LightState.OFF;
		} catch (Exception e) {
			
		}
		
		
		
		try {

			// The toggle player is stopped only when sound is on and released in either case.
			if (soundState.equals("On")) {
				soundPlayer.stop();

			}
			soundPlayer.release();
			switchSound.release();

			// The sound choice is persisted only here and in onTestLaunchClick, not when it is
			// toggled.
			saveSound(soundState);

			
			flashController.stopRequested = true;
			if(flashThread !=null){
				flashThread.stop();
			}
			
		} catch (Exception ex) {

		}

		ScopeManager.currentScope = Scope.UNIVERSAL;
		
		
		try {
			flashThread = null;
			wheelValue=0;
			flashController = null;
			pickupSwitch = null;
			soundPlayer = null ;
			flashWasOn =  false;
			flashOn = false;
			wheel = null ;
			appContext = null;
			previewHolder = null;
			// Resetting the singleton makes the next getInstance build a fresh runnable.
			TorchRunnable.resetInstance();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	

	@Override
	protected void onPause() {
		super.onPause();

		if (timer != null) {

			timer.cancel();
		}
		// Pairs with onResume, which sets LOCAL again.
		ScopeManager.currentScope = Scope.BACKGROUND;
	
			
	}


	/**
	 * A camera grant leads to the overlay check. If overlays are not allowed, the system settings
	 * page for this package opens with code 200, which onActivityResult handles. A denial or an
	 * empty result shows "Failed".
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case 101: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	            	if (!Settings.canDrawOverlays(this)) {
			            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			            startActivityForResult(myIntent, 200);

			        }

	            } else {

	            	Toast.makeText(this,"Failed",Toast.LENGTH_SHORT).show();
	            }
	            return;
	        }
	    }
	}

	@Override
	protected void onResume() {
		
		super.onResume();

		// Brings the switch, if there is one, in line with the shared state, which may have
		// changed while the activity was paused.
		if (pickupSwitch != null) {
			if (FlashState.getState() == LightState.ON) {
				pickupSwitch.setChecked(true);
			} else {
				pickupSwitch.setChecked(false);
			}
		}
		
		
		try {

			if (timer != null) {
				timer.cancel();
			}
			// The task is recreated too, because a TimerTask can be scheduled only once.
			timer = new Timer();
			timerTask = new UiTimerTask(this);
			timer.schedule(timerTask, 0, 200);

		} catch (Exception e2) {
		}

	
		ScopeManager.currentScope = Scope.LOCAL;
		
	}

	public void onShakeClick(View view) {

		Intent intent = new Intent(FlashActivity.this, Setting.class);


			try {
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

	}

	/**
	 * Flips the state between "On" and "Off" and updates the icon. Any other value is left
	 * unchanged, and nothing is saved here.
	 */
	public void onSoundClick(View view) {

		if (soundIcon == null)
			return;

		if (soundState.equals("On")) {
			soundIcon.setImageResource(R.drawable.volume_off);
			soundState = "Off";
		} else if (soundState.equals("Off")) {
			soundIcon.setImageResource(R.drawable.volume_on);
			soundState = "On";
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	/**
	 * Tears down the activity's controller and toggle player like onDestroy but keeps pickupSwitch,
	 * and gives the switch a fresh controller and player. It then toggles the shared state as a
	 * shake-triggered change and dispatches it.
	 */
	public void onTestLaunchClick(View view) {

		try {

			if (soundState.equals("On")) {
				soundPlayer.stop();

			}
			soundPlayer.release();

			saveSound(soundState);

			
			flashController.stopRequested = true;
			if(flashThread !=null){
				flashThread.stop();
			}
			
		} catch (Exception ex) {

		}
		
		ScopeManager.currentScope = Scope.UNIVERSAL;
		
		
		try {
			flashThread = null;
			wheelValue=0;
			flashController = null;
			soundPlayer = null ;
			flashWasOn =  false;
			flashOn = false;
			wheel = null ;
			TorchRunnable.resetInstance();
			flashController = TorchRunnable.getInstance();
			soundPlayer = MediaPlayer.create(this, R.raw.sound_toggle);
		} catch (Exception e) {
		}
		

		FlashState.source = TriggerMode.SHAKE;

		// ON becomes OFF, and any other state becomes ON, before the result is dispatched.
		if (FlashState.getState() == LightState.ON) {
		
			FlashState.state = LightState.OFF;
	

		} else {
			
			FlashState.state = LightState.ON;
			
		}
		LightDispatcher.dispatchLightState(this, FlashState.getState());

	}

	

}
