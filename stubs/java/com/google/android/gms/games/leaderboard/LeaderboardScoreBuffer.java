// Stand-in for Play services' LeaderboardScoreBuffer: a list of scores.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer
{
	private final List<LeaderboardScore> mScores;

	LeaderboardScoreBuffer(List<LeaderboardScore> scores)
	{
		mScores = scores;
	}

	public int getCount()
	{
		return mScores.size();
	}

	public LeaderboardScore get(int index)
	{
		return mScores.get(index);
	}

	// Frees the entries; the buffer is empty afterwards.
	public void release()
	{
		mScores.clear();
	}
}
