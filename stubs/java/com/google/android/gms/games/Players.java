// Stand-in for Play services' Players: one local player, current while the client is connected, who has no friends.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public class Players
{
	public interface LoadPlayersResult extends Result
	{
		PlayerBuffer getPlayers();
	}

	private static final Player LOCAL_PLAYER = new Player("local_player", "Local Player", Uri.parse("content://com.google.android.gms.games/images/local_player"));

	// Throws when the client is not connected, as the service does.
	public Player getCurrentPlayer(GoogleApiClient client)
	{
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
		return LOCAL_PLAYER;
	}

	public String getCurrentPlayerId(GoogleApiClient client)
	{
		return getCurrentPlayer(client).getPlayerId();
	}

	// An empty list while connected, else a sign-in-required failure.
	public PendingResult<LoadPlayersResult> loadConnectedPlayers(GoogleApiClient client, boolean forceReload)
	{
		final Status status = Status.of(client);
		final PlayerBuffer players = new PlayerBuffer(new ArrayList<Player>());

		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult()
		{
			@Override
			public Status getStatus()
			{
				return status;
			}

			@Override
			public PlayerBuffer getPlayers()
			{
				return players;
			}
		});
	}
}
