/*
 * Connects an Android activity's lifecycle and GL surface callbacks to a native engine through one
 * shared instance, which a pluggable initializer builds. createInstance builds that instance
 * through the initializer. The first surfaceChanged builds the modules, starts native code and
 * finishes setup, and later context or size changes restart native code instead. Each frame,
 * surfaceUpdate drives touch input, the modules that are present and the native update. Lifecycle
 * calls go to whichever modules exist and to native pause, resume and shutdown. A stored alive
 * flag reveals whether the last run ended abnormally, a raised error code switches the frame call
 * to an error update, and error reports wait in a queue until the app and HTTP modules exist.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Subclasses supply platform modules by assigning the protected fields before, or in place of, the
 * defaults created by buildEarlyModules and buildModules.
 */
public abstract class DCCore
{
	/**
	 * These strings are the SharedPreferences file and key names, so changing any of them loses
	 * the values that earlier runs stored.
	 */
	private static final String PREFERENCES_NAME					= "Preferences";
	private static final String SYNC_RECEIVED_TIME_NAME				= "SyncReceviedTime";
	private static final String SYNC_RECEIVED_STARTUP_TIME_NAME		= "SyncReceivedStartupTime";
	private static final String SYNC_TIME_NAME						= "SyncTime";
	private static final String IS_APP_ALIVE_NAME					= "IsAppAlive";
	
	/**
	 * Zero means no error and lets native updates run, and any other code stored by raiseError
	 * blocks them.
	 */
	private static final int ERROR_STATE_OK							= 0;
	public static final int ERROR_STATE_PERMISSIONS_NEEDED			= 1;

	/**
	 * createInstance calls this once to construct the concrete subclass; later calls return the
	 * stored instance.
	 */
	public interface DCCoreInitializer
	{
		DCCore init(Activity activity, Bundle savedInstanceState);
	}
	private static volatile DCCore sInstance = null;
	private static volatile DCCoreInitializer sInitializer = null;
	
	/**
	 * Set by checkAndSetAppLife during resume and read by finishInitialisation.
	 */
	public boolean mDidCrashOnLastRun = false;
	
	/**
	 * Becomes true after the first nativeStart, and from then on surfaceChanged chooses
	 * nativeRestart.
	 */
	private boolean mHasStarted = false;
	/**
	 * Records a back press so the native call waits until the next surfaceUpdate rather than
	 * running on the caller's thread.
	 */
	private boolean mBackPressed = false;

	/**
	 * These three fields hold the GL context and size that native code was last started or
	 * restarted with; pause resets them so that the next surfaceChanged always restarts.
	 */
	private GL10 mGL = null;
	private int mGLScreenWidth = 0;
	private int mGLScreenHeight = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mScreenDPI = 0;
	private boolean mScreenLandscape = false;
	/**
	 * These stay zero until setScreenshotParameters is called.
	 */
	private int mScreenshotWidth = 0;
	private float mScreenshotQuality = 0;

	private PhoenixApplication mApplication = null;

	/**
	 * Holds the manifest meta-data, or null if the package lookup failed.
	 */
	private Bundle mMetadataBundle = null;

	/**
	 * These reports were requested before the app and HTTP modules existed, and updateErrorReports
	 * flushes them.
	 */
	private ArrayList< ErrorReport > mErrorReports = new ArrayList< ErrorReport >();
	private int mErrorBlockCode = ERROR_STATE_OK;
	
	// Phoenix modules.
	protected DCLicensing mDCLicensing = null;
	protected DCFile mDCFile = null;
	protected DCInput mDCInput = null;
	protected DCPlatform mDCPlatform = null;
	protected DCApp mDCApp = null;
	protected DCReachability mDCReachability = null;
	protected DCHttpManager mDCHttpManager = null;
	protected DCAudio mDCAudio = null;
	protected DCAppRate mDCAppRate = null;
	protected DMSocialServices mDMSocialServices = null;
	protected DMAdvertising mDMAdvertising = null;
	protected DMNotifications mDMNotifications = null;
	protected DCTracking mDCTracking = null;
	protected DCAlertDialog mDCAlertDialog = null;
	protected AnalyticsHandler mAnalyticsHandler = null;

