/*
 * Shows the rate-this-app dialog and, for the feedback choice, a prefilled support email. Texts
 * come from string resources looked up by name, or from the built-in defaults when no such
 * resource exists, and every text has {app_name} replaced by the full app name from DCApp. Each
 * button reports its outcome to native code, and opening the store page is left to the subclass.
 * The support email also fills in the bundle, version, device, OS and user ID tokens.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

public abstract class DCAppRate 
{
	/**
	 * Placeholders filled in by the helpers below; String.replace swaps every occurrence, not only
	 * the first.
	 */
	private static final String APP_NAME_TOKEN = "{app_name}";
	private static final String APP_BUNDLE_TOKEN = "{app_bundle}";
	private static final String APP_VERSION_TOKEN = "{app_version}";
	private static final String DEVICE_TOKEN = "{device}";
	private static final String OS_TOKEN = "{os}";
	private static final String USER_ID_TOKEN = "{userid}";
	
	/**
	 * Names of optional string resources in the app package that override the defaults below.
	 */
	private static final String TITLE_RESOURCE_NAME = "apprate_title";
	private static final String MESSAGE_RESOURCE_NAME = "apprate_message";
	private static final String RATE_RESOURCE_NAME = "apprate_rate";
	private static final String NOTNOW_RESOURCE_NAME = "apprate_notnow";
	private static final String FEEDBACK_RESOURCE_NAME = "apprate_feedback";
	private static final String SENDEMAIL_RESOURCE_NAME = "apprate_sendemail";
	private static final String NOEMAIL_RESOURCE_NAME = "apprate_noemail";
	
	private static final String DEFAULT_TITLE_TEXT = "Rate " + APP_NAME_TOKEN + "?";
	private static final String DEFAULT_MESSAGE_TEXT = "If you're enjoying playing "  + APP_NAME_TOKEN + " please take a moment to rate it.";
	private static final String DEFAULT_NOTNOW_TEXT = "Not Now";
	private static final String DEFAULT_RATE_TEXT = "Rate";
	private static final String DEFAULT_FEEDBACK_TEXT = "Send Feedback";
	private static final String DEFAULT_SENDEMAIL_TEXT = "Send email...";
	private static final String DEFAULT_NOEMAIL_TEXT = "There are no email clients installed.";

	/**
	 * Body template for the feedback email; the extra line separator at the end leaves an empty
	 * line after the details.
	 */
	private static final String SUPPORT_EMAIL_TEXT = "App Name: " + APP_NAME_TOKEN + " (" + APP_BUNDLE_TOKEN + ")" + System.lineSeparator() + 
													"App Version: " + APP_VERSION_TOKEN + System.lineSeparator() + 
													"Device: " + DEVICE_TOKEN + System.lineSeparator() + 
													"OS: " + OS_TOKEN + System.lineSeparator() + 
													"User ID: " + USER_ID_TOKEN + System.lineSeparator() + 
													System.lineSeparator();
	private static final String SUPPORT_EMAIL_SUBJECT = "User Feedback for " + APP_NAME_TOKEN; 
	
	

	
	
	public void showAppRateDialog()
	{
		DCCore.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run() 
				{
					Resources res = DCCore.getInstance().getActivity().getResources();
					// Built with the default theme rather than through DCAlertDialogBuilderCompat.
					AlertDialog.Builder builder = new AlertDialog.Builder(DCCore.getInstance().getActivity());
					builder.setTitle(getResourceString(res, TITLE_RESOURCE_NAME, DEFAULT_TITLE_TEXT))
							.setMessage(getResourceString(res, MESSAGE_RESOURCE_NAME, DEFAULT_MESSAGE_TEXT))
							.setPositiveButton(getResourceString(res, RATE_RESOURCE_NAME, DEFAULT_RATE_TEXT), new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// Native code learns of the choice before the store page
									// opens.
									nativeOnRateDismiss();
									showAppStorePage();
								}
							})
							.setNeutralButton(getResourceString(res, FEEDBACK_RESOURCE_NAME, DEFAULT_FEEDBACK_TEXT), new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// showSupportEmail returns false only on
									// ActivityNotFoundException, after it has shown a toast.
									if ( showSupportEmail() )
									{
										nativeOnFeedbackDismiss();
									}
									else
									{
										// No email could be sent, so treat it as "Not Now"
										nativeOnNotNowDismiss();
									}
								}
							})
							.setNegativeButton(getResourceString(res, NOTNOW_RESOURCE_NAME, DEFAULT_NOTNOW_TEXT), new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									nativeOnNotNowDismiss();
								}
							});

					Dialog dialog = builder.create();
					dialog.show();
				} 
			}
		);
	}
	
	private boolean showSupportEmail()
	{
		// Returns true once the chooser starts, whether or not the user goes on to send anything.
		boolean result = true;

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the targets to email apps, and the recipient is the
		// address that native code returns.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { nativeGetSupportEmail() });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, doAppNameTokenReplacement(SUPPORT_EMAIL_SUBJECT));
		emailIntent.putExtra(Intent.EXTRA_TEXT, doFullTokenReplacement(SUPPORT_EMAIL_TEXT));
		
		Activity activity = DCCore.getInstance().getActivity();
		Resources res = activity.getResources();
		
		try 
		{
		    activity.startActivity(Intent.createChooser(emailIntent, getResourceString(res, SENDEMAIL_RESOURCE_NAME, DEFAULT_SENDEMAIL_TEXT)));
		} 
		catch (ActivityNotFoundException ex) 
		{
		    Toast.makeText(activity, getResourceString(res, NOEMAIL_RESOURCE_NAME, DEFAULT_NOEMAIL_TEXT), Toast.LENGTH_SHORT).show();
		    result = false;
		}

		return result;
	}
	
	private static String doAppNameTokenReplacement(String inString)
	{
		DCCore core = DCCore.getInstance();
		DCApp app = core.getDCApp();
	
		String outString = inString;
		outString = outString.replace(APP_NAME_TOKEN, app.getAppFullName());
	
		return outString;
	}

	
	private static String doFullTokenReplacement(String inString)
	{
		DCCore core = DCCore.getInstance();
		DCApp app = core.getDCApp();
	
		String outString = inString;
		outString = outString.replace(APP_NAME_TOKEN, app.getAppFullName());
		outString = outString.replace(APP_BUNDLE_TOKEN, app.getPackageName());
		// For example, version name 1.2 with code 12 gives "1.2 (12)".
		outString = outString.replace(APP_VERSION_TOKEN, app.getCurrentVersion() + " (" + app.getCurrentVersionCode() + ")");
		// The device becomes the manufacturer and model joined by a space, and the OS becomes the
		// Android release string.
		outString = outString.replace(DEVICE_TOKEN, Build.MANUFACTURER + " " + Build.MODEL);
		outString = outString.replace(OS_TOKEN, Build.VERSION.RELEASE);
		outString = outString.replace(USER_ID_TOKEN, nativeGetUserID());
	
		return outString;
	}
	
	
	private static String getResourceString(Resources res, String resourceName, String defaultString)
	{
		DCCore core = DCCore.getInstance();
		DCApp app = core.getDCApp();
		// getIdentifier returns 0 when the package has no string resource of that name, so the
		// default is used. Either way the app-name token is filled in afterwards; for example, the
		// default title becomes "Rate Foo?" when the full name is Foo.
		int resId = res.getIdentifier(resourceName, "string", app.getPackageName());
		String resultString = (0 == resId) ? defaultString : res.getString(resId);
		
		return doAppNameTokenReplacement(resultString);
	}
	


	/**
	 * Subclasses open the store listing; the Rate button calls this after nativeOnRateDismiss.
	 */
	protected abstract void showAppStorePage(); 

	/**
	 * Protected, so subclasses can read the store ID from native code.
	 */
	protected native static String nativeGetStoreID();
	private native static String nativeGetSupportEmail();
	private native static String nativeGetUserID();
	
	private native void nativeInit();
	private native void nativeOnRateDismiss();
	private native void nativeOnFeedbackDismiss();
	private native void nativeOnNotNowDismiss();
}
