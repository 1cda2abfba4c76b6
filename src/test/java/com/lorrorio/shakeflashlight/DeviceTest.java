package com.lorrorio.shakeflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The Robolectric device the jobs run on: it has a camera, an accelerometer, known media and a
 * widget host. Each test starts with the app's shared state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTest.WidgetService.class)
public abstract class DeviceTest {

	/** Stands in for the system's widget service: a provider-wide update reaches its widgets. */
	@Implements(android.appwidget.AppWidgetManager.class)
	public static class WidgetService extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	Application app;
	Sensor accelerometer;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		FlashState.state = LightState.OFF;
		FlashState.source = TriggerMode.BUTTON;
		ScopeManager.currentScope = Scope.UNIVERSAL;
		FlashActivity.soundState = "On";
		FlashActivity.pickupSwitch = null;
	}

	@After
	public void closeActivities() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	<T extends android.app.Activity> T open(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	FlashActivity openMain() {
		return open(FlashActivity.class, null);
	}

	/** Lets the 200 ms UI timer tick, then runs what it handed to the main thread. */
	void tick() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	int pictureOf(android.graphics.drawable.Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
