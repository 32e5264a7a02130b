// Stand-in for Play services' Leaderboards: keeps, per client, the best score (highest) submitted to each leaderboard in this process and answers the loads from it; the UI is a plain Intent.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Leaderboards
{
	public interface SubmitScoreResult extends Result
	{
	}

	public interface LoadScoresResult extends Result
	{
		LeaderboardScoreBuffer getScores();
	}

	public interface LoadPlayerScoreResult extends Result
	{
		LeaderboardScore getScore();
	}

	// Leaderboard id -> the local player's best score, for each client.
	private final Map<GoogleApiClient, Map<String, LeaderboardScore>> mBestScores = new WeakHashMap<GoogleApiClient, Map<String, LeaderboardScore>>();

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score, String scoreTag)
	{
		final Status status = Status.of(client);

		if (status.isSuccess())
		{
			Map<String, LeaderboardScore> bestScores = bestScoresOf(client);
			LeaderboardScore best = bestScores.get(leaderboardId);
			if ((best == null) || (score > best.getRawScore()))
			{
				// The local player is the only score holder, so the best score ranks first.
				bestScores.put(leaderboardId, new LeaderboardScore(1, score, scoreTag, Games.Players.getCurrentPlayer(client)));
			}
		}

		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult()
		{
			@Override
			public Status getStatus()
			{
				return status;
			}
		});
	}

	// The local player has no friends, so the social collection holds the same scores as the public one.
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload)
	{
		return loadScores(client, leaderboardId, maxResults);
	}

	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload)
	{
		return loadScores(client, leaderboardId, maxResults);
	}

	// The score is null when the player has none on that leaderboard.
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection)
	{
		final Status status = Status.of(client);
		final LeaderboardScore score = status.isSuccess() ? bestScoresOf(client).get(leaderboardId) : null;

		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult()
		{
			@Override
			public Status getStatus()
			{
				return status;
			}

			@Override
			public LeaderboardScore getScore()
			{
				return score;
			}
		});
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
	}

	private PendingResult<LoadScoresResult> loadScores(GoogleApiClient client, String leaderboardId, int maxResults)
	{
		final Status status = Status.of(client);
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();

		if (status.isSuccess())
		{
			LeaderboardScore best = bestScoresOf(client).get(leaderboardId);
			if ((best != null) && (maxResults > 0))
			{
				scores.add(best);
			}
		}

		final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores);
		return new PendingResult<LoadScoresResult>(new LoadScoresResult()
		{
			@Override
			public Status getStatus()
			{
				return status;
			}

			@Override
			public LeaderboardScoreBuffer getScores()
			{
				return buffer;
			}
		});
	}

	private Map<String, LeaderboardScore> bestScoresOf(GoogleApiClient client)
	{
		Map<String, LeaderboardScore> bestScores = mBestScores.get(client);
		if (bestScores == null)
		{
			bestScores = new HashMap<String, LeaderboardScore>();
			mBestScores.put(client, bestScores);
		}
		return bestScores;
	}
}