	public DCCore(  Activity activity, Bundle savedInstanceState )
	{
		// The cast requires the application object to be a PhoenixApplication, or the constructor
		// throws a ClassCastException.
		mApplication = (PhoenixApplication) activity.getApplication();
		
		PackageManager packageManager = activity.getPackageManager();
		if ( packageManager != null )
		{
			ApplicationInfo appInfo = null;
			try
			{
				// Any lookup failure is swallowed, which leaves mMetadataBundle null.
				appInfo = packageManager.getApplicationInfo( activity.getPackageName(), PackageManager.GET_META_DATA );
			}
			catch (Exception e)
			{
			}
			
			if ( appInfo != null  )
			{
				mMetadataBundle = appInfo.metaData;
			}
		}
	}

	protected static void setInitializer(DCCoreInitializer initializer)
	{
		sInitializer = initializer;
	}

	public static DCCore getInstance()
	{
		return sInstance;
	}

	/**
	 * Returns the existing instance whenever there is one, so the initializer runs at most once
	 * per stored instance, and it throws if no initializer was ever set.
	 */
	public static DCCore createInstance(Activity activity, Bundle savedInstanceState) throws Exception
	{
		if (sInstance != null)
		{
			return sInstance;
		}
		else if (sInitializer != null)
		{
			sInstance = sInitializer.init(activity, savedInstanceState);
			return sInstance;
		}
		else
		{
			throw new Exception( "Cannot create a DCCore instance - no initializer has been set!" );
		}
	}

	/**
	 * The action is dropped without notice when there is no instance or no activity yet.
	 */
	public static void runOnUiThread(Runnable action)
	{
		if (sInstance != null)
		{
			final Activity activity = sInstance.getActivity();
			if (activity != null)
			{
				activity.runOnUiThread(action);
			}
		}
	}

	private native void nativeCrash();
	private native void nativePause();
	private native void nativeResume();
	private native void nativeShutdown();
	private native void nativeRebuild();
	private native void nativeStart(int width, int height, int density);
	private native void nativeRestart(final int width, final int height, final int density);
	private native void nativeUpdate();
	private native void nativeUpdateError();
	private native void nativeLoadTimeSynchronicity(double sync, double startupSync, double currentSync);
	private native void nativeSetupBreakpad(String urlString);
	private native void nativeBackPressed();
	private native void nativeOpenUrl(final String url);
	private native void nativeSetError(int code, String message);
	private native void nativeResetTimer();

	public PhoenixApplication getApplication()
	{
		return mApplication;
	}

	public Activity getActivity()
	{
		return (mApplication != null ? mApplication.getActivity() : null);
	}

	public Bundle getMetadataBundle()
	{
		return mMetadataBundle;
	}
	
	public void surfaceChanged(final GL10 gl, int width, int height)
	{
		mScreenLandscape = (width > height);

		if (!mHasStarted)
		{
			// The metrics are available in the display object now.
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The horizontal DPI is truncated to an int, for example 320.7 becomes 320.
			mScreenDPI = (int)metrics.xdpi;
			Log.d("DASHY", "DASHY: Device's DPI reported as " + metrics.xdpi + " x " + metrics.ydpi);
			// The logged threshold is 2.5% of xdpi, so 320 dpi gives 8 pixels.
			Log.d("DASHY", "DASHY: so tap threshold will be " + (metrics.xdpi * 0.025f) + " pixels");

			// Initialise the screen sizes, don't inherit.
			mScreenWidth = width;
			mScreenHeight = height;
		}
		else
		{
			// When reactivated, we can inherit if we should be flipping the screen size.
			if ((mScreenLandscape && height > width) || (!mScreenLandscape && width > height))
			{
				mScreenWidth = height;
				mScreenHeight = width;
			}
			else
			{
				mScreenWidth = width;
				mScreenHeight = height;
			}
		}

		// The start method must only be called once.
		if (gl != mGL || mScreenWidth != mGLScreenWidth || mScreenHeight != mGLScreenHeight)
		{
			// This block runs only when the context or size differs from what was last recorded.
			// For example, a first call at 1080x1920 differs from null/0/0 and starts native code,
			// while a repeat with the same context and size skips straight to the platform update.
			mGL = gl;
			mGLScreenWidth = mScreenWidth;
			mGLScreenHeight = mScreenHeight;

			if (mHasStarted)
			{
				nativeRestart(mScreenWidth, mScreenHeight, mScreenDPI);
			}
			else
			{
				// Lock the rotation before starting the native code.
				final MainActivity ma = (MainActivity) getActivity();
				// The cast assumes the activity is a MainActivity, and rotation is fixed before
				// native code first sees the size.
				ma.lockRotation();

				// Start!
				buildModules();
				// Modules are built before this call, and finishInitialisation runs after it, so
				// the startup URL and the stored time sync reach native code only once it has
				// started.
				nativeStart(mScreenWidth, mScreenHeight, mScreenDPI);
				finishInitialisation();
				mHasStarted = true;
			}
		}

		// Pass the new width and height to the platform object.
		mDCPlatform.surfaceChanged(mScreenWidth, mScreenHeight);
	}

