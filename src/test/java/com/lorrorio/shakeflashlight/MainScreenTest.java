/*
 * Drives FlashActivity as a user would: launching it and answering its permission requests,
 * tapping the torch switch and sound icon, dragging the frequency wheel and working the help
 * popup, then checks pictures, sounds, the camera and service starts. The torch runs on its own
 * thread and the UI follows a timer thread, so light changes are awaited by polling and UI changes
 * by tick. The last two tests call the activity's static hooks directly to pin the wheel-to-step
 * mapping and the change-only behaviour of applyFlashState.
 */
package com.lorrorio.shakeflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends DeviceTest {

	@Test
	@SuppressWarnings("unchecked")
	public void opensFromLauncher() throws Exception {
		// Resolves the launcher activity from the manifest, so the cast fails unless it is
		// FlashActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		FlashActivity activity = (FlashActivity) open(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);

		assertNotNull(activity.findViewById(R.id.pickup));
		assertNotNull(activity.findViewById(R.id.wheel));
		assertNotNull(activity.findViewById(R.id.sound));
		ShadowActivity shadow = shadowOf(activity);
		// On create the screen asks for the camera with request code 101.
		assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(101, shadow.getLastRequestedPermission().requestCode);

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
		assertEquals(200, overlay.requestCode);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
		// Declining it only shows a toast; the screen stays open.
		shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Permission not Granted", ShadowToast.getTextOfLatestToast());

		// The background service is started by delayed work due within 3 s of opening.
		idleFor(3000);
		assertEquals(EverRuningService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Without a camera the screen opens with a notice and its sound icon does nothing.
		closeActivities();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		openMain().findViewById(R.id.sound).performClick();
		assertEquals("Not Flashlight Found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchTurnsTorchOnAndOff() throws Exception {
		// Counted before opening so the last check compares only the timers this screen added.
		long timers = liveTimers();
		FlashActivity activity = openMain();
		MySwitchVertical torchSwitch = activity.findViewById(R.id.pickup);
		assertEquals(R.drawable.off, pictureOf(torchSwitch.stateDrawable));
		// Kept to check that a toggle releases the old player and plays a new one.
		MediaPlayer firstSound = FlashActivity.soundPlayer;

		torchSwitch.performClick();
		// The picture changes on the UI timer, not on the click, hence tick before checking.
		tick();
		assertEquals(R.drawable.on, pictureOf(torchSwitch.stateDrawable));
		assertTrue(FlashActivity.soundPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstSound).getState());
		// The camera is opened on the torch thread, so the test polls instead of checking once.
		await(this::torchLit);
		// Read after the wait, since each open replaces it.
		Camera camera = DeviceCamera.opened;
		assertTrue(shadowOf(camera).isPreviewing());

		torchSwitch.performClick();
		tick();
		assertEquals(R.drawable.off, pictureOf(torchSwitch.stateDrawable));
		await(() -> shadowOf(camera).isReleased());
		assertEquals(LightState.OFF, FlashState.getState());

		// A camera that another app holds fails one start; the next start still lights.
		DeviceCamera.busy = true;
		torchSwitch.performClick();
		tick();
		// The second tap switches back off, so the third tap is a fresh start with the camera
		// free.
		torchSwitch.performClick();
		tick();
		DeviceCamera.busy = false;
		torchSwitch.performClick();
		tick();
		await(this::torchLit);

		// Closing the screen stops every UI timer it started.
		closeActivities();
		// Gives cancelled timer threads time to end before they are counted.
		Thread.sleep(100);
		assertEquals(timers, liveTimers());
	}

	/** Waits up to 5 s for the torch thread to bring this about. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		// 250 tries 20 ms apart make the 5 s limit.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private boolean torchLit() {
		Camera camera = DeviceCamera.opened;
		// Reads the mode through getParameters, which DeviceCamera copies from the settings last
		// applied, so it shows only what the app actually set on the camera.
		return camera != null && !shadowOf(camera).isReleased()
				&& Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
	}

	private long liveTimers() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("Timer-")).count();
	}

	@Test
	public void wheelDragSetsStrobeStep() throws Exception {
		FlashActivity activity = openMain();
		HorizontalWheel wheel = activity.findViewById(R.id.wheel);
		// Known because setup laid out the screen.
		float width = wheel.getWidth();
		// From the right end, 40 of its 90 leftwards: value 50, step (90 - 50) / 10 = 4.
		drag(wheel, width, width - width * 40 / 90);

		assertEquals("4", activity.wheelText.getText().toString());
		// Step 4 gives equal 250 ms on and off periods, a blink rather than steady light.
		assertEquals(250, FlashActivity.flashController.onTime);
		assertEquals(250, FlashActivity.flashController.offTime);
		assertFalse(FlashActivity.flashController.constantOn);
		// Moving the wheel plays the switch sound.
		assertTrue(activity.switchSound.isPlaying());
	}

	private void drag(HorizontalWheel wheel, float fromX, float toX) {
		// DOWN only sets lastX, MOVE applies the whole travel at once, and UP changes nothing.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void soundIconSilencesToggleAndIsKept() throws Exception {
		FlashActivity activity = openMain();
		ImageView icon = activity.findViewById(R.id.sound);
		// Sound starts on, as setUpDevice sets soundState.
		assertEquals(R.drawable.volume_on, pictureOf(icon.getDrawable()));

		icon.performClick();
		assertEquals(R.drawable.volume_off, pictureOf(icon.getDrawable()));
		activity.findViewById(R.id.pickup).performClick();
		tick();
		// With the sound off, a torch toggle plays nothing.
		assertFalse(FlashActivity.soundPlayer.isPlaying());

		closeActivities();
		// Reset in memory so the off icon on reopening can only come from what the screen saved.
		FlashActivity.soundState = "On";
		ImageView next = openMain().findViewById(R.id.sound);
		assertEquals(R.drawable.volume_off, pictureOf(next.getDrawable()));
	}

	@Test
	public void helpPopupTextDismissesForGoodSkipOnlyCloses() {
		openMain();
		// The help popup appears through delayed work after opening.
		idleFor(600);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Skip closes it for this opening only, since the next opening shows it again.
		popup.getContentView().findViewById(R.id.Skip_Button).performClick();
		assertFalse(popup.isShowing());

		openMain();
		idleFor(600);
		popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Tapping the text dismisses it in a way the screen remembers.
		popup.getContentView().findViewById(R.id.help_TXTView).performClick();
		assertFalse(popup.isShowing());

		openMain();
		idleFor(600);
		// The latest popup is still the old one, so the third opening showed none.
		assertSame(popup, shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void testButtonTogglesThroughFlashService() throws Exception {
		FlashActivity activity = openMain();
		activity.onTestLaunchClick(null);
		// The test button marks its change as a shake.
		assertEquals(TriggerMode.SHAKE, FlashState.source);
		// The service start is posted, so the looper must run before it is seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertFlashServiceStarted(true);

		activity.onTestLaunchClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		// The second press leaves two more starts queued, first with Status true and then with
		// false.
		assertFlashServiceStarted(true);
		assertFlashServiceStarted(false);

		// The wheel and the switch still work afterwards.
		HorizontalWheel wheel = activity.findViewById(R.id.wheel);
		// Dragging the full width left moves the value by -max, down to 0.
		drag(wheel, wheel.getWidth(), 0);
		MySwitchVertical torchSwitch = activity.findViewById(R.id.pickup);
		torchSwitch.performClick();
		tick();
		await(this::torchLit);
		Camera camera = DeviceCamera.opened;
		torchSwitch.performClick();
		tick();
		await(() -> shadowOf(camera).isReleased());
	}

	// Rules the app rests on.

	@Test
	public void wheelValueMapsToStep() {
		FlashActivity activity = openMain();
		FrequencyListener listener = new FrequencyListener(activity);
		listener.onValueChanged(50);
		listener.onValueChanged(90);
		// Value 90 gives step (90 - 90) / 10 = 0, which means steady light.
		assertEquals(0, FlashActivity.wheelValue);
		assertTrue(FlashActivity.flashController.constantOn);

		// Above 90 the step is negative and changes neither timing nor mode.
		listener.onValueChanged(50);
		// 110 gives (90 - 110) / 10 = -2; the 250 ms periods and blinking mode left by value 50
		// stay.
		listener.onValueChanged(110);
		assertEquals(-2, FlashActivity.wheelValue);
		assertEquals(250, FlashActivity.flashController.onTime);
		assertFalse(FlashActivity.flashController.constantOn);
	}

	@Test
	public void applyFlashStateActsOnlyOnChange() {
		openMain();
		// Equal old and new flags mean no change, so nothing starts or stops.
		FlashActivity.flashWasOn = true;
		FlashActivity.flashOn = true;
		FlashActivity.applyFlashState();
		assertNull(FlashActivity.flashThread);
		assertFalse(FlashActivity.flashController.stopRequested);

		FlashActivity.flashOn = false;
		// Going from on to off asks the controller to stop, records off as the last state and
		// shows the off picture.
		FlashActivity.applyFlashState();
		assertTrue(FlashActivity.flashController.stopRequested);
		assertFalse(FlashActivity.flashWasOn);
		// pickupSwitch is the static handle openMain left pointing at the screen's switch.
		assertEquals(R.drawable.off, pictureOf(FlashActivity.pickupSwitch.stateDrawable));
	}
}
