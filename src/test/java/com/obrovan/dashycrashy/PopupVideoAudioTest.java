/*
 * Drives the popup message, splash, video and audio modules the way the engine calls them. Each
 * test then checks the views, media shadows and engine lines that result. Private modules are
 * fetched from MainActivity by reflection. Engine-side calls run on a separate thread, and idle
 * lets the UI work they post take effect. Splash and audio timing use the wall clock, so those
 * tests sleep real time.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/** Popup messages, the splash popup, video and audio focus, as the engine calls them. */
public class PopupVideoAudioTest extends GameTest
{
	/** The activity's own module, which the engine reaches through its native init. */
	private Object field(String name) throws Exception
	{
		// Reads a private field of MainActivity by reflection, after making it accessible.
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}

	@Test
	public void popupImagesFromPngBytesAndBitmapsGiveIdsSizesAndPixels() throws Exception
	{
		TSMessage message = (TSMessage) field("mTSMessage");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A valid PNG gets id 0, undecodable bytes get -1 and take no id, so the next bitmap gets
		// id 1.
		assertEquals(0, message.addToImageList(png.toByteArray(), png.size()));
		assertEquals(-1, message.addToImageList(new byte[]{1, 2, 3}, 3));
		assertEquals(1, message.addToImageList(Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888), "player", "uri"));
		assertEquals(4, message.getImageWidth(0));
		assertEquals(3, message.getImageHeight(0));
		// 4 by 3 pixels at 4 bytes each is 48 bytes.
		assertEquals(48, message.getImageData(0).length);
		assertEquals(5, message.getImageWidth(1));
		assertEquals(1, message.getImageIdFromUri("uri"));
		assertEquals("player", message.getPlayerIdFromImage(1));
		// Ids out of range give 0 for sizes and null for data.
		assertEquals(0, message.getImageWidth(2));
		assertEquals(0, message.getImageHeight(-1));
		assertNull(message.getImageData(2));
	}

	/** Calls as the engine's GL thread makes them: their UI work waits for idle(). */
	private static void glThread(Runnable calls) throws InterruptedException
	{
		Thread thread = new Thread(calls);
		thread.start();
		// Joining makes the calls return before the test goes on; the UI work they post still
		// waits for idle.
		thread.join();
	}

	@Test
	public void popupSetupThenShowSetMoveAndHideChangeItsViews() throws Exception
	{
		TSMessage message = (TSMessage) field("mTSMessage");
		// Before setup, showMessage fails.
		assertFalse(message.showMessage(-1, 0, "T", "S", false, false));
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		message.addToImageList(icon, "", "");
		boolean[] answers = new boolean[2];
		// setMessage returns false while no message is shown.
		glThread(() -> { message.setup(); answers[0] = message.setMessage(-1, 0, "T", "S"); });
		assertFalse(answers[0]);
		idle();
		TextView title = activity.findViewById(R.id.titleView1);
		TextView subtitle = activity.findViewById(R.id.messageView2);
		View panel = (View) title.getParent();
		// The panel is added directly to the content view and starts invisible.
		assertSame(activity.findViewById(android.R.id.content), panel.getParent());
		assertEquals(View.INVISIBLE, panel.getVisibility());

		glThread(() -> { answers[0] = message.showMessage(0, 0, "Title", "Sub", true, false); answers[1] = message.hideMessage(); });
		assertTrue(answers[0]);
		// A hideMessage made right after showMessage, before idle, returns false.
		assertFalse(answers[1]);
		idle();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Title", title.getText().toString());
		// The fifth argument of showMessage, true here, sets strike-through on the title.
		assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("Sub", subtitle.getText().toString());
		assertSame(icon, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap());

		// An empty title keeps the previous one, while the subtitle is replaced.
		assertTrue(message.setMessage(-1, 0, "", "Sub2"));
		idle();
		assertEquals("Title", title.getText().toString());
		assertEquals("Sub2", subtitle.getText().toString());
		message.setTitle("T3");
		idle();
		message.setSubTitle("S3");
		idle();
		assertEquals("T3", title.getText().toString());
		assertEquals("S3", subtitle.getText().toString());
		assertTrue(message.setViewPercent(0.5f));
		idle();
		// A view percent of 0.5 puts the panel's top at minus 100 dp, within 1 pixel.
		assertEquals(-panel.getResources().getDisplayMetrics().density * 100, panel.getTop(), 1);
		assertTrue(message.hideMessage());
		idle();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// Hiding an already hidden panel returns false.
		assertFalse(message.hideMessage());
	}

	@Test
	public void splashShowsWithItsSoundAndHidesOnlyAfterThreeSeconds() throws Exception
	{
		// Registering media info for the launch sound lets the shadow player prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obrovan.dashycrashy/" + R.raw.launch_sound), new ShadowMediaPlayer.MediaInfo(10, 0));
		MediaPlayer[] sound = new MediaPlayer[1];
		// Captures the player the splash creates, so its state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
		ViewGroup content = activity.findViewById(android.R.id.content);
		int views = content.getChildCount();
		DCCore core = DCCore.getInstance();
		core.showSplashPopup();
		idle();
		long shown = System.currentTimeMillis();
		assertEquals(views + 1, content.getChildCount());
		// The splash is the view added last, and its first child shows the app name.
		TextView name = (TextView) ((ViewGroup) content.getChildAt(views)).getChildAt(0);
		assertEquals(activity.getString(R.string.app_name), name.getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound[0]).getState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

		// The popup times itself with the wall clock, which Robolectric does not drive.
		assertFalse(core.hideSplashPopup());
		// Sleeps only what is left of 3 seconds since the popup was shown.
		Thread.sleep(Math.max(0, 3000 - (System.currentTimeMillis() - shown)));
		assertTrue(core.hideSplashPopup());
		idle();
		assertEquals(views, content.getChildCount());
		// Hiding the splash unlocks rotation again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}

	private static void tap(View view)
	{
		// A single ACTION_UP at 0,0 counts as one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void videoPlaysACopiedAssetAndEndsByTwoTapsOrCompletion() throws Exception
	{
		DCCore core = DCCore.getInstance();
		PhoenixVideoView video = (PhoenixVideoView) field("mVideoView");
		TSMessage message = (TSMessage) field("mTSMessage");
		message.addToImageList(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "", "");
		glThread(message::setup);
		// The asset is copied byte for byte into the external files directory, and the view plays
		// that file's URI.
		core.getDCApp().playVideo("Dashy.ttf", true);
		idle();
		File copy = new File(activity.getExternalFilesDir(null), "Dashy.ttf");
		assertArrayEquals(activity.getAssets().open("Dashy.ttf").readAllBytes(), Files.readAllBytes(copy.toPath()));
		assertEquals(Uri.fromFile(copy).toString(), shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(List.of("PhoenixVideoView.nativeStartVideo()"), engine("PhoenixVideoView.nativeStartVideo"));
		tap(video);
		assertTrue(core.isVideoActive());
		// The first tap leaves the video running; the second ends it, deletes the copy, and leaves
		// its result waiting until sendVideoResult.
		tap(video);
		assertFalse(core.isVideoActive());
		assertFalse(copy.exists());
		assertTrue(core.isVideoResultWaiting());
		core.sendVideoResult();
		assertFalse(core.isVideoResultWaiting());
		// Only the video view left: the game view and the popup message stay in the window.
		glThread(() -> message.showMessage(0, 0, "After", "Video", false, false));
		idle();
		assertTrue(((View) activity.findViewById(R.id.titleView1).getParent()).isShown());
		assertSame(activity.findViewById(android.R.id.content), view.getParent());

		// Started with false, this video is not ended by the two taps below.
		core.getDCApp().playVideo("Dashy.ttf", false);
		idle();
		// In the window again, and a second enable adds it no second time.
		activity.toggleVideo(true);
		assertTrue(video.isShown());
		tap(video);
		tap(video);
		assertTrue(core.isVideoActive());
		// The first video, ended by taps, reports false; this one, ended by completion, reports
		// true.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		core.sendVideoResult();
		assertEquals(List.of("PhoenixVideoView.nativeEndVideo(false)", "PhoenixVideoView.nativeEndVideo(true)"), engine("PhoenixVideoView.nativeEndVideo"));

		markEngine();
		// An asset that does not exist starts no video and tells the engine nothing.
		core.getDCApp().playVideo("missing.mp4", true);
		idle();
		assertFalse(core.isVideoActive());
		assertEquals(List.of(), engine("PhoenixVideoView.nativeStartVideo"));
	}

	private ShadowAudioManager audio()
	{
		return shadowOf((AudioManager) activity.getApplication().getSystemService(Context.AUDIO_SERVICE));
	}

	@Test
	public void audioTakesFocusAgainWhenItResumes100msAfterAResumeAndTellsOfItsLoss() throws Exception
	{
		// At start DCAudio requests focus as its own listener and reports that no user music is
		// playing.
		ShadowAudioManager.AudioFocusRequest first = audio().getLastAudioFocusRequest();
		assertSame(DCCore.getInstance().getDCAudio(), first.listener);
		assertEquals(List.of("DCAudio.nativeUserMusicState(false)"), engine("DCAudio.nativeUserMusicState"));

		controller.pause();
		markEngine();
		long resumed = System.currentTimeMillis();
		controller.resume();
		frame();
		// DCAudio times the resume with the wall clock, which Robolectric does not drive.
		if (System.currentTimeMillis() - resumed < 100)
			assertEquals(List.of(), engine("DCAudio.nativeResume"));
		// After the 100 ms have passed, a frame resumes the engine and makes a new focus request.
		Thread.sleep(100);
		frame();
		assertEquals(List.of("DCAudio.nativeResume()"), engine("DCAudio.nativeResume"));
		assertNotSame(first, audio().getLastAudioFocusRequest());

		markEngine();
		// A focus loss on DCAudio's listener tells the engine that user music is playing.
		first.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(List.of("DCAudio.nativeUserMusicState(true)"), engine("DCAudio.nativeUserMusicState"));
	}

	@Test
	public void audioLeavesFocusToMusicAlreadyPlaying() throws Exception
	{
		stopGame();
		launch(null, false);
		// Music is marked active before the surface is made, so DCAudio does not take focus and
		// reports the user's music instead.
		audio().setIsMusicActive(true);
		surface();
		assertNotSame(DCCore.getInstance().getDCAudio(), audio().getLastAudioFocusRequest().listener);
		assertEquals(List.of("DCAudio.nativeUserMusicState(true)"), engine("DCAudio.nativeUserMusicState"));
	}
}