	public void surfaceCreated(GL10 gl)
	{
		// Inform the native code all of its graphics resources must be rebuilt.
		nativeRebuild();
	}

	public void surfaceUpdate()
	{
		// mDCInput is not null-checked and relies on buildModules having run in the first
		// surfaceChanged.
		mDCInput.updateTouches();

		// Drive modules which need it.
		Activity activity = getActivity();
		if (mDMAdvertising != null) mDMAdvertising.update( activity );
		if (mDCLicensing != null) mDCLicensing.update();
		if (mDCAudio != null) mDCAudio.update( activity );
		if (mDMSocialServices != null) mDMSocialServices.update( activity );

		// Drive native layer.
		update();
		
		// The back press goes to native code after this frame's update, and the flag is cleared so
		// that each press is delivered once.
		if (mBackPressed)
		{
			nativeBackPressed();
			mBackPressed = false;
		}
	}

	public void update()
	{
		// While an error code is set, native code gets nativeUpdateError and queued reports are
		// not flushed; clearError with the same code resumes normal updates.
		if (mErrorBlockCode == ERROR_STATE_OK)
		{
			nativeUpdate();
			updateErrorReports();
		}
		else
		{
			nativeUpdateError();
		}
	}

	public boolean isVideoActive()
	{
		// These MainActivity helpers all cast the current activity and fail if it is null or of
		// another type.
		MainActivity activity = (MainActivity)getActivity();
		return activity.isVideoActive();
	}
	
	public boolean isVideoResultWaiting()
	{
		MainActivity activity = (MainActivity)getActivity();
		return activity.isVideoResultWaiting();
	}
	
	public void sendVideoResult()
	{
		MainActivity activity = (MainActivity)getActivity();
		activity.sendVideoResult();
	}

	public void newIntent( Activity activity, Intent intent )
	{
		if ( mDMNotifications != null )
		{
			mDMNotifications.newIntent( activity, intent );
		}
	}

	public void start( final Activity activity )
	{
		if (mDMSocialServices != null) mDMSocialServices.start( activity );
		if (mDMAdvertising != null) mDMAdvertising.start( activity );
	}

	public void stop( final Activity activity )
	{
		if (mDMSocialServices != null) mDMSocialServices.stop( activity );
		if (mDMAdvertising != null) mDMAdvertising.stop( activity );

		// Native shutdown comes last, after the social and advertising modules have stopped.
		nativeShutdown();
	}

	public void pause( final Activity activity )
	{
		// Marking the app not alive first means an exit before the next resume is not counted as a
		// crash.
		checkAndSetAppLife(false);

		if (mDMSocialServices != null) mDMSocialServices.pause( activity );
		if (mDCInput != null) mDCInput.pause( activity );
		if (mDCAudio != null) mDCAudio.pause( activity );
		if (mDMNotifications != null) mDMNotifications.pause( activity );
		if (mDMAdvertising != null) mDMAdvertising.pause( activity );

		nativePause();

		// Clearing the recorded context forces nativeRestart on the next surfaceChanged, even at
		// the same size.
		mGL = null;
		mGLScreenWidth = 0;
		mGLScreenHeight = 0;
	}

