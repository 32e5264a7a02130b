// Stand-in for Play services' Multiplayer: the connection-hint key of an invitation.
package com.google.android.gms.games.multiplayer;

public interface Multiplayer
{
	String EXTRA_INVITATION = "invitation";
}
