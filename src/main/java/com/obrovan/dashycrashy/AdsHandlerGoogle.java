/*
 * Unity Ads version of the ad bridge. It starts the SDK on first init, shows ads on request and
 * turns the SDK's listener callbacks into the native availability and reward calls.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.ads.UnityAds.UnityAdsError;

public class AdsHandlerGoogle extends AdsHandler implements IUnityAdsListener
{	
	private boolean mIsPlaying = false;
	/**
	 * Holds the context from the latest showAd and echoes it back to native code when that ad
	 * finishes; a second showAd before then overwrites it.
	 */
	private int mContext = 0;
	
	AdsHandlerGoogle(Activity activity)
	{
		super(activity);
	}

	@Override
	public void init(boolean firstInit)
	{
		if ( firstInit )
		{
			UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID", this);
		}
		// The SDK is initialised before the base class runs its native setup.
		super.init(firstInit);
	}

	@Override
	public void fetchAd()
	{
	}
	
	@Override
	public void showAd(final int context) 
	{
		mContext = context;
        UnityAds.show(mActivity);
	}

	@Override
	public boolean isAdAvailable() 
	{
		return UnityAds.isReady();		
	}

	@Override
	public boolean isAdPlaying() 
	{
		return mIsPlaying;
	}

	
	@Override
	public void onUnityAdsReady(String placementId) 
	{
		nativeVideoAdAvailable();
	}
	@Override
	public void onUnityAdsStart(String placementId)
	{
		mIsPlaying = true;
	}
	@Override
	public void onUnityAdsFinish(String placementId, FinishState finishState)
	{
		mIsPlaying = false;
		// Only a fully watched ad earns the reward; a skipped ad, or any other finish state,
		// reports no reward.
		if ( FinishState.COMPLETED == finishState )
		{
			nativeVideoWatchedReward(mContext);
		}
		else
		{
			nativeVideoWatchedNoReward(mContext);
		}
	}
	@Override
	public void onUnityAdsError(UnityAdsError unityAdsError, String message) 
	{
		mIsPlaying = false;
		nativeVideoAdNotAvailable();
	}
}
