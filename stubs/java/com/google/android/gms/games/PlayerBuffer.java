// Stand-in for Play services' PlayerBuffer: a list of players.
package com.google.android.gms.games;

import java.util.List;

public class PlayerBuffer
{
	private final List<Player> mPlayers;

	PlayerBuffer(List<Player> players)
	{
		mPlayers = players;
	}

	public int getCount()
	{
		return mPlayers.size();
	}

	public Player get(int index)
	{
		return mPlayers.get(index);
	}

	// Frees the entries; the buffer is empty afterwards.
	public void release()
	{
		mPlayers.clear();
	}
}