	public void resume(final Activity activity)
	{
		// A flag that is still true from an earlier resume sets mDidCrashOnLastRun.
		checkAndSetAppLife(true);
		
		// Resume any native modules.
		if (mDCFile != null) mDCFile.resume( activity );
		if (mDMSocialServices != null) mDMSocialServices.resume( activity );
		if (mDCInput != null) mDCInput.resume( activity );
		if (mDCAudio != null) mDCAudio.resume( activity );
		if (mDMNotifications != null) mDMNotifications.resume( activity );
		if (mDMAdvertising != null) mDMAdvertising.resume( activity );

		nativeResume();
	}

	public void destroy( final Activity activity )
	{
		if ( mDMSocialServices != null ) mDMSocialServices.destroy(activity);
		if ( mDCLicensing != null ) mDCLicensing.destroy(activity);
		if ( mDMAdvertising != null ) mDMAdvertising.destroy(activity);

		if (mDCAlertDialog != null)
		{
			// This is a static call, made only when this instance has built a dialog module.
			DCAlertDialog.destroy();
		}
	}

	public void resetTimer()
	{
		nativeResetTimer();
	}
	
	public void backPressed()
	{
		// The advertising module may consume the back press itself.
		boolean backPressedNeeded = true;
		if ( mDMAdvertising != null )
		{
		    // The advertising module returns true when it has handled the press itself, and in
		    // that case native code is not told.
		    backPressedNeeded = !mDMAdvertising.backPressed();
		}
		if ( backPressedNeeded )
		{
			mBackPressed = true;
		}
	}

	public void close()
	{
		// The flag is written with a synchronous commit before the process is killed, so the next
		// launch does not see a crash.
		checkAndSetAppLife(false);
		android.os.Process.killProcess( android.os.Process.myPid() );
	}

	public void activityResult(int requestCode, int resultCode, Intent data)
	{
		if ( mDMSocialServices != null ) mDMSocialServices.activityResult(requestCode, resultCode, data);
	}

	public void permissionResult(int requestCode, String[] permissions, int[] grantResults )
	{
		
	}
	
	public void saveInstanceState(Bundle outState)
	{
		
	}
	
	public void setDisplaySleep( boolean sleepAllowed )
	{
		MainActivity activity = ( MainActivity )getActivity();
		activity.setDisplaySleep( sleepAllowed );
	}
	
	public boolean getDisplaySleep()
	{
		MainActivity activity = ( MainActivity )getActivity();
		return activity.getDisplaySleep();
	}
	
	public void takeScreenshot()
	{
		MainActivity activity = ( MainActivity )getActivity();
		activity.takeScreenshot();
	}
	
	public void showSplashPopup()
	{
		MainActivity activity = ( MainActivity )getActivity();
		activity.showSplashPopup();
	}
	
	public boolean hideSplashPopup()
	{
		MainActivity activity = ( MainActivity )getActivity();
		return activity.hideSplashPopup();
	}
	
	public void setupCrashManager(String appIdentifier)
	{
		
	}
	
	public void setupTracking( String siteId )
	{
		mDCTracking.setup( getApplication(), siteId );
	}
	
	public void raiseError(int code, String message)
	{
		// Native code is told first, and then the code is stored; a later raise overwrites an
		// earlier one.
		nativeSetError(code, message);
		mErrorBlockCode = code;
	}
	
	public void clearError(int code)
	{
		// Only the matching code clears the state, so after raiseError(1) a call to clearError(2)
		// leaves updates blocked.
		if ( mErrorBlockCode == code )
		{
			mErrorBlockCode = ERROR_STATE_OK;
		}
	}
	
	public String getPlatformName()
	{
		return "Unknown";
	}

	public int getScreenWidth()
	{
		return mScreenWidth;
	}

	public int getScreenHeight()
	{
		return mScreenHeight;
	}
	
	public int getScreenshotWidth()
	{
		return mScreenshotWidth;
	}
	
	public float getScreenshotQuality()
	{
		return mScreenshotQuality;
	}

	public SharedPreferences getSharedPreferences()
	{
		// This goes through the singleton rather than this instance, so it needs sInstance to be
		// set.
		return DCCore.getInstance().getApplication().getSharedPreferences( PREFERENCES_NAME, Activity.MODE_PRIVATE );
	}
	
