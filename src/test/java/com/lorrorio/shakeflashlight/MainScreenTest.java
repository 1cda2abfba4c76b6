package com.lorrorio.shakeflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends DeviceTest {

	@Test
	@SuppressWarnings("unchecked")
	public void opensFromLauncher() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		FlashActivity activity = (FlashActivity) open(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);

		assertNotNull(activity.findViewById(R.id.pickup));
		assertNotNull(activity.findViewById(R.id.wheel));
		assertNotNull(activity.findViewById(R.id.sound));
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(101, shadow.getLastRequestedPermission().requestCode);

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
		assertEquals(200, overlay.requestCode);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
		shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Permission not Granted", ShadowToast.getTextOfLatestToast());

		idleFor(3000);
		assertEquals(EverRuningService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void helpPopupShows() throws Exception {
		openMain();
		idleFor(600);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}
}
