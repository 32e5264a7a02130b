// Stand-in for the rewarded video SDK: no ads are fetched or played. It is ready once initialised,
// and each show reports a start and then a completed view to the listener, through the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds
{
	public enum FinishState
	{
		ERROR,
		SKIPPED,
		COMPLETED
	}

	public enum UnityAdsError
	{
		SHOW_ERROR
	}

	private static final String PLACEMENT_ID = "rewardedVideo";

	private static IUnityAdsListener sListener = null;
	private static boolean sReady = false;
	private static FinishState sFinishState = FinishState.COMPLETED;
	private static UnityAdsError sShowError = null;

	private UnityAds()
	{
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener)
	{
		sListener = listener;
		sReady = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				sListener.onUnityAdsReady(PLACEMENT_ID);
			}
		});
	}

	public static boolean isReady()
	{
		return sReady;
	}

	/**
	 * Posts the start and then the finish as two main looper tasks. With a show error set, posts
	 * only that error instead.
	 */
	public static void show(Activity activity)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		if (sShowError != null)
		{
			final UnityAdsError error = sShowError;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					sListener.onUnityAdsError(error, "Show failed");
				}
			});
			return;
		}

		final FinishState finishState = sFinishState;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				sListener.onUnityAdsStart(PLACEMENT_ID);
			}
		});
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				sListener.onUnityAdsFinish(PLACEMENT_ID, finishState);
			}
		});
	}

	/**
	 * FOR TESTS ONLY: sets how every later show ends. With a non-null error, show reports that
	 * error; otherwise it reports a start and then a finish with the given state. The defaults are
	 * (COMPLETED, null).
	 */
	public static void setShowResultForTests(FinishState finishState, UnityAdsError showError)
	{
		sFinishState = finishState;
		sShowError = showError;
	}
}
