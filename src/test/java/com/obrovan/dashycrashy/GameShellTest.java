/*
 * Checks the shell around the engine: the natives called at launch, one update per frame,
 * lifecycle calls passed on to the modules, the abnormal-end flag, and how touches, keys and back
 * presses reach the engine. Every test starts from GameTest's launch, which has already drawn one
 * frame on a 480x800 surface, and reads the engine's calls from the log lines printed since the
 * last mark.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class GameShellTest extends GameTest
{
	@Test
	public void launchStartsTheEngineOnceAndDrivesEveryFrame() throws Exception
	{
		// nativeStart gets the surface size and the display's horizontal dpi cast to int, so a
		// 160.0 xdpi prints as 160.
		int dpi = (int) activity.getResources().getDisplayMetrics().xdpi;
		assertEquals(Arrays.asList("DCCore.nativeStart(480, 800, " + dpi + ")"), engine("DCCore.nativeStart"));
		assertEquals(Arrays.asList("DCApp.nativeInit(\"" + activity.getString(R.string.app_name) + "\", \"1.11\", \"1.11\", \"com.obrovan.dashycrashy\")"), engine("DCApp.nativeInit"));
		assertTrue(engine("DCPlatform.nativeInit").get(0).startsWith("DCPlatform.nativeInit(\"" + Build.MANUFACTURER + " " + Build.MODEL + "\""));

		markEngine();
		// Repeating the same surface size must neither start nor restart the engine, which leaves
		// both counts at zero since the mark.
		view.onSurfaceChanged(null, 480, 800);
		frame();
		frame();
		frame();
		assertEquals(0, engine("DCCore.nativeStart").size() + engine("DCCore.nativeRestart").size());
		// One nativeUpdate per frame: three frames, three lines.
		assertEquals(3, engine("DCCore.nativeUpdate").size());
	}

	@Test
	public void lifecycleReachesTheModulesAndTheEngine() throws Exception
	{
		markEngine();
		controller.pause();
		// Pause reaches audio before the core, and the list order checks that.
		assertEquals(Arrays.asList("DCAudio.nativePause()", "DCCore.nativePause()"), engineWith(".nativePause("));
		markEngine();
		controller.resume();
		assertTrue(engine().contains("DCCore.nativeResume()"));
		markEngine();
		controller.pause().stop();
		assertTrue(engine().contains("DCCore.nativeShutdown()"));
		markEngine();
		controller.destroy();
		// Among lines containing "destroy", destroy produces only the alert dialog's.
		assertEquals(Arrays.asList("DCAlertDialog.destroy()"), engineWith("destroy"));
	}

	@Test
	public void startAfterARunWithoutPauseReportsAnAbnormalEnd() throws Exception
	{
		// The first run ends without pausing: its alive flag stays stored.
		launch(null, true);
		// The run started by @Before ended without a pause, so this launch finds the stored flag
		// and reports it once.
		assertEquals(Arrays.asList("DCApp.nativeSetAppAbnormalTerminateFlag(true)"), engine("DCApp.nativeSetAppAbnormalTerminateFlag"));

		// This run pauses cleanly before the next start.
		controller.pause();
		launch(null, true);
		// After the clean pause no flag is stored, so nothing is reported.
		assertTrue(engine("DCApp.nativeSetAppAbnormalTerminateFlag").isEmpty());
	}

	@Test
	public void touchesKeysAndBackReachTheEngineAtTheNextFrame() throws Exception
	{
		markEngine();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		// Touches are buffered on dispatch and sent only at the next frame.
		assertTrue(engine("DCInput.nativeUpdateTouches").isEmpty());
		frame();
		assertEquals(Arrays.asList("DCInput.nativeUpdateTouches([64], 1)"), engine("DCInput.nativeUpdateTouches"));
		DCInput.Touch touch = readTouches().mTouches[0];
		assertEquals(DCInput.TouchPhase.BEGAN.ordinal(), touch.mPhase);
		assertEquals(12f, touch.mX, 0f);
		assertEquals(34f, touch.mY, 0f);

		// A cancelled two-finger gesture ends both touches.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// ACTION_CANCEL with two pointers, IDs 0 and 1, both at the origin.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 2, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
		frame();
		for (int i = 0; i < 2; i++)
			assertEquals(DCInput.TouchPhase.CANCELLED.ordinal(), readTouches().mTouches[i].mPhase);

		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Unlike touches, keys reach the engine at dispatch: 21 is DPAD_LEFT's key code, sent with
		// true for this ACTION_DOWN event.
		assertEquals(Arrays.asList("DCInput.nativeProcessKey(21, true)"), engine("DCInput.nativeProcessKey"));

		activity.onBackPressed();
		activity.onBackPressed();
		// Back presses wait for a frame, and the two presses made before it produce one
		// nativeBackPressed over two frames.
		assertTrue(engine("DCCore.nativeBackPressed").isEmpty());
		frame();
		frame();
		assertEquals(1, engine("DCCore.nativeBackPressed").size());
	}

	/**
	 * Reaches DCInput's private mTouchSync field and calls its private getReadBuffer, because the
	 * engine log shows the buffer only in summary.
	 */
	private DCInput.TouchBuffer readTouches() throws Exception
	{
		Field sync = DCInput.class.getDeclaredField("mTouchSync");
		sync.setAccessible(true);
		Object touchSync = sync.get(DCCore.getInstance().getDCInput());
		Method read = touchSync.getClass().getDeclaredMethod("getReadBuffer");
		read.setAccessible(true);
		return (DCInput.TouchBuffer) read.invoke(touchSync);
	}
}