	public DCLicensing getDCLicensing()
	{
		return mDCLicensing;
	}

	public DCFile getDCFile()
	{
		return mDCFile;
	}

	public DCInput getDCInput()
	{
		return mDCInput;
	}

	public DCPlatform getDCPlatform()
	{
		return mDCPlatform;
	}

	public DCApp getDCApp()
	{
		return mDCApp;
	}

	public DCReachability getDCReachability()
	{
		return mDCReachability;
	}

	public DCHttpManager getDCHttpManager()
	{
		return mDCHttpManager;
	}

	public DCAudio getDCAudio()
	{
		return mDCAudio;
	}

	public DCAppRate getDCAppRate()
	{
		return mDCAppRate;
	}

	public DMSocialServices getDMSocialServices()
	{
		return mDMSocialServices;
	}

	public DMAdvertising getDMAdvertising()
	{
		return mDMAdvertising;
	}

	public DMNotifications getDMNotifications()
	{
		return mDMNotifications;
	}

	public void buildEarlyModules()
	{
		// Each module is created only if its field is still null, so a subclass can assign its own
		// version first.
		if ( mDMAdvertising == null ) mDMAdvertising = new DMAdvertising();
		if ( mDCTracking == null ) mDCTracking = new DCTracking();
		if ( mAnalyticsHandler == null ) mAnalyticsHandler = new AnalyticsHandler();
	}

	public void buildModules()
	{
		if ( mDCFile == null ) mDCFile = new DCFile();
		if ( mDCInput == null ) mDCInput = new DCInput();
		if ( mDCPlatform == null ) mDCPlatform = new DCPlatform();
		if ( mDCApp == null ) mDCApp = new DCApp();
		if ( mDCReachability == null ) mDCReachability = new DCReachability();
		if ( mDCHttpManager == null ) mDCHttpManager = new DCHttpManager();
		if ( mDCAudio == null ) mDCAudio = new DCAudio();
		if ( mDCAlertDialog == null ) mDCAlertDialog = new DCAlertDialog();
	}

	public void finishInitialisation()
	{
		Activity activity = getActivity();
		Intent intent = activity.getIntent();
		// A notifications module is created on every call, using the launch intent's action and
		// extras, and is resumed at once.
		mDMNotifications = new DMNotifications( activity, intent.getAction(), intent.getExtras() );
		mDMNotifications.resume( activity );
		
		// Send a startup Uri if there is one.
		Uri startupUri = intent.getData();
		if ( startupUri != null )
		{
			// The intent's data URI is passed to native code as a string.
			nativeOpenUrl( startupUri.toString() );
		}
		
		loadTimeSynchronicity();

		if (mDCLicensing != null) mDCLicensing.finishInitialisation();
		
		if (mDidCrashOnLastRun == true)
		{
			// mDCApp exists here because buildModules ran before this method in surfaceChanged.
			mDCApp.setAppAbnormalTerminateFlag( true );
		}
	}
	
	public void setScreenshotParameters(int width, float quality)
	{
		mScreenshotWidth = width;
		mScreenshotQuality = quality;
	}
	
	public void sendErrorReport(String errorCode, String errorDetail)
	{
		// The report is sent at once if it can be, and otherwise it is queued for
		// updateErrorReports to send during a later update.
		ErrorReport report = new ErrorReport(errorCode, errorDetail);
		if (report.canReport())
		{
			report.report();
		}
		else
		{
			mErrorReports.add(report);
		}		
	}
	
	public void storeTimeSynchronicity(double serverTime, double startupTime, double currentTime)
	{
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// The doubles are truncated to long, for example 1234.9 is stored as 1234.
		editor.putLong( SYNC_RECEIVED_TIME_NAME, (long)serverTime );
		editor.putLong( SYNC_RECEIVED_STARTUP_TIME_NAME, (long)startupTime );
		editor.putLong( SYNC_TIME_NAME, (long)currentTime );
		editor.apply();
	}
	
	public void resetTimeSynchronicity()
	{
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove( SYNC_RECEIVED_TIME_NAME );
		editor.remove( SYNC_RECEIVED_STARTUP_TIME_NAME );
		editor.remove( SYNC_TIME_NAME );
		editor.apply();
	}

