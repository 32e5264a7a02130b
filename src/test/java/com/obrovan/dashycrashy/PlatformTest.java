/*
 * Tests the platform services that DCCore hands to the engine: reachability, URLs and email,
 * locale and orientation, app info, the rate and alert dialogs, files, error state, time
 * synchronicity and display flags. Activities that a test starts are read back through
 * Robolectric's started-activity queue, which startGame empties first. Dialog buttons are clicked
 * and the main looper is idled before the engine lines or the started intents are checked. noApps
 * switches on strict activity resolution, to exercise the paths where nothing can handle an
 * intent.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** Reachability, platform and app info, rate and alert dialogs, files, errors and time, display. */
public class PlatformTest extends GameTest
{
	private static DCCore core()
	{
		return DCCore.getInstance();
	}

	/** The game's start, less the storage permission request it starts. */
	@Before
	@Override
	public void startGame() throws Exception
	{
		super.startGame();
		// Emptying the queue leaves started() with only the activities that the test itself
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The latest started activity's intent (each call goes one back). */
	private Intent started()
	{
		// Each call removes the newest entry, so intents come back in reverse order of starting.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The shown dialog's button, clicked, then what the click posted. */
	private static void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Makes every started activity need a handler, so email choosers find none. */
	private static void noApps()
	{
		// With activity checking on, starting an intent that nothing resolves throws
		// ActivityNotFoundException.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@Test
	public void reachabilityFollowsConnectivity()
	{
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// The network is only CONNECTING but marked available, which is enough for both checks to
		// be true.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		DCReachability r = core().getDCReachability();
		assertTrue(r.isReachable() && r.isReachableViaWifi());
		// Clearing the available flag on the same NetworkInfo makes both checks false.
		shadowOf(wifi).setAvailableStatus(false);
		assertFalse(r.isReachable() || r.isReachableViaWifi());
		// With no network info at all, both checks are false as well.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(r.isReachable() || r.isReachableViaWifi());
	}

	@Test
	public void gotoUrlAddsHttpWhereNoScheme()
	{
		DCPlatform p = core().getDCPlatform();
		p.gotoURL("example.org/a");
		p.gotoURL("https://example.org");
		p.gotoURL("mailto:a@example.org");
		// Read newest first, so the order is the reverse of the calls above.
		assertEquals(Uri.parse("mailto:a@example.org"), started().getData());
		assertEquals(Uri.parse("https://example.org"), started().getData());
		assertEquals(Uri.parse("http://example.org/a"), started().getData());
	}

	@Test
	public void composeEmailStartsChooserOrToasts()
	{
		DCPlatform p = core().getDCPlatform();
		assertTrue(p.composeEmail("a@example.org", "Hi", "Body"));
		// The mail intent travels inside a chooser, as its EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi Body", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
		noApps();
		// With noApps the chooser cannot start, so composeEmail returns false and shows a toast
		// instead.
		assertFalse(p.composeEmail("a@example.org", "Hi", "Body"));
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localeOrientationAndScreenSize()
	{
		Locale saved = Locale.getDefault();
		// The default locale is JVM-wide, so it is restored in finally before the rest of the test
		// runs.
		Locale.setDefault(Locale.FRANCE);
		DCPlatform p = core().getDCPlatform();
		try
		{
			assertEquals("FR fr", p.getCountryCode() + " " + p.getLanguageCode());
		}
		finally
		{
			Locale.setDefault(saved);
		}
		assertEquals(DCPlatform.Orientation.PORTRAIT.ordinal(), p.getOrientation());
		// An 800 by 480 surface, wider than it is tall, reports LANDSCAPE_LEFT.
		view.onSurfaceChanged(null, 800, 480);
		assertEquals(DCPlatform.Orientation.LANDSCAPE_LEFT.ordinal(), p.getOrientation());
		assertEquals(3.55f, p.getScreenSize(), 0.01f);
	}

	@Test
	public void launchUrlAndEmail()
	{
		activity.launchURL("https://example.org");
		assertEquals(Uri.parse("https://example.org"), started().getData());
		activity.launchEmail("a@example.org", "Hi");
		// Before any app handles SENDTO mailto:, launchEmail starts nothing at all.
		assertNull(started());
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "mail";
		mailApp.activityInfo.name = "Mail";
		// Registering one handler for SENDTO mailto: lets the second call start the mail intent.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
		activity.launchEmail("a@example.org", "Hi");
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO + " mailto: a@example.org Hi", mail.getAction() + " " + mail.getData() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void appInfoAndFirstVersionStoredOnce() throws Exception
	{
		DCApp app = core().getDCApp();
		String name = activity.getString(R.string.app_name);
		// On first launch the first version equals the current one, 1.11, and the version code is
		// 56.
		assertEquals(name + " " + name + " 1.11 56 1.11 com.obrovan.dashycrashy", app.getAppName() + " " + app.getAppFullName() + " " + app.getCurrentVersion() + " " + app.getCurrentVersionCode() + " " + app.getFirstVersion() + " " + app.getPackageName());
		SharedPreferences prefs = core().getSharedPreferences();
		assertEquals("1.11", prefs.getString("FirstVersion", null));
		// Overwriting FirstVersion and relaunching shows that the stored value is passed to
		// nativeInit and is not written over with 1.11.
		prefs.edit().putString("FirstVersion", "1.0").commit();
		stopGame();
		launch(null, true);
		assertEquals("[DCApp.nativeInit(\"" + name + "\", \"1.11\", \"1.0\", \"com.obrovan.dashycrashy\")]", engine("DCApp.nativeInit").toString());
		assertEquals("1.0", core().getSharedPreferences().getString("FirstVersion", null));
	}

	private AlertDialog rateDialog() throws Exception
	{
		// The mark is set after the dialog is shown, so the engine lines checked afterwards are
		// only those the click produces.
		core().getDCAppRate().showAppRateDialog();
		idle();
		markEngine();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rateTellsTheEngineThenOpensTheStore() throws Exception
	{
		ShadowAlertDialog rate = shadowOf(rateDialog());
		String name = activity.getString(R.string.app_name);
		assertEquals("Rate " + name + "?", rate.getTitle());
		assertTrue(rate.getMessage().toString().contains("playing " + name + " please"));
		click(AlertDialog.BUTTON_POSITIVE);
		// The positive button reports a rate dismiss to the engine, then opens the market details
		// URI for the package.
		assertEquals("[DCAppRate.nativeOnRateDismiss()]", engineWith("DCAppRate.nativeOn").toString());
		assertEquals(Uri.parse("market://details?id=com.obrovan.dashycrashy"), started().getData());

		// Without a store app nothing opens and the game goes on.
		noApps();
		rateDialog();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[DCAppRate.nativeOnRateDismiss()]", engineWith("DCAppRate.nativeOn").toString());
	}

	@Test
	public void feedbackSendsEmailOrCountsAsNotNow() throws Exception
	{
		rateDialog();
		// The neutral button sends feedback mail through a chooser and reports a feedback dismiss.
		click(AlertDialog.BUTTON_NEUTRAL);
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		String name = activity.getString(R.string.app_name), nl = System.lineSeparator();
		assertEquals("User Feedback for " + name, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Lines are joined with System.lineSeparator, so the expected prefix uses the same
		// separator.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App Name: " + name + " (com.obrovan.dashycrashy)" + nl + "App Version: 1.11 (56)" + nl));
		assertTrue(engine().contains("DCAppRate.nativeOnFeedbackDismiss()"));
		noApps();
		rateDialog();
		// When no app can take the mail, feedback counts as not-now.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(engine().contains("DCAppRate.nativeOnNotNowDismiss()"));
		rateDialog();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(engine().contains("DCAppRate.nativeOnNotNowDismiss()"));
		// One toast in all, so the negative button below shows none of its own.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	private ShadowAlertDialog alert(String title, String message)
	{
		// The fifth and sixth arguments are the positive and negative button texts.
		DCAlertDialog.instance().showAlertDialog(title, message, true, true, "Quit", "Back");
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void alertLeavesOutEmptyTextsAndNegativeOnlyCloses()
	{
		// An empty title and a null message both leave their texts empty.
		ShadowAlertDialog a = alert("", null);
		assertEquals("", a.getTitle() + "" + a.getMessage());
		a = alert("Oops", "Gone");
		assertEquals("Oops Gone", a.getTitle() + " " + a.getMessage());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The negative button only closes the dialog; the process is not killed.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void alertPositiveTerminates()
	{
		alert("Oops", "Gone");
		click(AlertDialog.BUTTON_POSITIVE);
		// The positive button kills the process and stores IsAppAlive as false first.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(core().getSharedPreferences().getBoolean("IsAppAlive", true));
	}

	@Test
	public void filesGiveTheEnginePathsAndCorePack() throws Exception
	{
		ApplicationInfo ai = activity.getApplicationInfo();
		// The save directory is created under dataDir and passed to the engine as its storage
		// path.
		assertTrue(new File(ai.dataDir, "save").isDirectory());
		assertTrue(engine().contains("DCFile.nativeSetAssetPath(\"" + ai.sourceDir + "\")"));
		assertTrue(engine().contains("DCFile.nativeSetStoragePath(\"" + ai.dataDir + "/save\")"));
		assertTrue(engine().contains("DCFile.nativeRegisterPackFile(\"packres-android_core.png\", true)"));
		markEngine();
		// 42 is passed back unchanged in every nativeAddFile line.
		core().getDCFile().listAssetFiles(42);
		// Robolectric's framework assets give a folder ("images").
		String add = "DCFile.nativeAddFile(42, \"";
		assertTrue(engine().contains(add + "Dashy.ttf\")") && engine().contains(add + "images/clock_font.png\")"));
		// A folder is listed only through its files, never as an entry of its own.
		assertFalse(engine().contains(add + "images\")"));
	}

	@Test
	public void raisedErrorBlocksUpdatesUntilClearedWithItsCode() throws Exception
	{
		markEngine();
		// While error 5 is raised, frames call nativeUpdateError. clearError(6) has the wrong code
		// and keeps the error, while clearError(5) brings back nativeUpdate.
		core().raiseError(5, "bad");
		frame();
		core().clearError(6);
		frame();
		core().clearError(5);
		frame();
		assertEquals("[DCCore.nativeSetError(5, \"bad\"), DCCore.nativeUpdateError(), DCCore.nativeUpdateError(), DCCore.nativeUpdate()]",
			engine().stream().filter(l -> l.startsWith("DCCore.native")).toList().toString());
	}

	@Test
	public void timeSynchronicityReachesTheEngineAtNextStartUntilReset() throws Exception
	{
		// The stored 100.9 reaches the engine as 100 at the next start.
		core().storeTimeSynchronicity(100.9, 20, 30);
		stopGame();
		launch(null, true);
		assertEquals("[DCCore.nativeLoadTimeSynchronicity(100, 20, 30)]", engine("DCCore.nativeLoadTimeSynchronicity").toString());
		core().resetTimeSynchronicity();
		stopGame();
		launch(null, true);
		// After the reset, a restart loads nothing.
		assertTrue(engine("DCCore.nativeLoadTimeSynchronicity").isEmpty());
	}

	@Test
	public void displaySleepAndRotationLockReachWindowAndActivity()
	{
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		core().setDisplaySleep(false);
		// Idled because the window flag change only takes effect once the main looper runs.
		idle();
		assertTrue(!core().getDisplaySleep() && (activity.getWindow().getAttributes().flags & keepOn) != 0);
		core().setDisplaySleep(true);
		idle();
		assertTrue(core().getDisplaySleep() && (activity.getWindow().getAttributes().flags & keepOn) == 0);
		// Rotation is locked at this point, and unlockRotation hands orientation back to the
		// sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
		activity.unlockRotation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}
}
