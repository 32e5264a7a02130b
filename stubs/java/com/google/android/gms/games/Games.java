// Stand-in for Play services' Games entry point: the games APIs the project calls, answered locally for one player with no service behind them.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.video.Videos;

public final class Games
{
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();
	public static final Videos Videos = new Videos();
	public static final GamesMetadata GamesMetadata = new GamesMetadata();

	// Signing out is the client's disconnect; this only answers success.
	public static PendingResult<Status> signOut(GoogleApiClient client)
	{
		return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
	}
}
