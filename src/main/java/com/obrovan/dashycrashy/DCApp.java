/*
 * Gathers the app's identity once at construction and passes it to native code, then serves native
 * requests to quit, play a video, flag abnormal termination and share a screenshot. buildInfo
 * reads the package name, data directory, label, versions and metadata, records the first
 * installed version, and ends with nativeInit. The getters return these cached values, which stay
 * null or 0 if buildInfo failed or DCCore had no instance yet. Screenshot sharing depends on
 * mDataDir and mPackageName from that same pass.
 */
package com.obrovan.dashycrashy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class DCApp 
{
	/**
	 * Manifest metadata key for a longer display name; when the key is absent, the app label is
	 * used instead.
	 */
	private static final String FULL_NAME_KEY = "com.distinctivegames.phoenix.AppNameFull";
	private static final String FIRST_VERSION_NAME = "FirstVersion";
	

	private String mAppName = null;
	private String mAppFullName = null;
	private String mCurrentVersion = null;
	private int mCurrentVersionCode = 0;
	private String mFirstVersion = null;
	private String mPackageName = null;
	private String mDataDir = null;
	
	
	public DCApp()
	{
		buildInfo();
	}

	public void terminate()
	{
		DCCore core = DCCore.getInstance();
		core.close();
	}


	public void playVideo(final String video, final boolean allowTap)
	{
		// The cast requires the current activity to be a MainActivity; any other activity makes it
		// throw ClassCastException.
		final MainActivity activity = (MainActivity) DCCore.getInstance().getActivity();
		activity.playVideo(video, allowTap);
	}


	public String getAppName()
	{
		return mAppName;
	}
	public String getAppFullName()
	{
		return mAppFullName;
	}
	public String getCurrentVersion()
	{
		return mCurrentVersion;
	}
	public int getCurrentVersionCode()
	{
		return mCurrentVersionCode;
	}
	public String getFirstVersion()
	{
		return mFirstVersion;
	}
	public String getPackageName()
	{
		return mPackageName;
	}


	public void setAppAbnormalTerminateFlag(boolean flag)
	{
		nativeSetAppAbnormalTerminateFlag(flag);
	}


	public static int is64BitApp()
	{
		int result = 0;
		DCCore core = DCCore.getInstance();
		if ( null != core )
		{
			DCLicensing licensing = core.getDCLicensing();
			if ( null != licensing ) 
			{
				result = licensing.getLicensingState(); 
			}
		}

		return result;
	}


	public void doScreenshotSharing(final String subject, final String body)
	{
		final MainActivity activity = (MainActivity) DCCore.getInstance().getActivity();
		
		// The shared file is whatever sits at the data directory plus
		// /files/capture/screenshot.png when this runs.
		final File imageFile = new File(mDataDir + "/files/capture", "screenshot.png");
		// FileProvider needs a declared provider whose authority is the package name plus
		// ".fileprovider" and a path that covers files/capture, or getUriForFile throws
		// IllegalArgumentException. The URI is built on the calling thread, before the work moves
		// to the UI thread.
		final Uri fileUri = FileProvider.getUriForFile(DCCore.getInstance().getActivity(), mPackageName + ".fileprovider", imageFile);
		activity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
	    			// ACTION_SEND with the read-grant flag lets the receiving app open the content
	    			// URI; subject and body become the share's subject and text.
	    			final Intent iShare = ShareCompat.IntentBuilder.from(DCCore.getInstance().getActivity())
	    					.setType("image/png")
	    					.setSubject(subject)
	    					.setText(body)
	    					.setStream(fileUri)
	    					.getIntent()
	    					.setAction(Intent.ACTION_SEND)
	    					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                
	    			// Below API 21, grant URI permissions explicitly to every possible share target
	    			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
	    			{
	    				List < ResolveInfo > resInfoList = activity.getPackageManager().queryIntentActivities(iShare, PackageManager.MATCH_DEFAULT_ONLY);
	    				for (ResolveInfo resolveInfo : resInfoList) 
	    				{
	    					String packageName = resolveInfo.activityInfo.packageName;
	    					activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    				}
	    			}
	                
	    			activity.startActivity(Intent.createChooser(iShare, subject));
				}
			}
		);
	}


	private void buildInfo()
    {
		// Any exception, such as a package lookup failure, ends the pass silently, which leaves
		// the later fields unset and skips nativeInit.
		try
		{
			DCCore core = DCCore.getInstance();
			if ( null != core )
			{
				PhoenixApplication app = core.getApplication();
				Bundle applicationMetaData = core.getMetadataBundle();

				mPackageName = app.getPackageName();
				PackageManager pm = app.getApplicationContext().getPackageManager();
				PackageInfo pi = pm.getPackageInfo(mPackageName, 0);
				ApplicationInfo ai = pm.getApplicationInfo(mPackageName, 0);
				mDataDir = ai.dataDir;

				mAppName = (String) pm.getApplicationLabel(ai);
				if ( null != applicationMetaData )
				{
					mAppFullName = applicationMetaData.getString(FULL_NAME_KEY);
					// Also falls back to the label when metadata exists but has no full-name
					// entry.
					if (null == mAppFullName)
					{
						mAppFullName = mAppName;
					}
				}
				else
				{
					mAppFullName = mAppName;
				}
				mCurrentVersion = pi.versionName;
				mCurrentVersionCode = pi.versionCode;

				SharedPreferences sharedPrefs = core.getSharedPreferences();
				// The empty default marks a value that was never stored. On a first install of 1.0
				// this stores "1.0"; after an update to 1.1, getFirstVersion still gives "1.0"
				// while getCurrentVersion gives "1.1".
				mFirstVersion = sharedPrefs.getString(FIRST_VERSION_NAME, "");
				if ( mFirstVersion.isEmpty() )
				{
					// No first version stored yet, so record the current one
					mFirstVersion = mCurrentVersion;

					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString(FIRST_VERSION_NAME, mFirstVersion);
					// commit() writes synchronously, so the value is saved before nativeInit runs.
					editor.commit();
				}

				nativeInit(mAppName, mCurrentVersion, mFirstVersion, mPackageName);
			}
		}
		catch ( Exception e )
		{
		}
    }


	private native void nativeInit(String appName, String currentVersion, String firstVersion, String packageName);
	private native void nativeSetAppAbnormalTerminateFlag(boolean flag);
}
