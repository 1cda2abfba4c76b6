/*
 * Tests the shake path and everything that works while the main screen is closed: the settings
 * screen's detection switch and sensitivity bar, the foreground service listening to the
 * accelerometer, Flash_Service switching the torch, the home-screen widget and its receiver, the
 * boot receiver, and LightDispatcher's routing by scope. Services are built by hand from the start
 * intents the app asked for, and accelerometer readings are sent straight to registered listeners
 * or to a ShakeDetector. Saved settings are JSON strings in the MyVariables preferences.
 */
package com.lorrorio.shakeflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ShakeTest extends DeviceTest {

	@Test
	public void shakeSettingsSwitchStopsAndStartsService() {
		FlashActivity main = openMain();
		// The Settings button only asks for the activity, so the test opens it from the captured
		// intent.
		clickButton(main, "Settings");
		Intent settings = shadowOf(main).getNextStartedActivity();
		// Cleared so the next start seen is the one the settings screen makes.
		shadowOf(app).clearStartedServices();
		Setting setting = open(Setting.class, settings);
		MySwitch shakeSwitch = setting.findViewById(R.id.pickup3);
		// Unchecked means detection is on, so the screen starts the listening service.
		assertFalse(shakeSwitch.isChecked());
		assertStarted(EverRuningService.class);

		// Lit first to show that turning detection off also switches the light off.
		FlashState.state = LightState.ON;
		shakeSwitch.performClick();
		assertStopped(EverRuningService.class);
		// With detection off the sensitivity bar is disabled and the icons and text show the
		// inactive state.
		assertFalse(setting.seekBar.isEnabled());
		assertEquals(R.drawable.inactive_icon, pictureOf(setting.statusIcon.getDrawable()));
		assertEquals(R.drawable.shake_off, pictureOf(setting.shakeOffImage.getDrawable()));
		assertEquals(app.getString(R.string.shakeInfo), setting.infoText.getText().toString());
		assertEquals(LightState.OFF, FlashState.getState());

		closeActivities();
		MySwitch reopened = open(Setting.class, null).findViewById(R.id.pickup3);
		// The off choice was saved and is read back on reopening.
		assertTrue(reopened.isChecked());
		reopened.performClick();
		assertStarted(EverRuningService.class);
	}

	@Test
	public void sensitivityIsSavedAndSetsThreshold() {
		Setting setting = open(Setting.class, null);
		// 60 is the default when nothing is saved.
		assertEquals(60, setting.seekBar.getProgress());
		shadowOf(app).clearStartedServices();
		setting.seekBar.setProgress(30);
		// setProgress does not call onStopTrackingTouch, so the test calls the listener as a
		// finished drag would.
		shadowOf(setting.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(setting.seekBar);

		assertEquals("{\"Progress\":30}", savedVariables().getString("My_mapSeekbar", null));
		// The service is restarted so the new threshold takes effect.
		assertStopped(EverRuningService.class);
		assertStarted(EverRuningService.class);
		// 10 - 30 / 10 = 7 g.
		assertEquals(0, shakes(new ShakeDetector(app), 6.9f));
		assertEquals(1, shakes(new ShakeDetector(app), 7.1f));
	}

	@Test
	public void shakeWithAppClosedTogglesTorchAndWidget() throws Exception {
		// Created first so the shake's state change has a widget to update.
		int widget = widgetHost().createWidget(flashlightwidget.class, R.layout.flashlightwidget);
		EverRuningService service = Robolectric.buildService(EverRuningService.class).create()
				.startCommand(0, 1).get();
		// Tapping the foreground notification opens the main screen.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(FlashActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// 12 g is well above the default threshold of 10 - 60 / 10 = 4 g.
		shake(12);
		// A reported shake vibrates for 200 ms.
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
		shadowOf(Looper.getMainLooper()).idle();
		// Flash_Service is built from the start the shake asked for; it adds one overlay view and
		// lights the torch.
		ServiceController<Flash_Service> flash = Robolectric.buildService(Flash_Service.class,
				assertStarted(Flash_Service.class)).create().startCommand(0, 1);
		ShadowWindowManagerImpl windows = Shadow.extract(flash.get().windowManager);
		assertEquals(1, windows.getViews().size());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
				DeviceCamera.opened.getParameters().getFlashMode());
		// The widget picture changes only after the main looper runs the posted update.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.widget_on, widgetPicture(widget));

		shadowOf(app).clearStartedServices();
		// Waits out the second in which the detector reports no further shake.
		Thread.sleep(1000);
		shake(12);
		shadowOf(Looper.getMainLooper()).idle();
		// The same service gets the second start as its next command.
		flash.withIntent(assertStarted(Flash_Service.class)).startCommand(0, 2);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,
				DeviceCamera.opened.getParameters().getFlashMode());
		// After turning the torch off the service stops itself.
		assertTrue(shadowOf(flash.get()).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.widget_off, widgetPicture(widget));
	}

	@Test
	public void widgetShowsLightAndItsTapTogglesIt() {
		ShadowAppWidgetManager host = widgetHost();
		int widget = host.createWidget(flashlightwidget.class, R.layout.flashlightwidget);
		// A new widget shows the light off.
		assertEquals(R.drawable.widget_off, widgetPicture(widget));

		// The tap reaches widgetReceiver by broadcast, which the looper must deliver.
		host.getViewFor(widget).findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LightState.ON, FlashState.getState());
		assertEquals(TriggerMode.WIDGED, FlashState.source);
		assertFlashServiceStarted(true);
		assertEquals(R.drawable.widget_on,
				widgetPicture(host.createWidget(flashlightwidget.class, R.layout.flashlightwidget)));

		// Deleting the widget stops the listening service and turns the light off.
		host.getAppWidgetProviderFor(widget).onDeleted(app, new int[] {widget});
		assertStopped(EverRuningService.class);
		assertEquals(LightState.OFF, FlashState.getState());
	}

	@Test
	public void bootStartsServiceWhenSavedOn() {
		// The light-on flag under My_map, which the boot receiver reads.
		savedVariables().edit().putString("My_map", "{\"IS_ON\":true}").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(EverRuningService.class);
	}

	// Rules the app rests on.

	@Test
	public void detectorThresholdIsCappedAndReportsOneShakeASecond() throws Exception {
		// Progress 90 is capped at 84: 10 - 8.4 = 1.6 g.
		savedVariables().edit().putString("My_mapSeekbar", "{\"Progress\":90}").commit();
		// Built after the save, so it sees progress 90.
		ShakeDetector detector = new ShakeDetector(app);
		assertEquals(0, shakes(detector, 1.5f));
		assertEquals(1, shakes(detector, 1.7f));
		// The detector reads the wall clock. A second shake within the second is not reported;
		// a later one counts on.
		assertEquals(0, shakes(detector, 1.7f));
		Thread.sleep(1000);
		// The count is 2 because this shake follows the last within 3 s.
		assertEquals(2, shakes(detector, 1.7f));
		// After more than 3 s the count starts again.
		Thread.sleep(3001);
		assertEquals(1, shakes(detector, 1.7f));
	}

	@Test
	public void dispatcherRoutesByScope() {
		// In UNIVERSAL scope the state goes out as a broadcast.
		LightDispatcher.dispatchLightState(app, LightState.ON);
		assertEquals("com.lorrorio.Tun_ON_LIGHT", shadowOf(app).getBroadcastIntents().get(0).getAction());

		openMain();
		// In LOCAL scope it is applied directly to the open screen's switch and flag.
		ScopeManager.currentScope = Scope.LOCAL;
		LightDispatcher.dispatchLightState(app, LightState.ON);
		assertTrue(FlashActivity.pickupSwitch.isChecked());
		assertTrue(FlashActivity.flashOn);

		ScopeManager.currentScope = Scope.BACKGROUND;
		// In BACKGROUND scope a GUI status of false clears the flag and shows the off picture.
		LightDispatcher.dispatchGuiStatus(app, false);
		assertFalse(FlashActivity.flashOn);
		assertEquals(R.drawable.off, pictureOf(FlashActivity.pickupSwitch.stateDrawable));
	}

	@Test
	public void savedStateReadersTreatMissingOrMalformedAsUnset() {
		// null removes the key; the others are false, a non-boolean and broken JSON, none of which
		// may start the service.
		for (String saved : new String[] {null, "{\"IS_ON\":false}", "{\"IS_ON\":\"yes\"}", "{"}) {
			savedVariables().edit().putString("My_map", saved).commit();
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			// The saved string labels the failing case.
			assertNull(saved, shadowOf(app).getNextStartedService());
		}
		// Setting reads a malformed map as nothing saved: detection on, default sensitivity.
		savedVariables().edit().putString("My_mapSeekbar", "{\"Progress\":\"x\"}").commit();
		Setting setting = open(Setting.class, null);
		// pickupSwitch here is Setting's own field.
		assertFalse(setting.pickupSwitch.isChecked());
		assertEquals(60, setting.seekBar.getProgress());
	}

	private android.content.SharedPreferences savedVariables() {
		// The preferences file holding the app's JSON maps.
		return app.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
	}

	private ShadowAppWidgetManager widgetHost() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	private int widgetPicture(int widget) {
		ImageView button = widgetHost().getViewFor(widget).findViewById(R.id.button);
		return pictureOf(button.getDrawable());
	}

	/** One accelerometer reading of this many g to every listener. */
	private void shake(float g) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The whole reading, g times Earth gravity, lies on the z axis.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, g * SensorManager.GRAVITY_EARTH})
				.setTimestamp(System.nanoTime()).build());
	}

	/** The shake count the detector reports for one reading of this many g, 0 for none. */
	private int shakes(ShakeDetector detector, float g) {
		int[] reported = {0};
		// Replaces any earlier listener, so only this reading's count is captured.
		detector.setListener(count -> reported[0] = count);
		detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 0, g * SensorManager.GRAVITY_EARTH}).setTimestamp(1).build());
		return reported[0];
	}
}
