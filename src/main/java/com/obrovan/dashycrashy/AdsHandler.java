/*
 * Bridges a video-ad provider and native code. Subclasses implement fetching, showing and the
 * status checks, and they report availability and watch results back through the protected native
 * callbacks. init(true) runs the native setup at first start. The two alert helpers build their
 * dialogs on the UI thread and pass each button press to native code along with the caller's
 * context value, so native code can match the reply to its request.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public abstract class AdsHandler
{
	/**
	 * Used to reach the UI thread; the dialogs themselves are built on the activity held by
	 * DCCore.
	 */
	protected Activity mActivity = null;
	
	
	AdsHandler(Activity activity)
	{
		mActivity = activity;
	}
	
	public void init(boolean firstInit)
	{
		if ( firstInit )
		{
			nativeVideoAdsInit(); 
		}
	}

	private native void nativeVideoAdsInit();
	
	
	public abstract void fetchAd();

	public abstract void showAd(final int context);
	
	public abstract boolean isAdAvailable();
	
	public abstract boolean isAdPlaying();
	
	
	protected native void nativeVideoAdAvailable();

	protected native void nativeVideoAdNotAvailable();
	
	protected native void nativeVideoWatchedReward(final int context);

	protected native void nativeVideoWatchedNoReward(final int context);


	void showUpsellAlert(final String messageText, final String 
			noButtonText, final String yesButtonText, final int context)
	{
		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run() 
				{
					AlertDialog.Builder builder = DCAlertDialogBuilderCompat.createBuilder(DCCore.getInstance().getActivity());
					builder.setMessage(messageText);

					// A button appears only when its text has two or more characters, so an empty
					// or one-character string leaves it out; the negative button reports 1 and the
					// positive button reports 2.
					if ( noButtonText.length() > 1 )
					{
						builder.setNegativeButton(noButtonText, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								nativeButtonPressed(1, context);
							}
						});
					}
					if ( yesButtonText.length() > 1 )
					{
						builder.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								nativeButtonPressed(2, context);
							}
						});
					}

					Dialog dialog = builder.create();
					dialog.show();
				} 
			}
		);
	}

	void showDuplicateAlert(final String titleText, final String messageText, final String noButtonText, final int context)
	{
		mActivity.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run() 
				{
					AlertDialog.Builder builder = DCAlertDialogBuilderCompat.createBuilder(DCCore.getInstance().getActivity());
					builder.setTitle(titleText);
					builder.setMessage(messageText);

					// Uses the same two-character rule as the upsell alert, and its only button
					// reports 1, like the upsell alert's negative button.
					if ( noButtonText.length() > 1 )
					{
						builder.setNegativeButton(noButtonText, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								nativeButtonPressed(1, context);
							}
						});
					}

					Dialog dialog = builder.create();
					dialog.show();
				} 
			}
		);
	}


	private native void nativeButtonPressed(final int button, final int context);

}
