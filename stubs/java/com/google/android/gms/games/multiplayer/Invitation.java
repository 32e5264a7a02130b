// Stand-in for Play services' Invitation: a multiplayer invitation's id (the stand-in never delivers one).
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable
{
	String getInvitationId();
}
