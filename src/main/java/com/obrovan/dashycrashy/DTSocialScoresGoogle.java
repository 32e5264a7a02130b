package com.obrovan.dashycrashy;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Achievement side of Play Games scoring. Nothing reads achievement state back, so nothing is
 * cached: the unlock callback only logs each unlock's outcome.
 */
public class DTSocialScoresGoogle
{
	public DTSocialScoresGoogle(DMSocialServicesGoogle socialServices)
	{
	}

	// No cached achievement state to refresh on sign-in.
	public void onSignInSucceeded()
	{
	}

	// No cached achievement state to drop on a failed sign-in.
	public void onSignInFailed()
	{
	}

	/**
	 * Receives the result of Achievements.unlockImmediate.
	 */
	public final ResultCallback<Achievements.UpdateAchievementResult> mUpdateAchievements = new ResultCallback<Achievements.UpdateAchievementResult>()
	{
		@Override
		public void onResult(Achievements.UpdateAchievementResult result)
		{
			if (result.getStatus().isSuccess())
			{
				Log.i("Google Play Games", "Achievement unlocked: " + result.getAchievementId());
			}
			else
			{
				Log.w("Google Play Games", "Achievement unlock failed: " + result.getAchievementId() + " (status " + result.getStatus().getStatusCode() + ")");
			}
		}
	};
}
