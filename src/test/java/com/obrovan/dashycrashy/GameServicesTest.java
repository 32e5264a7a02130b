/*
 * Drives DMSocialServicesGoogle, the social-services object the started game built, under
 * Robolectric: sign-in at start and its dependence on the app-ID metadata, player info,
 * leaderboard and friend loads, achievements, the saved-games picker and the capture overlay. Each
 * test reads state through the object's getters, checks activities started for result with
 * started() or startedCodes(), and counts the engine's calls with the log helpers. Most steps call
 * idle() first, so that posted callbacks have run before anything is asserted.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 4's jobs through the DMSocialServicesGoogle that the started game built. */
public class GameServicesTest extends GameTest
{
	/**
	 * Metadata key that decides whether scoring is supported; removing it switches sign-in off.
	 */
	private static final String APP_ID = "com.google.android.gms.games.APP_ID";
	/**
	 * Prefix for this class's natives: N + "GoogleSignInSuccess" matches lines that start with
	 * "DMSocialServicesGoogle.nativeGoogleSignInSuccess(".
	 */
	private static final String N = "DMSocialServicesGoogle.native";

	private DMSocialServicesGoogle games()
	{
		return (DMSocialServicesGoogle) DCCore.getInstance().getDMSocialServices();
	}

	/** The intent the last UI call started for result, checked for its request code. */
	private Intent started(int requestCode)
	{
		// Takes the next queued start-for-result, so consecutive calls check consecutive starts;
		// with nothing queued, started is null and the next line throws NullPointerException
		// instead of failing an assertion.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	/** The request codes of all activities started for result and not yet taken. */
	private List<Integer> startedCodes()
	{
		List<Integer> codes = new ArrayList<Integer>();
		ShadowActivity.IntentForResult started;
		// Drains the whole queue, so a later started() sees nothing; tests use the list to prove
		// that a code was never started.
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
			codes.add(started.requestCode);
		return codes;
	}

	/**
	 * Reads a string that ends at the first zero byte. With no zero byte it runs off the end and
	 * throws, so the 'x'-filled buffers make a copy that omits its terminator fail here.
	 */
	private static String cString(byte[] bytes)
	{
		int end = 0;
		while (bytes[end] != 0)
			end++;
		return new String(bytes, 0, end);
	}

	@Test
	public void supportedWithAppIdSignsInAtStart() throws Exception
	{
		assertTrue(games().isScoringSupported());
		// One silent sign-in at launch: exactly one success reached the engine.
		assertEquals(1, engine(N + "GoogleSignInSuccess").size());
		assertEquals("local_player", games().getScoringLastPlayerID());
		assertFalse(games().isSigningIn() || games().hasSignInFailed());
	}

	@Test
	public void withoutAppIdUnsupported() throws Exception
	{
		// Gone at a later check (every resume checks): the helper exists, so the failure shows.
		DCCore.getInstance().getMetadataBundle().remove(APP_ID);
		controller.pause().resume();
		assertFalse(games().isScoringSupported());
		assertTrue(games().hasSignInFailed());

		// Missing from the start: no helper and no sign-in; hasSignInFailed reports no failure
		// without a helper, hasSignInError does.
		stopGame();
		// The key is removed from the package's application metadata, not from the core's bundle,
		// so the next launch never sees it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove(APP_ID);
		launch(null, true);
		assertFalse(games().isScoringSupported());
		assertTrue(engine(N + "GoogleSignInSuccess").isEmpty());
		assertFalse(games().hasSignInFailed());
		assertTrue(games().hasSignInError());
		assertFalse(games().isScoringSignedIn() || games().showCloudUI());
		// Without a helper these calls must do nothing and must not throw; reaching the end of the
		// test is the check.
		games().setAchievement("ach_one");
		games().showAchievements();
		games().showGoogleCapture();
	}

	@Test
	public void signInOutAndPlayerInfo() throws Exception
	{
		DMSocialServicesGoogle g = games();
		// 64 bytes fit the 58-character photo URI plus its terminator; 16 bytes fit the
		// 12-character ID and name.
		byte[] id = new byte[16], name = new byte[16], photo = new byte[64];
		for (byte[] buffer : new byte[][] { id, name, photo })
			Arrays.fill(buffer, (byte) 'x');
		assertTrue(g.getCurrentPlayerInfo(id, name, photo));
		assertEquals("local_player", cString(id));
		assertEquals("Local Player", cString(name));
		assertEquals("content://com.google.android.gms.games/images/local_player", cString(photo));

		g.signOut();
		// Both must be false: when isSignedIn is false, the info call runs as well.
		assertFalse(g.isSignedIn() || g.getCurrentPlayerInfo(id, name, photo));
		// Marking after the sign-out makes the count below cover only the two sign-ins that
		// follow.
		markEngine();
		g.signIn(false);
		// The result is posted, so the object stays in the signing-in state until idle() runs it.
		assertTrue(g.isSigningIn());
		idle();
		g.scoringSignOut();
		g.scoringSignIn(true);
		idle();
		assertTrue(g.isScoringSignedIn() && !g.isScoringSigningIn());
		assertEquals(2, engine(N + "GoogleSignInSuccess").size());
	}

	@Test
	public void reconnectRequiredFromUisSignsOut() throws Exception
	{
		// Each pass signs in again, because the previous pass ended signed out.
		for (int ui = 0; ui < 2; ui++)
		{
			games().signIn(true);
			idle();
			if (ui == 0)
				games().showLeaderboard();
			else
				games().showAchievements();
			markEngine();
			// A reconnect-required result on code 9002 must sign out and tell the engine exactly
			// once.
			shadowOf(activity).receiveResult(started(9002), GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
			assertFalse(games().isSignedIn());
			assertEquals(1, engine(N + "HasSignedOut").size());
		}
		// No automatic sign-in on the next start until the player asks.
		controller.pause().stop().start().resume();
		idle();
		assertFalse(games().isSignedIn());
	}

	@Test
	public void leaderboardsAnswerSubmittedScore() throws Exception
	{
		DMSocialServicesGoogle g = games();
		g.loadLeaderboardCurrentScore();
		idle();
		assertTrue(g.getLeaderboardInfoGot());
		// Before any submit, the current rank is 0, the same value that out-of-range indexes give
		// below.
		assertEquals(0, g.getLeaderboardCurrentRank());

		g.submitLeaderboardScore(1234, "tag1");
		// The submit completes through the looper, so the done flag stays false until idle().
		assertFalse(g.getLeaderboardSubmitDone());
		idle();
		assertTrue(g.getLeaderboardSubmitDone() && !g.getLeaderboardSubmitError());

		for (int load = 0; load < 2; load++)
		{
			if (load == 0)
				g.loadLeaderboardPlayerCentered();
			else
				g.loadLeaderboardFriends();
			// Each load clears the info-got flag at once, before its result arrives.
			assertFalse(g.getLeaderboardInfoGot());
			idle();
			// The only entry is the local player's score from the submit above, at rank 1.
			assertEquals(1, g.getLeaderboardTotal());
			assertEquals(1, g.getLeaderboardPlayerRank(0));
			assertEquals(1234, g.getLeaderboardPlayerScore(0));
			assertEquals("tag1", g.getLeaderboardPlayerTag(0));
			assertEquals("local_player", g.getLeaderboardPlayerId(0));
		}
		g.loadLeaderboardCurrentScore();
		idle();
		assertEquals(1, g.getLeaderboardCurrentRank());
		assertEquals(1234, g.getLeaderboardCurrentScore());
		assertEquals("tag1", g.getLeaderboardCurrentTag());

		// Index 1 is past the end and -1 is below the start; both give 0 for numbers and "" for
		// text instead of throwing, and summing or concatenating checks them in one assertion.
		assertEquals(0, g.getLeaderboardPlayerRank(1) + g.getLeaderboardPlayerScore(-1));
		assertEquals("", g.getLeaderboardPlayerTag(1) + g.getLeaderboardPlayerName(-1) + g.getLeaderboardPlayerIconUri(1) + g.getLeaderboardPlayerId(1));

		// Signed out, a submit is done with an error.
		g.signOut();
		g.submitLeaderboardScore(99, "x");
		// The error also arrives through the looper, so done is checked only after idle().
		idle();
		assertTrue(g.getLeaderboardSubmitDone() && g.getLeaderboardSubmitError());
	}

	@Test
	public void friendListLoadsEmpty()
	{
		games().getFriendList(true);
		assertFalse(games().getFriendListGot());
		idle();
		// The got flag is set only after idle(); with no friends the total is 0, and index 0 is
		// out of range, giving an empty ID.
		assertTrue(games().getFriendListGot());
		assertEquals(0, games().getFriendTotal());
		assertEquals("", games().getFriendID(0));
	}

	@Test
	public void achievementsUnlockOnlySignedInAndUisUse9002()
	{
		games().setAchievement("ach_one");
		games().showLeaderboard();
		// started() takes starts in order, so each UI is checked straight after it is opened.
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", started(9002).getAction());
		games().showAchievements();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", started(9002).getAction());
		games().signOut();
		games().setAchievement("ach_two");
		games().showAchievements();
		// idle() lets any posted start run before the queue is drained, so a late start would
		// still be caught.
		idle();
		assertFalse(startedCodes().contains(9002));
		List<String> unlocks = new ArrayList<String>();
		// Unlocks are read back from the log under this tag; only ach_one may appear, which proves
		// the signed-out ach_two was dropped.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Google Play Games"))
			if (item.msg.startsWith("Achievement"))
				unlocks.add(item.msg);
		assertEquals(Arrays.asList("Achievement unlocked: ach_one"), unlocks);
	}

	@Test
	public void savedGamesPickerGivesOneAnswerPerResult() throws Exception
	{
		// Returns true when it started the picker on request code 9009.
		assertTrue(games().showCloudUI());
		Intent picker = started(9009);
		// Four results for the same picker: only the one with snapshot metadata means load; the
		// new-snapshot extra, an empty intent and a null intent each mean ignore.
		Intent[] results = { new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_METADATA", "meta"),
			new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_NEW", true), new Intent(), null };
		String[] answers = { "Load", "Ignore", "Ignore", "Ignore" };
		for (int i = 0; i < results.length; i++)
		{
			// Marking before each result makes the assertion see exactly one CloudUIResult line
			// per result.
			markEngine();
			shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, results[i]);
			assertEquals(Arrays.asList(N + "GoogleCloudUIResult" + answers[i] + "()"), engineWith("CloudUIResult"));
		}
		games().signOut();
		// Signed out, showCloudUI returns false and starts nothing.
		assertFalse(games().showCloudUI());
		assertFalse(startedCodes().contains(9009));
	}

	@Test
	public void captureOverlayStatesReachEngine() throws Exception
	{
		markEngine();
		// Seven states are sent in all, this one before the overlay is opened, yet exactly the
		// four engine lines below may result, in that order; any other state must reach the engine
		// as nothing.
		Games.Videos.notifyCaptureOverlayStateChanged(games().getClient(), 1);
		games().showGoogleCapture();
		// The capture overlay uses request code 9010.
		assertEquals("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY", started(9010).getAction());
		for (int state = 0; state <= 5; state++)
			Games.Videos.notifyCaptureOverlayStateChanged(games().getClient(), state);
		assertEquals(Arrays.asList(N + "OverlayShown()", N + "CaptureStarted()", N + "CaptureStopped()", N + "OverlayDismissed()"), engineWith(N));
	}
}
