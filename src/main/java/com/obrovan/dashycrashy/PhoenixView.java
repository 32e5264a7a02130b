/*
 * The view is both the GLSurfaceView and its own renderer, so the three surface callbacks run on
 * the GL thread while touch, key and lifecycle methods run on the UI thread. A screenshot is
 * requested by setting a flag from any thread. The next onDrawFrame, after DCCore has drawn the
 * frame, reads the framebuffer, flips it upright and hands the bitmap to
 * MainActivity.saveScreenshot. Every input and lifecycle call fetches DCCore's singleton afresh
 * and keeps no state of its own.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL surface. Its renderer drives DCCore; touches and keys go to DCInput, and the
 * activity's lifecycle goes to DCCore and the GL thread.
 */
public class PhoenixView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Volatile because captureNextFrame sets it on one thread and onDrawFrame reads and clears it
	 * on the GL thread.
	 */
	private volatile boolean mCaptureNextFrame = false;

	public PhoenixView(Context context)
	{
		super(context);

		// Must come before setRenderer, since GLSurfaceView rejects the client version once a
		// renderer is set; version 2 is what the GLES20 read-back below relies on.
		setEGLContextClientVersion(2);
		setRenderer(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		DCCore.getInstance().surfaceCreated(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		DCCore.getInstance().surfaceChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		DCCore.getInstance().surfaceUpdate();

		if (mCaptureNextFrame)
		{
			// Cleared before reading, so one request yields exactly one capture even if the save
			// is slow.
			mCaptureNextFrame = false;
			((MainActivity) DCCore.getInstance().getActivity()).saveScreenshot(readFrame());
		}
	}

	public void captureNextFrame()
	{
		mCaptureNextFrame = true;
	}

	private Bitmap readFrame()
	{
		DCCore core = DCCore.getInstance();
		int width = core.getScreenWidth();
		int height = core.getScreenHeight();
		// Four bytes per RGBA pixel, so a 1280x720 surface needs 3,686,400 bytes; the size comes
		// from DCCore's screen size, not the bitmap's.
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		Bitmap upsideDown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		upsideDown.copyPixelsFromBuffer(pixels);

		// GL's rows run from the bottom up.
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		// Scaling y by -1 mirrors the bitmap vertically, and createBitmap bakes that into a new
		// upright bitmap.
		return Bitmap.createBitmap(upsideDown, 0, 0, width, height, flip, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// DCInput exists once the surface has started the engine.
		DCInput input = DCCore.getInstance().getDCInput();
		if (input == null)
			return super.onTouchEvent(event);

		input.processTouchEvent(event);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		DCInput input = DCCore.getInstance().getDCInput();
		// Returns true when DCInput handled the key; otherwise the view's default key handling
		// decides.
		return (input != null && input.processKey(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		DCInput input = DCCore.getInstance().getDCInput();
		return (input != null && input.processKey(keyCode, event)) || super.onKeyUp(keyCode, event);
	}

	public void onStart(Activity activity)
	{
		DCCore.getInstance().start(activity);
	}

	public void onStop(Activity activity)
	{
		DCCore.getInstance().stop(activity);
	}

	public void onPause(Activity activity)
	{
		DCCore.getInstance().pause(activity);
		// The engine is paused before the GL thread stops, and on resume the GL thread restarts
		// before the engine is told.
		onPause();
	}

	public void onResume(Activity activity)
	{
		onResume();
		DCCore.getInstance().resume(activity);
	}

	public void onDestroy(Activity activity)
	{
		DCCore.getInstance().destroy(activity);
	}

	public void onNewIntent(Activity activity, Intent intent)
	{
		DCCore.getInstance().newIntent(activity, intent);
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus)
	{
		// Only gaining focus resets the timer; losing it does nothing.
		if (hasFocus)
			DCCore.getInstance().resetTimer();
	}
}
