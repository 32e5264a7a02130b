// Stand-in for Play services' Achievements: every unlock on a connected client succeeds; the UI is a plain Intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Unlocks of any id succeed while connected; the service rejects ids the game never defined.
 */
public class Achievements
{
	public interface UpdateAchievementResult extends Result
	{
		String getAchievementId();
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, final String id)
	{
		final Status status = Status.of(client);

		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult()
		{
			@Override
			public Status getStatus()
			{
				return status;
			}

			@Override
			public String getAchievementId()
			{
				return id;
			}
		});
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
