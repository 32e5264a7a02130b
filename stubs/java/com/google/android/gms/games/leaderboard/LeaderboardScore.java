// Stand-in for Play services' LeaderboardScore: one score, its rank, tag and holder.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * A class built within its package here, whereas the library's LeaderboardScore is an interface.
 */
public class LeaderboardScore
{
	private final long mRank;
	private final long mRawScore;
	private final String mScoreTag;
	private final Player mScoreHolder;

	LeaderboardScore(long rank, long rawScore, String scoreTag, Player scoreHolder)
	{
		mRank = rank;
		mRawScore = rawScore;
		mScoreTag = scoreTag;
		mScoreHolder = scoreHolder;
	}

	public long getRank()
	{
		return mRank;
	}

	public long getRawScore()
	{
		return mRawScore;
	}

	public String getScoreTag()
	{
		return mScoreTag;
	}

	public Player getScoreHolder()
	{
		return mScoreHolder;
	}

	public String getScoreHolderDisplayName()
	{
		return mScoreHolder.getDisplayName();
	}

	public Uri getScoreHolderIconImageUri()
	{
		return mScoreHolder.getIconImageUri();
	}
}
