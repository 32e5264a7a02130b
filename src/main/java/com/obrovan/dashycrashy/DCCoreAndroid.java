package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Google Play variant that installs Google-specific modules and drives the store and remote
 * notifications each frame.
 */
public class DCCoreAndroid extends DCCore
{
	public DCCoreAndroid( Activity activity, Bundle savedInstanceState )
	{
		super( activity, savedInstanceState );
	}
	
	/**
	 * Store and remote notification updates run before the base update, so they keep running even
	 * while an error blocks native updates.
	 */
	@Override
	public void update()
	{	
		// Add google play specific update methods.
		if ( DDStoreGoogle.getInstance() != null )
		{
			DDStoreGoogle.getInstance().update();
		}
		
		GoogleRemoteNotifications.getInstance().update();

		super.update();
	}

	@Override
	public void buildEarlyModules()
	{
		super.buildEarlyModules();

		// Replace google play inherited modules.
		if ( mDCLicensing == null ) mDCLicensing = new DCLicensingGoogle();
		if ( mDMSocialServices == null ) mDMSocialServices = new DMSocialServicesGoogle();
	}

	@Override
	public void buildModules()
	{
		// Replace google play inherited modules.
		if ( mDCFile == null ) mDCFile = new DCFileGoogle();
		if ( mDCAppRate == null ) mDCAppRate = new DCAppRateGoogle();
		super.buildModules();
	}

	@Override
	public void finishInitialisation()
	{
		DDStoreGoogle.createInstance();
		super.finishInitialisation();
		checkAdvertisingID();
	}

	@Override
	public void resume( final Activity activity )
	{
		super.resume( activity );
	}
	
	@Override
	public void destroy( final Activity activity )
	{
		super.destroy( activity );
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data)
	{
		// ddstore
		if ( DDStoreGoogle.getInstance() != null )
		{
		    DDStoreGoogle.getInstance().activityResult( requestCode, resultCode, data );
		}
		super.activityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only the storage permission request code is handled; others are ignored. The cast holds
	 * because buildModules installs DCFileGoogle.
	 */
	@Override
	public void permissionResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch ( requestCode )
		{
			// File read/write permission request.
			case DCFileGoogle.GOOGLE_REQUEST_READ_EXTERNAL_STORAGE:
				((DCFileGoogle)mDCFile).permissionResult( permissions, grantResults );
				break;
		}
	}
	
	@Override
	public String getPlatformName()
	{
		return "Google";
	}

	// android specfic ddstore functions.
	private native void nativeUpdateDownload(int requestId, long current_bytes, long total_bytes, float progress_percentage, long millis_remaining);

	/**
	 * The lookup runs on a new thread. Each outcome is posted back through DCCore.runOnUiThread,
	 * and any failure or limited ad tracking disables the ID.
	 */
	private void checkAdvertisingID()
	{
		Runnable advertThreadRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// This operation should only be run on a background thread or
				// it will lock up the UI thread.
				final DCPlatform dcPlatform = getDCPlatform();
				Runnable disableAdvertID = new Runnable()
				{
					@Override
					public void run()
					{
						dcPlatform.disableAdvertisingID();
					}
				};
				AdvertisingIdClient.Info adInfo = null;
				try
				{
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
				}
				catch (IOException e)
				{
					// Unrecoverable error connecting to Google Play services.
					DCCore.runOnUiThread(disableAdvertID);
					return;
				}
				catch (GooglePlayServicesNotAvailableException e)
				{
					// Google Play services is not available entirely.
					DCCore.runOnUiThread(disableAdvertID);
					return;
				}
				catch (GooglePlayServicesRepairableException e)
				{
					// Encountered a recoverable error connecting to Google Play
					// services.
					DCCore.runOnUiThread(disableAdvertID);
					return;
				}
				final String advertID = adInfo.getId();
				if (!adInfo.isLimitAdTrackingEnabled())
				{
					DCCore.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							dcPlatform.enableAdvertisingID(advertID);
						}
					});
				}
				else
				{
					DCCore.runOnUiThread(disableAdvertID);
				}
			}
		};
		Thread advertThread = new Thread(advertThreadRunnable);
		advertThread.start();
	}
}
