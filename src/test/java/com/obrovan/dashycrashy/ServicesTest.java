/*
 * Tests the service integrations that the game reaches through DCCore and MainActivityGoogle:
 * licence checks, rewarded video and store alerts, analytics, the advertising ID and image
 * loading. Private fields are read and set by reflection, either to swap in collaborators or to
 * reset static state. Retries timed by the wall clock are moved back in time rather than waited
 * for. Results are checked as engine lines recorded after markEngine.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.vending.licensing.LicenseChecker;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.ads.UnityAds.UnityAdsError;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Issue 6: licence, rewarded video, analytics, advertising ID and images. */
public class ServicesTest extends GameTest
{
	/**
	 * Licensing states as getLicensingState reports them in these tests.
	 */
	private static final int NOT_LICENSED = 0, CHECK_IN_PROGRESS = 5, BAD_PUBLIC_KEY = 6;

	/**
	 * Returns the declared field of c, made accessible for reading and writing.
	 */
	private static Field field(Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * DCLicensing times its retry with System.currentTimeMillis, which Robolectric's clock does not
	 * drive in the game's own (uninstrumented) classes: moves an armed retry back instead, then a frame.
	 */
	private void retryDelayPasses(DCLicensing licensing) throws Exception
	{
		Field start = field(DCLicensing.class, "mRetryStart");
		// 0 means no retry is armed, so nothing is moved back. Otherwise 5000 ms is taken off the
		// start, so the next frame treats the delay as passed.
		if (start.getLong(licensing) != 0)
			start.setLong(licensing, start.getLong(licensing) - 5000);
		frame();
	}

	@Test
	public void licenceInProgressThenBadPublicKeyAfterRetryDelay() throws Exception
	{
		DCLicensing licensing = DCCore.getInstance().getDCLicensing();
		// After the first frame the check is still in progress.
		frame();
		assertEquals(CHECK_IN_PROGRESS, licensing.getLicensingState());
		retryDelayPasses(licensing);
		assertEquals(BAD_PUBLIC_KEY, licensing.getLicensingState());
	}

	@Test
	public void refusedLicenceRetriesUntilFifthFailure() throws Exception
	{
		DCLicensingGoogle licensing = (DCLicensingGoogle) DCCore.getInstance().getDCLicensing();
		// Replaces the game's checker by reflection with one that has a null policy, so each
		// doCheck ends refused.
		field(DCLicensingGoogle.class, "mChecker").set(licensing, new LicenseChecker(activity, null, "key"));
		markEngine();
		licensing.doCheck();
		// Four refusals leave the check in progress; the fifth gives NOT_LICENSED.
		for (int i = 1; i < 5; i++)
		{
			assertEquals(CHECK_IN_PROGRESS, licensing.getLicensingState());
			retryDelayPasses(licensing);
		}
		assertEquals(NOT_LICENSED, licensing.getLicensingState());
		retryDelayPasses(licensing);
		// One more retry pass after NOT_LICENSED still leaves five nativePlip lines.
		assertEquals(5, engine("DCLicensing.nativePlip").size());
	}

	@Test
	public void rewardedVideo() throws Exception
	{
		AdsHandlerGoogle ads = (AdsHandlerGoogle) field(MainActivityGoogle.class, "mAdsHelper").get(activity);
		// At start the engine is told once that a video ad is available.
		assertEquals(1, engine("AdsHandler.nativeVideoAdAvailable").size());
		assertTrue(ads.isAdAvailable());
		markEngine();
		// The result is set through UnityAds' test hook. COMPLETED rewards the id passed to
		// showAd, SKIPPED gives no reward, and a show error reports no ad available.
		UnityAds.setShowResultForTests(FinishState.COMPLETED, null);
		ads.showAd(7);
		idle();
		UnityAds.setShowResultForTests(FinishState.SKIPPED, null);
		ads.showAd(8);
		idle();
		UnityAds.setShowResultForTests(FinishState.COMPLETED, UnityAdsError.SHOW_ERROR);
		ads.showAd(9);
		idle();
		// Reset to a plain completion so that later tests see the default result.
		UnityAds.setShowResultForTests(FinishState.COMPLETED, null);
		assertEquals(Arrays.asList("AdsHandler.nativeVideoWatchedReward(7)", "AdsHandler.nativeVideoWatchedNoReward(8)",
				"AdsHandler.nativeVideoAdNotAvailable()"), engineWith("AdsHandler."));
	}

	@Test
	public void upsellAndDuplicateAlertsReportTheirButtons() throws Exception
	{
		AdsHandlerGoogle ads = (AdsHandlerGoogle) field(MainActivityGoogle.class, "mAdsHelper").get(activity);
		markEngine();
		ads.showUpsellAlert("Buy?", "No", "Yes", 4);
		idle();
		AlertDialog upsell = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Negative reports button 1 and positive reports button 2, each with the alert's id 4.
		upsell.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ads.showDuplicateAlert("Owned", "Already", "OK", 6);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// With an empty positive text both buttons stay gone, and no press is reported for id 5.
		ads.showUpsellAlert("Buy?", "N", "", 5);
		idle();
		AlertDialog bare = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, bare.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, bare.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(Arrays.asList("AdsHandler.nativeButtonPressed(1, 4)", "AdsHandler.nativeButtonPressed(2, 4)",
				"AdsHandler.nativeButtonPressed(1, 6)"), engine("AdsHandler.nativeButtonPressed"));
	}

	@Test
	public void analyticsLogsOnlyOnceSessionStarted() throws Exception
	{
		// Clears the static instance and the initialised flag, so this test's handler goes through
		// initialisation again.
		field(AnalyticsHandler.class, "s_instance").set(null, null);
		field(AnalyticsHandler.class, "s_initialised").set(null, false);
		markEngine();
		AnalyticsHandler analytics = new AnalyticsHandler();
		analytics.analyticsLogSimpleEvent("early", false);
		// An event logged before initialisation reaches no log.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
		idle();
		assertEquals(1, engine("AnalyticsHandler.initialise").size());
		// Names and values are paired in order, and the unpaired "odd" is dropped.
		analytics.analyticsLogEvent("level", new String[] { "a", "1", "b", "2", "odd" });
		assertEquals("logEvent level {a=1, b=2}", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
	}

	@Test
	public void advertisingIdReachesEngineAtStart() throws Exception
	{
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		// Polls at most 200 times at 10 ms, idling each time, until the ID reaches the engine.
		for (int i = 0; i < 200 && engine("DCPlatform.nativeEnableAdvertisingID").isEmpty(); i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertEquals(Arrays.asList("DCPlatform.nativeEnableAdvertisingID(\"" + id + "\")"), engine("DCPlatform.nativeEnableAdvertisingID"));
	}

	@Test
	public void loadResourceImage() throws Exception
	{
		File png = new File(activity.getCacheDir(), "image.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(activity.loadResourceImage(Uri.fromFile(png).toString()));
		// A second load while the first is still pending returns false.
		assertFalse(activity.loadResourceImage(Uri.fromFile(png).toString()));
		idle();
		assertTrue(activity.isResourceImageLoaded());
		assertEquals(3, activity.getLoadedResourceBitmap().getWidth());
		assertEquals(2, activity.getLoadedResourceBitmap().getHeight());
		// A file that does not exist still finishes as loaded, with a null bitmap.
		assertTrue(activity.loadResourceImage(Uri.fromFile(new File(png.getParent(), "none.png")).toString()));
		idle();
		assertTrue(activity.isResourceImageLoaded());
		assertNull(activity.getLoadedResourceBitmap());
	}
}
