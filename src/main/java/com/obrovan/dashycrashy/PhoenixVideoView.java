/*
 * Plays a full-screen video taken from the app assets over the game. playVideo copies the asset to
 * the external files directory on the UI thread, attaches this view through the activity's
 * toggleVideo, starts playback and tells native code. Playback ends on completion, on an error,
 * after the required taps or on destroy. endVideo then deletes the copy, detaches the view and
 * leaves a pending result, which finishVideo later reports to native code along with whether the
 * video played to the end. Lifecycle and focus calls pause and resume playback at the saved
 * position.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class PhoenixVideoView extends VideoView implements View.OnTouchListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Counts finger lifts, so a second lift skips the video when tapping is enabled.
	 */
	private static final int REQUIRED_TAP_COUNT = 2;

	private String mFilename = null;
	private int mCurrentPosition = 0;
	private boolean mVideoActive = false;
	/**
	 * mPaused makes pausing and resuming idempotent, so onPause followed by onStop saves the
	 * position only once.
	 */
	private boolean mPaused = true;
	private boolean mEnableTap = false;
	private int mTapCount = 0;
	private boolean mVideoFinished = false;
	private boolean mComplete = false;

	public PhoenixVideoView(Context context)
	{
		super(context);

		setOnTouchListener(this);
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}

	public void playVideo(final String filename, final boolean enableTap)
	{
		// Once a video is active, further calls are ignored until endVideo runs.
		if (!mVideoActive)
		{
			DCCore.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (setupVideo(filename))
					{
						mFilename = filename;
						mEnableTap = enableTap;

						startVideo();
					}
				}
			});
		}
	}

	/**
	 * Does nothing unless a result is pending, so each ended video is reported once.
	 */
	public void finishVideo()
	{
		if (mVideoFinished)
		{
			nativeEndVideo(mComplete);

			mVideoFinished = false;
			mComplete = false;
			mTapCount = 0;
		}
	}

	public boolean isVideoActive()
	{
		return mVideoActive;
	}

	public boolean isVideoFinished()
	{
		return mVideoFinished;
	}

	public void onStart(Activity activity)
	{
		resumeVideo();
	}

	public void onStop(Activity activity)
	{
		pauseVideo();
	}

	public void onPause(Activity activity)
	{
		pauseVideo();
	}

	public void onResume(Activity activity)
	{
		resumeVideo();
	}

	public void onDestroy(Activity activity)
	{
		endVideo(false);
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus)
	{
		if (hasFocus)
			resumeVideo();
		else if (!hasFocus)
			pauseVideo();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only finger lifts are counted. Returning true consumes every touch, so none reach the
		// game view underneath.
		if (mEnableTap && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			mTapCount++;

			if (mTapCount >= REQUIRED_TAP_COUNT)
				endVideo(false);
		}

		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		endVideo(true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		endVideo(false);

		// Returning false makes the media player call onCompletion as well. That call finds
		// mVideoActive already false and leaves mComplete false.
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Keeps the surface the same size as the laid-out view.
		getHolder().setSizeFromLayout();
	}

	// Copies the asset to external storage so the video view can play it from a file URI
	private boolean setupVideo(String filename)
	{
		boolean success = false;

		try
		{
			Activity activity = getActivity();

			// Overwrites any earlier copy of the same name. Any failure while copying returns
			// false, and playVideo then does nothing.
			File tmpFile = new File(DCCore.getInstance().getApplication().getExternalFilesDir(null), filename);
			OutputStream fos = new FileOutputStream(tmpFile);
			AssetManager am = activity.getAssets();
			InputStream is = am.open(filename);
			byte[] buffer = new byte[1024];
			int read;

			while ((read = is.read(buffer)) != -1)
				fos.write(buffer, 0, read);

			is.close();
			fos.close();

			setVideoURI(Uri.fromFile(tmpFile));

			success = true;
		}
		catch (Exception e)
		{
		}

		return success;
	}

	private void startVideo()
	{
		if (!mVideoActive)
		{
			getActivity().toggleVideo(true);

			requestFocus();

			start();

			mVideoActive = true;
			mTapCount = 0;

			nativeStartVideo();
		}
	}

	private void pauseVideo()
	{
		if (!mPaused)
		{
			mPaused = true;

			if (mVideoActive)
			{
				// The position is saved before pausing, and resumeVideo seeks back to it.
				mCurrentPosition = getCurrentPosition();

				pause();
			}
		}
	}

	private void resumeVideo()
	{
		if (mPaused)
		{
			mPaused = false;

			if (mVideoActive)
			{
				seekTo(mCurrentPosition);

				start();
			}
		}
	}

	private void endVideo(boolean complete)
	{
		if (mVideoActive)
		{
			stopPlayback();

			// Removes the copy made by setupVideo, found by the filename stored in playVideo.
			File tmpFile = new File(DCCore.getInstance().getApplication().getExternalFilesDir(null), mFilename);
			tmpFile.delete();

			getActivity().toggleVideo(false);

			mVideoActive = false;
			// Stays true until finishVideo reports the result.
			mVideoFinished = true;
			mComplete = complete;
			mTapCount = 0;
		}
	}

	private MainActivity getActivity()
	{
		return (MainActivity)DCCore.getInstance().getActivity();
	}

	private native void nativeStartVideo();
	private native void nativeEndVideo(boolean complete);
}
