package com.obrovan.dashycrashy;

/**
 * One player entry of a cached friend list or leaderboard page.
 */
public class GPPlayer
{
	public String mID;
	public String mName;
	public String mIconUri;
	public String mTag;
	public int mScore;
	public int mRank;
}
