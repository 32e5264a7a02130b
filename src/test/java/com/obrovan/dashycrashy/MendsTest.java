/*
 * Covers screenshot capture and sharing through a content URI, the external-storage permission
 * request and how its result changes each frame, the rationale dialog's OK button, and the
 * application's activity reference after destroy. Screenshot and permission results take effect
 * only at the next frame, so tests call frame() before they check files or engine lines.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class MendsTest extends GameTest
{
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

	@Test
	public void screenshotIsCapturedAtTheNextFrameAndShared() throws Exception
	{
		DCCore core = DCCore.getInstance();
		// With width 240 on the 480x800 surface, the height scales by the same half, to 400.
		core.setScreenshotParameters(240, 0.9f);
		core.takeScreenshot();
		File png = new File(activity.getApplicationInfo().dataDir + "/files/capture", "screenshot.png");
		// Capture waits for the next drawn frame, so the file does not exist yet.
		assertFalse(png.exists());
		frame();
		assertEquals(png, activity.getScreenshot());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(png.getPath(), size);
		assertEquals(240, size.outWidth);
		assertEquals(400, size.outHeight);

		core.getDCApp().doScreenshotSharing("Subject", "Body");
		// Sharing wraps an ACTION_SEND in a chooser; its stream URI uses the app's file provider
		// authority and must give back the file's exact bytes.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.obrovan.dashycrashy.fileprovider", stream.getAuthority());
		try (InputStream in = activity.getContentResolver().openInputStream(stream))
		{
			assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
		}

		activity.clearScreenshot();
		// clearScreenshot deletes the file itself.
		assertFalse(png.exists());
	}

	@Test
	public void storagePermissionIsRequestedAndItsResultHandedOn() throws Exception
	{
		// Launch already asked for the permission, with the storage request code.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(DCFileGoogle.GOOGLE_REQUEST_READ_EXTERNAL_STORAGE, asked.requestCode);
		DCFile file = DCCore.getInstance().getDCFile();
		assertFalse(file.isExtraPackFilesInitialised());

		activity.onRequestPermissionsResult(DCFileGoogle.GOOGLE_REQUEST_READ_EXTERNAL_STORAGE, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
		controller.pause().resume();
		// A denial is not asked for again on resume: the last request is still the same object.
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
		markEngine();
		frame();
		// Denied, the frame runs the error update instead of the normal one.
		assertEquals(1, engine("DCCore.nativeUpdateError").size());
		assertTrue(engine("DCCore.nativeUpdate").isEmpty());

		// Granting on the shadow application first makes a later permission check agree with the
		// granted result passed in.
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(DCFileGoogle.GOOGLE_REQUEST_READ_EXTERNAL_STORAGE, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
		markEngine();
		frame();
		assertEquals(1, engine("DCCore.nativeUpdate").size());
		// Granted, normal updates resume and the extra pack files are set up.
		assertTrue(file.isExtraPackFilesInitialised());
	}

	@Test
	public void permissionRationaleHasAnOkButtonThatRequests() throws Exception
	{
		// Forcing the rationale makes registerExtraPackFiles show a dialog before any request.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		DCCore.getInstance().getDCFile().registerExtraPackFiles();
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", rationale.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() lets a request posted by the click run before the check.
		idle();
		assertNotSame(before, shadowOf(activity).getLastRequestedPermission());
		assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void destroyClearsTheApplicationsActivity()
	{
		controller.pause().stop().destroy();
		// After destroy, getActivity returns null.
		assertNull(((PhoenixApplication) activity.getApplication()).getActivity());
	}
}
