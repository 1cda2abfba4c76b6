/*
 * Base for the app's Robolectric tests: two shadows make the framework act like a phone where the
 * app depends on it, setUpDevice registers hardware and resets the app's statics before each test,
 * and helpers open activities, advance the main looper and read back service starts and drawable
 * resource ids. Every activity opened through open is torn down after the test, so the timers it
 * started do not run on into the next one. Tests mix real time (tick, sleeps for the UI timer and
 * torch thread) with looper time (idleFor), because the app uses both.
 */
package com.lorrorio.shakeflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Robolectric device the app runs on: it has a camera, an accelerometer, known media and a
 * widget host. Each test starts with the app's shared state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceTest.WidgetService.class, DeviceTest.DeviceCamera.class})
public abstract class DeviceTest {

	/** Stands in for the system's widget service: a provider-wide update reaches its widgets. */
	@Implements(android.appwidget.AppWidgetManager.class)
	public static class WidgetService extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// A provider-wide update is forwarded to every widget id of that provider, so the
			// pictures the app sets this way can be read back per widget.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * The camera as a device has it: getParameters hands out a copy, so two copies can hold two
	 * flash modes. Keeps the camera opened last; while busy, another app holds it.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Static so tests can reach the camera the app opened on its own thread; each open
		 * replaces it.
		 */
		static Camera opened;
		/**
		 * While true, open throws, as it does on a device when the camera is held elsewhere.
		 */
		static boolean busy;
		@RealObject Camera camera;

		@Implementation
		protected static Camera open() {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return opened = ShadowCamera.open();
		}

		@Implementation
		protected Camera.Parameters getParameters() {
			// A new Parameters bound to this camera and filled from the flattened current
			// settings, so changing it alters nothing until the app calls setParameters.
			Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
					ReflectionHelpers.ClassParameter.from(Camera.class, camera));
			copy.unflatten(super.getParameters().flatten());
			return copy;
		}
	}

	Application app;
	Sensor accelerometer;
	// Controllers of every activity that open started, torn down after each test.
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		// Without this feature the app treats the device as having no flashlight, as
		// opensFromLauncher shows.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Every media source reports a 200 ms duration, so the app's sounds can be prepared and
		// played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registering an accelerometer lets shake detection find one through SensorManager.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// Statics keep their values between tests in the same JVM, so each is set to what a fresh
		// start of the app holds.
		FlashState.state = LightState.OFF;
		FlashState.source = TriggerMode.BUTTON;
		ScopeManager.currentScope = Scope.UNIVERSAL;
		FlashActivity.soundState = "On";
		FlashActivity.pickupSwitch = null;
		DeviceCamera.opened = null;
		DeviceCamera.busy = false;
	}

	@After
	public void closeActivities() {
		for (ActivityController<?> controller : opened) {
			// Pausing, stopping and destroying runs the activity's teardown, where its timers must
			// stop; switchTurnsTorchOnAndOff checks that.
			controller.pause().stop().destroy();
		}
		opened.clear();
	}

	<T extends android.app.Activity> T open(Class<T> activity, Intent intent) {
		// setup runs create, start, post-create and resume and makes the window visible, so views
		// are laid out and have sizes.
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	FlashActivity openMain() {
		return open(FlashActivity.class, null);
	}

	/** Lets the 200 ms UI timer tick, then runs what it handed to the main thread. */
	void tick() throws InterruptedException {
		// The UI timer runs on its own thread in real time, so 450 ms covers two of its 200 ms
		// periods before the looper drains what it posted.
		Thread.sleep(450);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleFor(long millis) {
		// Moves the paused main looper's clock forward and runs postDelayed work that falls due,
		// with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	int pictureOf(android.graphics.drawable.Drawable drawable) {
		// Identifies a drawable by the resource id it was loaded from.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Taps the button with this word, as its android:onClick in the layout wires it. */
	void clickButton(android.app.Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view whose text matches; with no match get(0) throws.
		found.get(0).performClick();
	}

	/** The next service start that the app asked the system for is of this class. */
	Intent assertStarted(Class<?> service) {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The next service stop that the app asked the system for is of this class. */
	void assertStopped(Class<?> service) {
		assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** The next service start is of Flash_Service and carries this Status. */
	void assertFlashServiceStarted(boolean status) {
		// The default is the opposite of status, so a missing extra fails the check.
		assertEquals(status, assertStarted(Flash_Service.class).getBooleanExtra("Status", !status));
	}
}
