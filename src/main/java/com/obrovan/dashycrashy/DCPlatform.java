/*
 * Supplies native code with platform services: opening URLs and email, locale codes, the physical
 * screen diagonal, orientation and device info. The constructor gathers the device name, a
 * persisted random UUID and the OS version, and passes them to native once. surfaceChanged must be
 * called to update the orientation fields that getOrientation and getRelativeOrientation read.
 * Email chooser and error texts come from the app's string resources by name, with built-in
 * fallbacks.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Locale;

public class DCPlatform
{
	/**
	 * getOrientation returns these ordinals.
	 */
	public enum Orientation
	{
		PORTRAIT,
		PORTRAIT_FLIPPED,
		LANDSCAPE_LEFT,
		LANDSCAPE_RIGHT
	};
	
	public void showAppReviewPage()
	{
		//get the app rate object and use it to show the store page
		DCAppRate dcAppRate = DCCore.getInstance().getDCAppRate();
		dcAppRate.showAppStorePage();
	}
	
	public void gotoURL(String url)
	{
		try
		{
			if(url.contains("://") == false && url.contains("mailto:") == false)
			{
				url = "http://" + url;
			}
			
			// Any failure here, including a null url or no app to open it, is caught and the call
			// returns quietly.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			DCCore.getInstance().getActivity().startActivity(intent);
		}
		catch(Exception e)
		{
			//ensure invalid URLs do not crash our app
		}
	}
	
	public boolean composeEmail(String to, String subject, String message)
	{
		boolean result = true;
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type makes the chooser offer apps that handle mail.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		
		final Activity activity = DCCore.getInstance().getActivity();
		try
		{
			activity.startActivity(Intent.createChooser(emailIntent, getResourceString(activity.getResources(), SENDEMAIL_RESOURCE_NAME, DEFAULT_SENDEMAIL_TEXT)));
		}
		catch(ActivityNotFoundException ex)
		{
			Toast.makeText(activity, getResourceString(activity.getResources(), NOEMAIL_RESOURCE_NAME, DEFAULT_NOEMAIL_TEXT), Toast.LENGTH_SHORT).show();
			// Returns false only when no activity handles the chooser; true means the chooser
			// launched, not that mail was sent.
			result = false;
		}
		return result;
	}
	
	public String getCountryCode()
	{
		return Locale.getDefault().getCountry();
	}
	
	public String getLanguageCode()
	{
		return Locale.getDefault().getLanguage();
	}
	
	public int getOrientation()
	{
		return mAbsoluteOrientation.ordinal();
	}
	
	public int getRelativeOrientation()
	{
		// The raw Surface.ROTATION_* value, 0 to 3, from the last surfaceChanged.
		return mRelativeOrientation;
	}
	
	public float getScreenSize()
	{
		float screenSize = 0.0f;
		
		final Activity activity = DCCore.getInstance().getActivity();
		final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		
		// Physical inches per axis: a 1080 by 1920 pixel screen at 420 dpi on both axes gives
		// 2.571 and 4.571, so the diagonal is about 5.24.
		final float xSize = displayMetrics.widthPixels / displayMetrics.xdpi;
		final float ySize = displayMetrics.heightPixels / displayMetrics.ydpi;
		
		screenSize = (float) Math.sqrt((xSize * xSize) + (ySize * ySize));
		
		return screenSize;
	}
	
	public void surfaceChanged(int width, int height)
	{
		final PhoenixApplication application = DCCore.getInstance().getApplication();
		final WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();

		// Landscape is decided by the surface size, not the rotation; a square surface counts as
		// portrait.
		mRelativeOrientation = display.getRotation();

		// first determine if the orientation is portrait or landscape
		if (width > height)
		{
			// landscape
			switch (mRelativeOrientation)
			{
				case Surface.ROTATION_0:
					mAbsoluteOrientation = Orientation.LANDSCAPE_LEFT;
					break;
				case Surface.ROTATION_90:
					mAbsoluteOrientation = Orientation.LANDSCAPE_RIGHT;
					break;
				case Surface.ROTATION_180:
					mAbsoluteOrientation = Orientation.LANDSCAPE_RIGHT;
					break;
				case Surface.ROTATION_270:
					mAbsoluteOrientation = Orientation.LANDSCAPE_LEFT;
					break;
				default:
					break;
			}
			//the absolute orientation is always reported as landscape left for now
			mAbsoluteOrientation = Orientation.LANDSCAPE_LEFT;
		}
		else
		{
			// portrait
			switch (mRelativeOrientation)
			{
				case Surface.ROTATION_0:
					mAbsoluteOrientation = Orientation.PORTRAIT;
					break;
				case Surface.ROTATION_90:
					mAbsoluteOrientation = Orientation.PORTRAIT_FLIPPED;
					break;
				case Surface.ROTATION_180:
					mAbsoluteOrientation = Orientation.PORTRAIT_FLIPPED;
					break;
				case Surface.ROTATION_270:
					mAbsoluteOrientation = Orientation.PORTRAIT;
					break;
				default:
					break;
			}
			//the absolute orientation is always reported as portrait for now
			mAbsoluteOrientation = Orientation.PORTRAIT;
		}
	}
	
	public void enableAdvertisingID(String id){
		nativeEnableAdvertisingID(id);
	}
	
	public void disableAdvertisingID(){
		nativeDisableAdvertisingID();	
	}
	
	public DCPlatform()
	{
		mRelativeOrientation = 0;
		// Until surfaceChanged runs, orientation reads as rotation 0 and PORTRAIT.
		mAbsoluteOrientation = Orientation.PORTRAIT;
		
		buildInfo();
	}
	
	private void buildInfo(){
		try{
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// Example: manufacturer Acme and model Phone X give Acme Phone X here and AcmePhoneX
			// as the machine name.
			String deviceName = manufacturer + " " + model;
			//the machine name is the device name without any whitespace
			String deviceMachineName = deviceName.replaceAll("\\s+", "");
			DCCore dcCore = DCCore.getInstance();
			SharedPreferences sharedPreferences = dcCore.getSharedPreferences();
			String UUID = sharedPreferences.getString(UUID_NAME, "");
			// An empty stored value means the first run: a random UUID is generated and committed,
			// so later launches reuse it until the app's preferences are cleared.
			if(UUID.isEmpty() == true){
				java.util.UUID uuid = java.util.UUID.randomUUID();
				UUID = uuid.toString();
				SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
				preferenceEditor.putString(UUID_NAME, UUID);
				preferenceEditor.commit();
			}
			String osVersion = Build.VERSION.RELEASE;
			// Runs last, so an exception anywhere above skips it and native receives no device
			// info.
			nativeInit(deviceName, deviceMachineName, UUID, osVersion);
		}
		catch(Exception e)
		{
			// ignore failures while gathering the device info
		}
	}
	
	private native void nativeInit(String deviceName, String deviceMachineName, String UUID, String osVersion);
	private native void nativeEnableAdvertisingID(String advertisingID);
	private native void nativeDisableAdvertisingID();
	
	private int mRelativeOrientation;
	private Orientation mAbsoluteOrientation;
	
	private static final String DEFAULT_SENDEMAIL_TEXT = "Send email...";
	private static final String DEFAULT_NOEMAIL_TEXT = "There are no email clients installed.";
	private static final String SENDEMAIL_RESOURCE_NAME = "sendemail";
	private static final String NOEMAIL_RESOURCE_NAME = "noemail";
	private static final String UUID_NAME = "UUID";
	
	private static String getResourceString(final Resources resources, final String resourceName, final String defaultString)
	{
		String resourceString = defaultString;
		
		final DCCore dcCore = DCCore.getInstance();
		final DCApp dcApp = dcCore.getDCApp();		
		// Looks the string up by name in the app's package; an id of 0 means there is no such
		// resource, so the default is returned.
		final int id = resources.getIdentifier(resourceName, "string", dcApp.getPackageName());
		if(id != 0)
		{
			resourceString = resources.getString(id);
		}
		return resourceString;
	}
}
