/*
 * Hosts the game. It loads the native library and creates the shared core through an installed
 * initializer. It then builds a rendering view, a detached video overlay, a text renderer and a
 * message helper, and forwards lifecycle callbacks to them. If core creation throws, mEnabled
 * becomes false and the callbacks skip the forwarding, because those objects were never built. It
 * also offers helpers for screenshots, the video overlay, a timed splash popup, rotation locking,
 * keep-screen-on, and URL and email launching. Its resource-image methods report nothing loaded;
 * MainActivityGoogle overrides them.
 */
package com.obrovan.dashycrashy;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity
{
	/**
	 * Runs when the class is initialized, so the library is present before any native method such
	 * as nativeMainGoogleGameServicesInit is called.
	 */
	static
	{
		System.loadLibrary("native-lib");
	}

	private boolean mFocused = false;
	protected PhoenixView mView = null;
	private PhoenixVideoView mVideoView = null;
	private boolean mVideoViewAdded = false;
	private File mScreenshot = null;
	/**
	 * Becomes false only when core creation fails in onCreate. It then keeps the callbacks from
	 * touching mView, mVideoView, mTSMessage and the core.
	 */
	private boolean mEnabled = true;
	private PhoenixApplication mApplication = null;
	private TSMessage mTSMessage = null;
	private View m_popupWindow = null;
	private boolean mSplashShown = false;
	/**
	 * hideSplashPopup compares the elapsed time since this timestamp against
	 * mSplashMinShowSeconds.
	 */
	private long mSplashShownTime = 0;
	private long mSplashMinShowSeconds = 3;
	/**
	 * Written on the caller's thread and read inside the runnable posted by setDisplaySleep.
	 */
	private boolean mAllowSleep = true;
	private Context mContext;
	private Activity mActivity;

	private native boolean nativeMainGoogleGameServicesInit();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		System.out.println("app: " + getApplication());

		mContext = getApplicationContext();
		mActivity = this;

		// The cast throws if the application object is not a PhoenixApplication. Registering here
		// is undone by clearReferences on destroy.
		mApplication = (PhoenixApplication)getApplication();
		mApplication.setActivity(this);

		nativeMainGoogleGameServicesInit();

		// Installed before createInstance. It builds a DCCoreAndroid from this activity and the
		// saved state.
		DCCore.setInitializer(new DCCore.DCCoreInitializer()
		{
			@Override public DCCore init(Activity activity, Bundle icicle)
			{
				return new DCCoreAndroid(activity, icicle);
			}
		});

		DCCore core = null;

		try
		{
			core = DCCore.createInstance(this, savedInstanceState);
		}
		catch (Exception e)
		{
			Log.e("Phoenix", "Failed to create DCCore: " + e.getMessage());
			e.printStackTrace();
			// Returning here leaves mView, mVideoView and mTSMessage null.
			mEnabled = false;

			return;
		}

		core.buildEarlyModules();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// When the system bars reappear (visibility 0) while the window has focus, the
			// fullscreen flags are applied again.
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					if (visibility == 0 && mFocused)
						focus();
				}
			});
		}

		// Called by hand so mFocused is set and the fullscreen flags apply at once. The null
		// checks in onWindowFocusChanged allow this while the views do not exist yet.
		onWindowFocusChanged(true);

		mView = new PhoenixView(getApplication());
		setContentView(mView);

		// Created but not attached; toggleVideo adds it to the content only when a video plays.
		mVideoView = new PhoenixVideoView(getApplication());

		TextRenderer textInterface = new TextRenderer(this);
		textInterface.onCreate();

		mTSMessage = new TSMessage(mView, mActivity);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if (mEnabled)
			mView.onNewIntent(this, intent);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (mEnabled)
		{
			mView.onStart(this);
			mVideoView.onStart(this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (mEnabled)
		{
			mView.onStop(this);
			mVideoView.onStop(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (mEnabled)
		{
			mView.onPause(this);
			mVideoView.onPause(this);
		}
	}

	@Override
	protected void onResume()
	{
		// Set again on every resume so the hardware volume keys keep controlling music playback.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		super.onResume();

		if (mEnabled)
		{
			mView.onResume(this);
			mVideoView.onResume(this);
			mTSMessage.onResume();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (mEnabled)
		{
			mView.onDestroy(this);
			mVideoView.onDestroy(this);
		}

		// Runs even when disabled; clearReferences does nothing in that case.
		clearReferences();
	}

	@Override
	public void onBackPressed()
	{
		if (mEnabled)
		{
			DCCore.getInstance().backPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Only landscape and portrait reach the message helper; any other orientation value is
		// ignored.
		if (mEnabled && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
				newConfig.orientation == Configuration.ORIENTATION_PORTRAIT))
		{
			mTSMessage.onOrientationChange();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (mEnabled)
			DCCore.getInstance().activityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (mEnabled)
		{
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onWindowFocusChanged(boolean hasFocus)
	{
		mFocused = hasFocus;

		super.onWindowFocusChanged(hasFocus);

		if (mView != null)
			mView.onWindowFocusChanged(this, hasFocus);

		if (mVideoView != null)
			mVideoView.onWindowFocusChanged(this, hasFocus);

		if (hasFocus)
			focus();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (mEnabled)
			DCCore.getInstance().permissionResult(requestCode, permissions, grantResults);

	}

	/**
	 * Window flags are changed on the UI thread. Because the runnable reads mAllowSleep when it
	 * runs, two quick calls both apply the latest value.
	 */
	public void setDisplaySleep(boolean allowSleep) {

		mAllowSleep = allowSleep;

		runOnUiThread(new Runnable() {
			@Override public void run() {

				if (mAllowSleep) {

					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				} else {

					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public boolean getDisplaySleep() {

		return mAllowSleep;
	}

	public void takeScreenshot()
	{
		// The frame is read back at the end of the view's next frame, where GL allows it.
		mView.captureNextFrame();
	}

	/**
	 * Scales the frame to the configured width while keeping the aspect ratio: a 1920x1080 frame
	 * with width 960 becomes 960x(1080*960/1920) = 960x540. A width of zero or less, or one
	 * already equal, keeps the frame as is. A quality of 0.85 becomes 85. Each save overwrites the
	 * same file, and mScreenshot is set only after the stream closes without error.
	 */
	public void saveScreenshot(Bitmap frame)
	{
		DCCore core = DCCore.getInstance();
		int width = core.getScreenshotWidth();
		if (width > 0 && width != frame.getWidth())
			frame = Bitmap.createScaledBitmap(frame, width, frame.getHeight() * width / frame.getWidth(), true);

		File file = new File(getApplicationInfo().dataDir + "/files/capture", "screenshot.png");
		// Creates files/capture if needed. A failure here shows up as the IOException from opening
		// the stream, which is caught below.
		file.getParentFile().mkdirs();
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.PNG, Math.round(core.getScreenshotQuality() * 100), out);
			out.close();
			mScreenshot = file;
		}
		catch (IOException e)
		{
			Log.e("Phoenix", "Failed to save the screenshot: " + e.getMessage());
		}
	}

	public File getScreenshot()
	{
		return mScreenshot;
	}

	/**
	 * Deletes the saved file and forgets it; does nothing when no screenshot is held.
	 */
	public void clearScreenshot()
	{
		if (mScreenshot != null)
		{
			mScreenshot.delete();
			mScreenshot = null;
		}
	}

	public boolean isVideoActive()
	{
		return mVideoView.isVideoActive();
	}

	/**
	 * A finished video stays pending until sendVideoResult calls finishVideo, which reports it to
	 * native code and clears the flag.
	 */
	public boolean isVideoResultWaiting()
	{
		return mVideoView.isVideoFinished();
	}

	public void sendVideoResult()
	{
		mVideoView.finishVideo();
	}

	/**
	 * Picks flags by API level. KitKat and later hide both bars in sticky immersive mode; Jelly
	 * Bean hides the status bar and dims the navigation bar; Ice Cream Sandwich only dims; older
	 * versions change nothing.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void focus()
	{
		View dv = getWindow().getDecorView();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			dv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			dv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			dv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	public void playVideo(String filename, boolean enableTap)
	{
		mVideoView.playVideo(filename, enableTap);
	}

	/**
	 * Attaches the overlay once, full screen and drawn above the game surface. Disabling removes
	 * it from its parent and clears mVideoViewAdded, so the next enable attaches it again.
	 */
	public void toggleVideo(boolean enableVideo)
	{
		if (enableVideo)
		{
			if (!mVideoViewAdded)
			{
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				addContentView(mVideoView, params);
				mVideoViewAdded = true;

				mVideoView.setZOrderOnTop(true);
			}

			mVideoView.setVisibility(View.VISIBLE);
		}
		else
		{
			mVideoView.setVisibility(View.INVISIBLE);

			((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
			mVideoViewAdded = false;
		}
	}

	/**
	 * Clears the application's activity only while it still points at this instance, so a newer
	 * activity registered meanwhile keeps its reference.
	 */
	private void clearReferences()
	{
		if (mEnabled)
		{
			Activity currentActivity = mApplication.getActivity();

			if (currentActivity != null && currentActivity.equals(this))
				mApplication.setActivity(null);
		}
	}

	/**
	 * Inflates the splash layout full screen over the content, records when it appeared, and plays
	 * the launch sound. The player is reset and released once the sound completes, and any
	 * exception is only printed.
	 */
	public void showSplashPopup() {
		if(m_popupWindow != null)
			return;

		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					m_popupWindow = inflater.inflate(R.layout.splash_popup,null,false);
					mActivity.getWindow().addContentView(m_popupWindow, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
					MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.launch_sound);
					mSplashShown = true;
					mSplashShownTime = System.currentTimeMillis();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.reset();
							mp.release();

						}
					});
					mp.start();
				}
				catch (Exception e){e.printStackTrace();}
            }
        });
	}

	public boolean hideSplashPopup() {
		// Integer division truncates, so a popup shown 2.9 s ago gives 2 < 3 and stays; at 3.0 s
		// it gives 3 and is removed. Removal and unlocking run later on the UI thread, while true
		// is returned at once.
		if(m_popupWindow != null && mSplashShown && ((System.currentTimeMillis() - mSplashShownTime) / 1000 >= mSplashMinShowSeconds)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ViewGroup) m_popupWindow.getParent()).removeView(m_popupWindow);
					m_popupWindow = null;

					unlockRotation();
				}
			});

			return true;
		}
		return false;
	}

	/**
	 * From API 18 the current orientation is simply locked. Earlier versions derive a fixed
	 * orientation from the configuration and the display rotation: for example, landscape at
	 * ROTATION_270 requests reverse landscape. Other combinations request nothing.
	 */
	public void lockRotation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		} else {
			int orientation = this.getResources().getConfiguration().orientation;
			int rotation = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
				// natural orientation portrait or landscape
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
				// reverse portrait or landscape
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}

	/**
	 * Hands orientation back to the sensor; hideSplashPopup calls this after removing the popup.
	 */
	public void unlockRotation() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public boolean isInternetAvailable() {

		return DCCore.getInstance().getDCReachability().isReachable();
	}

	public void launchURL(String url) {

		// Any exception, from parsing or from having no handler for the intent, is swallowed, so a
		// bad URL simply does nothing.
		try {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		} catch (Exception e) {
		}
	}

	public void launchEmail(String email, String subject) {

		String[] to = {email};

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Starts only when some app resolves the intent; otherwise the call silently does nothing.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * The base class has no image loader: a request is never started, and nothing is ever loading
	 * or loaded.
	 */
	public boolean loadResourceImage(String url)
	{
		return false;
	}

	public boolean isResourceImageLoading()
	{
		return false;
	}

	public boolean isResourceImageLoaded()
	{
		return false;
	}

	public Bitmap getLoadedResourceBitmap()
	{
		return null;
	}

	/**
	 * Returns fixed strings rather than reading the package info.
	 */
	public String getVersionName()
	{
		String res = null;

		try
		{
			res = "1.11";
		}
		catch (Exception e)
		{
		}

		return res;
	}

	public String getVersionCode()
	{
		String res = "?";

		try
		{
			res = String.valueOf(56);
		}
		catch (Exception e)
		{
		}

		return res;
	}
}