	private void updateErrorReports()
	{
		// Sending is all or nothing: one report that cannot be sent leaves the whole queue in
		// place. Since canReport depends only on the shared modules, every report gives the same
		// answer.
		if (!mErrorReports.isEmpty())
		{
			for (int i = 0; i < mErrorReports.size(); ++i)
			{
				if (!mErrorReports.get(i).canReport())
				{
					return;
				}
			}
			
			for (int i = 0; i < mErrorReports.size(); ++i)
			{
				mErrorReports.get(i).report();
			}
			
			// The queue is cleared only after every report has been sent.
			mErrorReports.clear();
		}
	}
	
	private void loadTimeSynchronicity()
	{
		SharedPreferences prefs = getSharedPreferences();
		if ( prefs.contains( SYNC_RECEIVED_TIME_NAME ) && prefs.contains( SYNC_RECEIVED_STARTUP_TIME_NAME ) && prefs.contains( SYNC_RECEIVED_TIME_NAME ) )
		{
			// The stored longs are widened back to double for native code.
			double serverTime = prefs.getLong( SYNC_RECEIVED_TIME_NAME, 0 );
			double startupTime = prefs.getLong( SYNC_RECEIVED_STARTUP_TIME_NAME, 0 );
			double currentTime = prefs.getLong( SYNC_TIME_NAME, 0 );
			nativeLoadTimeSynchronicity(serverTime, startupTime, currentTime);
		}
	}
	
	// A stored "alive" flag that is still set on resume means the last run ended abnormally.
	private void checkAndSetAppLife( boolean isAppAlive )
	{
		SharedPreferences prefs = getSharedPreferences();
		// The flag is written when it is missing or differs from the requested value. When it
		// already equals true and true is requested, the last run never reached pause or close.
		if ( !prefs.contains( IS_APP_ALIVE_NAME ) || prefs.getBoolean( IS_APP_ALIVE_NAME, false ) != isAppAlive )
		{
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean( IS_APP_ALIVE_NAME, isAppAlive );
		    // commit writes synchronously, so the flag is on disk before the method returns.
		    editor.commit();
		}
		else if ( isAppAlive )
		{
			mDidCrashOnLastRun = true;
		}
	}

	private class ErrorReport
	{
		private static final String ERROR_REPORT_URL = "http://errors.example/reportruntimeerror";
		
		private String mErrorCode = null;
		private String mErrorDetail = null;
		
		private ErrorReport(String errorCode, String errorDetail)
		{
			mErrorCode = errorCode;
			mErrorDetail = errorDetail;
		}
		
		public boolean canReport()
		{
			// This checks the singleton's modules rather than anything stored in the report.
			return (DCCore.getInstance().getDCApp() != null && DCCore.getInstance().getDCHttpManager() != null);
		}
		
		public void report()
		{
			if (canReport())
			{							
				// Build up the error message.
				DCApp app = DCCore.getInstance().getDCApp();	
				
				String newline;
				
				// System.lineSeparator needs API level 19, so older releases read the same value
				// from the system property.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					newline = System.lineSeparator();
				}
				else
				{
					newline = System.getProperty("line.separator");
				}
				
				// The message is built one item per line: package name, error code, detail, app
				// names, version, device and OS release.
				String errorMessage = app.getPackageName() + newline + mErrorCode + newline + mErrorDetail + newline + "App name: " + app.getAppName() + "(" + app.getAppFullName() + ")" + newline + "App version: " + app.getCurrentVersion() + newline + "Device name: " + Build.MANUFACTURER + " " + Build.MODEL + newline + "OS: " + Build.VERSION.RELEASE;
				byte[] data = errorMessage.getBytes();
				
				// Send the error report.
				DCHttpManager http = DCCore.getInstance().getDCHttpManager();
				// The encoded message is sent as the POST body through the shared HTTP manager,
				// and the request's return value is not used.
				http.request(ERROR_REPORT_URL, DCHttpConnection.HTTP_METHODS.METHOD_POST.ordinal(), null, data, 30000, false);
			}
		}
	}
}
