// Stand-in for Play services' Snapshots: the saved-games picker is a plain Intent.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Snapshots
{
	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
	{
		return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT");
	}
}
