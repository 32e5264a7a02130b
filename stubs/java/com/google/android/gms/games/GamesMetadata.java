// Stand-in for Play services' GamesMetadata: answers the current game.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesMetadata
{
	private static final Game CURRENT_GAME = new Game();

	public Game getCurrentGame(GoogleApiClient client)
	{
		return CURRENT_GAME;
	}
}
