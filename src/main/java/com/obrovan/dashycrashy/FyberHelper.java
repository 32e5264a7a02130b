package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;

/**
 * Wraps rewarded-video fetching and playback, holds at most one fetched video intent, and reports
 * each outcome to native code.
 */
class FyberHelper {


	private static final String FYBER_APP_ID			= "YOUR_FYBER_APP_ID";
	private static final String FYBER_SECURITY_TOKEN	= "YOUR_FYBER_SECURITY_TOKEN";

    private static final String TAG = "FYBER";
    /**
     * Must match the code checked in activityResult, or finished videos are never reported.
     */
    private static final int FYBER_VIDEO_REQUEST_CODE = 54320;

    
    // Member variables
    private Activity mActivity;
    private boolean mAdIsPlaying = false;
    private Intent mRewardedVideoIntent = null;
    private boolean mFetchActive = false;

   FyberHelper(Activity activity) {
        mActivity = activity;
    }

   public void init(boolean firstTime) {
   		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Disable Fyber ad logging stuff
				FyberLogger.enableLogging(false);
				Fyber.with(FYBER_APP_ID, mActivity)
				.withSecurityToken(FYBER_SECURITY_TOKEN)
				.start();
			}
		});
   		// Fyber is started on every call, but the native side is initialised only once.
   		if (firstTime) {
   			nativeVideoAdsInit();
   		}
   }

   public void fetchAd() {
	   // A held intent or an outstanding request blocks new fetches, so repeated calls do not
	   // stack requests.
	   if (mRewardedVideoIntent == null && !mFetchActive) {
		   mFetchActive = true;
		   mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Request video
					RewardedVideoRequester.create(mRequestCallback).request(mActivity);
				}
			});
	   }
   }
   
   public void showAd() {
	   if (mRewardedVideoIntent != null) {
		   // Set on the calling thread, so isAdPlaying is true before the video activity actually
		   // starts.
		   mAdIsPlaying = true;
		   mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.startActivityForResult(mRewardedVideoIntent, FYBER_VIDEO_REQUEST_CODE);
				}
			});
	   }
   }
  
   public boolean isAdAvailable() {
	   return mRewardedVideoIntent != null;
   }
   
 
   public boolean isAdPlaying() {
	   return mAdIsPlaying;
   }
   
   // Request ad callback
   RequestCallback mRequestCallback = new RequestCallback() {

       // onAdAvailable() is called when an ad has been fetched and
       // it's available to be shown in the specified intent
       @Override
       public void onAdAvailable(Intent intent) {
    	   // Every callback clears this flag so that fetchAd can issue the next request.
    	   mFetchActive = false;
           mRewardedVideoIntent = intent;
           nativeVideoAdAvailable();
           Log.d(TAG, "Offers are available");
       }

       // onAdNotAvailable() is called when Fyber has returned a successful response to the request,
       // but there are no ads available to be shown to the user
       @Override
       public void onAdNotAvailable(AdFormat adFormat) {
    	   mFetchActive = false;
		   mRewardedVideoIntent = null;
		   nativeVideoAdNotAvailable();
           Log.d(TAG, "No ad available");
       }

       // onRequestError() is called when there was a problem with Fyber request and we didn't get
       // a valid response from the SDK. A human-readable error description is passed on to this method.
       @Override
       public void onRequestError(RequestError requestError) {
           mFetchActive = false;
    	   mRewardedVideoIntent = null;
    	   nativeVideoAdNotAvailable();
    	   Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
       }
   };
   
   /**
    * Only RESULT_OK with this helper's request code clears the intent and the playing flag; any
    * other result leaves both as they were.
    */
   void activityResult(int requestCode, int resultCode, Intent data) {
	   // check onActivityResult result code and the request code you provided before
	   if (resultCode == Activity.RESULT_OK && requestCode == FYBER_VIDEO_REQUEST_CODE) {
	       // make sure to clear the old intent
		   mRewardedVideoIntent = null;

	       // this string will contain one of the following values:
	       // CLOSE_FINISHED, CLOSE_ABORTED or ERROR
	       String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
	
	       // A status other than the three cases calls no native hook, but the playing flag is
	       // still reset below.
	       switch (engagementResult) {
	       		case "CLOSE_FINISHED":
	               Log.d(TAG, "The video ad was dismissed because the user completed it");
	               nativeVideoWatchedReward();
	               break;
	       		case "CLOSE_ABORTED":
	               Log.d(TAG, "The video ad was dismissed because the user explicitly closed it");
	               nativeVideoWatchedNoReward();
	               break;
	       		case "ERROR":
	               Log.d(TAG, "The video ad was dismissed error during playing");
		           nativeVideoWatchedNoReward();
	               break;
	       }
	       mAdIsPlaying = false;
	   }
   }


	// Create a dialog in UI thread
	void showUpsellAlert(final String messageText, final String noButtonText, final String yesButtonText) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					AlertDialog.Builder builder = DCAlertDialogBuilderCompat.createBuilder(DCCore.getInstance().getActivity());

					builder.setMessage(messageText);
					// An empty or one-character label adds no button; the negative button reports
					// 1 to native code and the positive one reports 2.
					if (noButtonText.length() > 1) {
						builder.setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								 nativeButtonPressed(1);
							}
						});
					}
					if (yesButtonText.length() > 1) {
						builder.setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								   nativeButtonPressed(2);
							}
						});
					}
					Dialog dialog = builder.create();
					dialog.show();
				}
			});
	}


	private native void nativeVideoAdsInit();
	private native void nativeVideoAdAvailable();
	private native void nativeVideoAdNotAvailable();
	private native void nativeVideoWatchedReward();
	private native void nativeVideoWatchedNoReward();
	private native void nativeButtonPressed(int index);
}
