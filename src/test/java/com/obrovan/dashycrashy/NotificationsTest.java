/*
 * Checks how the game handles push messages. Each test broadcasts a push intent and requires
 * exactly one posted notification carrying the message text, then replays that notification's
 * content intent as a user tap. Taps are checked both while the game runs and as the intent that
 * starts it, and a resume is checked to clear the status bar.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** Issue 5: pushes, taps and the status bar. */
public class NotificationsTest extends GameTest
{
	/**
	 * The prefix used to select the engine's notification-received lines.
	 */
	private static final String RECEIVED = "DMNotifications.nativeNotificationReceived";

	private List<Notification> posted()
	{
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Broadcasts a push and returns the tap intent of the notification it posts. */
	private Intent push(String message)
	{
		// The userdata extra is 3 bytes long, and it shows up in the engine line as "[3]".
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("userdata", new byte[3]));
		idle();
		assertEquals(1, posted().size());
		assertEquals(message, posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved intent of the content PendingIntent is what a tap on the notification would
		// deliver.
		return shadowOf(posted().get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void pushPostsNotificationWhetherGameRunsOrNot() throws Exception
	{
		push("running");
		stopGame();
		resetStatics();
		// After stopGame and resetStatics, the push must still post exactly one notification.
		push("not running");
	}

	@Test
	public void tapWhileRunningHandsUserData() throws Exception
	{
		Intent tap = push("hi");
		markEngine();
		controller.newIntent(tap);
		// A tap while the activity is running reaches it through newIntent and hands the user data
		// to the engine once, with false.
		assertEquals(Collections.singletonList(RECEIVED + "([3], false)"), engine(RECEIVED));
	}

	@Test
	public void startFromNotificationHandsUserDataFromLauncherNothing() throws Exception
	{
		Intent tap = push("hi");
		stopGame();
		// A launcher start delivers no notification data; only a start from the tap intent below
		// does.
		launch(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()), true);
		assertTrue(engine(RECEIVED).isEmpty());
		stopGame();
		launch(tap, true);
		assertEquals(Collections.singletonList(RECEIVED + "([3], false)"), engine(RECEIVED));
	}

	@Test
	public void resumeClearsNotifications()
	{
		push("hi");
		// A pause followed by a resume removes the notification that was posted.
		controller.pause().resume();
		assertTrue(posted().isEmpty());
	}
}
